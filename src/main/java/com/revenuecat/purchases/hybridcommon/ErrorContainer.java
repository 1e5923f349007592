package com.revenuecat.purchases.hybridcommon;

/**
 * The error handed to a hybrid caller when an operation fails: its code and its message.
 */
public class ErrorContainer {
    private final int code;
    private final String message;

    public ErrorContainer(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
