/*
 * Interface with no members; ShareManagerImpl implements it without adding behaviour.
 */
package com.galvolin.manager;

public interface ShareManager {
}
