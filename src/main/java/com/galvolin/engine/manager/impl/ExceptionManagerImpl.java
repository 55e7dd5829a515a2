/*
 * Implements the memberless ExceptionManager interface and adds no fields or methods of its own.
 */
package com.galvolin.engine.manager.impl;

import com.galvolin.manager.ExceptionManager;

public class ExceptionManagerImpl implements ExceptionManager {
}
