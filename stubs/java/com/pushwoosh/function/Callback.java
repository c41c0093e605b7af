// Stand-in for Pushwoosh's result callback, because the Pushwoosh versions served (4.x) lack the
// API the app calls.
package com.pushwoosh.function;

public interface Callback<T> {

    void process(Result<T> result);
}
