// Stand-in for Alibaba MAN analytics (com.alibaba.sdk.android.man), which no registry here serves.
// Hands out one MANAnalytics that collects nothing.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
