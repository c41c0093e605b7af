/*
 * Callback adapter that keeps an owner, a key and a tag from creation, and hands all three plus
 * each result it receives to the owner's onViewInflated.
 */
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class ResultForwarder implements Callback {

    private final g owner;
    private final String key;
    private final String tag;


    private ResultForwarder(g owner,
                            String key, String tag) {
        this.owner = owner;
        this.key = key;
        this.tag = tag;
    }

    /**
     * This is the only way to build an instance, because the constructor is private.
     */
    public static Callback create(g owner,
                                  String key,
                                  String tag) {
        return new ResultForwarder(owner, key, tag);
    }

    @Override
    public void process(Result inflaterResult) {
        this.owner.onViewInflated(key, tag, inflaterResult);
    }
}
