/*
 * Pairs a numeric code with a message; only the message has a getter.
 */
package com.tools.receiver;

/**
 * An error code with its message, carried by StoryException.
 */
public class ErrorInfo {
    int code;
    String message;

    public ErrorInfo(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
