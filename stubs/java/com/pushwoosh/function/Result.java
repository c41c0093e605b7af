// Stand-in for Pushwoosh's operation result, because the Pushwoosh versions served (4.x) lack the
// API the app calls. It holds either the data of a success or the exception of a failure.
package com.pushwoosh.function;

public class Result<T> {

    private final T mData;
    private final Exception mException;

    private Result(T data, Exception exception) {
        mData = data;
        mException = exception;
    }

    public static <T> Result<T> fromData(T data) {
        return new Result<>(data, null);
    }

    public static <T> Result<T> fromException(Exception exception) {
        return new Result<>(null, exception);
    }

    public boolean isSuccess() {
        return mException == null;
    }

    public T getData() {
        return mData;
    }

    public Exception getException() {
        return mException;
    }
}
