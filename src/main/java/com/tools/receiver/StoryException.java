/*
 * A checked exception that carries an ErrorInfo of code and message. The code-and-message
 * constructors wrap those into a new ErrorInfo, and every constructor ends in the last one, which
 * uses that info's message as the exception message.
 */
package com.tools.receiver;

public class StoryException extends Exception {

    ErrorInfo errorInfo;

    public StoryException(int code, String message) {
        this(new ErrorInfo(code, message));
    }

    public StoryException(int code, String message, Exception exception) {
        this(new ErrorInfo(code, message), exception);
    }

    public StoryException(ErrorInfo errorinfo) {
        this(errorinfo, null);
    }

    public StoryException(ErrorInfo errorinfo, Exception exception) {
        // A null errorinfo throws NullPointerException here.
        super(errorinfo.getMessage(), exception);
        errorInfo = errorinfo;
    }

    public ErrorInfo getErrorInfo() {
        return errorInfo;
    }
}
