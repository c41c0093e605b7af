/*
 * Callback adapter that keeps an owner, a key and a tag from creation, and hands all three plus
 * each result it receives to the owner's onViewLoaded.
 */
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Callback;
import com.pushwoosh.function.Result;

final class ResultRelay implements Callback {
    private final g owner;
    private final String key;
    private final String tag;


    private ResultRelay(g owner,
                        String key, String tag) {
        this.owner = owner;
        this.key = key;
        this.tag = tag;
    }

    public static Callback create(g owner,
                                  String key,
                                  String tag) {
        return new ResultRelay(owner, key, tag);
    }

    /**
     * Passes the result on unchanged. The fields are final, so every call reports the same key and
     * tag.
     */
    @Override
    public void process(Result prefetcherResult) {
        this.owner.onViewLoaded(key, tag, prefetcherResult);
    }
}
