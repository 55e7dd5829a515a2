/*
 * A checked exception. The two-argument form appends the code to the message, e.g. "bad" and 3
 * give "bad (code 3)".
 */
package com.galvolin.exception;

public class GalvolinException extends Exception {

    public GalvolinException(String message) {
        super(message);
    }

    public GalvolinException(String message, int code) {
        super(message + " (code " + code + ")");
    }
}
