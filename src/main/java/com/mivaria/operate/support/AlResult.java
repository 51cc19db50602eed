/*
 * An immutable result. OK and BAD are shared constants with no message and no data.
 */
package com.mivaria.operate.support;

/**
 * The outcome of a call: success or failure, a message and a value.
 */
public class AlResult<T> {
    public static final AlResult<Void> OK = new AlResult<>(true, null, null);
    public static final AlResult<Void> BAD = new AlResult<>(false, null, null);

    private final boolean success;
    private final String message;
    private final T data;

    public AlResult(boolean success, String message, T data) {
        this.success = success;
        this.message = message;
        this.data = data;
    }

    /**
     * Takes success and message from status, with the given value.
     */
    public AlResult(AlResult<?> status, T data) {
        // Turns a result of one type into another while keeping success and message, as
        // ImplPlatformCodeProvider does to pass on a_code.
        this(status.success, status.message, data);
    }

    public boolean success() {
        return success;
    }

    public String message() {
        return message;
    }

    public T data() {
        return data;
    }
}
