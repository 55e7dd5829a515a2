/*
 * Interface with no members; ExceptionManagerImpl implements it without adding behaviour.
 */
package com.galvolin.manager;

public interface ExceptionManager {
}
