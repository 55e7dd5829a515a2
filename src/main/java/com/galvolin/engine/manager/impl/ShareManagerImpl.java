/*
 * Implements the memberless ShareManager interface and adds no fields or methods of its own.
 */
package com.galvolin.engine.manager.impl;

import com.galvolin.manager.ShareManager;

public class ShareManagerImpl implements ShareManager {
}
