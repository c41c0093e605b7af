// Stand-in for Pushwoosh's operation result, because the Pushwoosh versions served (4.x) lack the
// API the app calls. The stand-in's only operation, the push registration, can't fail, so a
// result always holds the data of a success.
package com.pushwoosh.function;

public class Result<T> {

    private final T mData;

    private Result(T data) {
        mData = data;
    }

    public static <T> Result<T> fromData(T data) {
        return new Result<>(data);
    }

    public boolean isSuccess() {
        return true;
    }

    public T getData() {
        return mData;
    }
}
