// Stand-in for the Pushwoosh in-app view owner that the two committed classes beside it
// (ResultForwarder, ResultRelay) report to, because the Pushwoosh versions served (4.x) lack the
// API the app calls. Only the two calls they make.
package com.pushwoosh.inapp.view.a;

import com.pushwoosh.function.Result;

interface g {

    void onViewInflated(String key, String tag, Result<?> inflaterResult);

    void onViewLoaded(String key, String tag, Result<?> prefetcherResult);
}
