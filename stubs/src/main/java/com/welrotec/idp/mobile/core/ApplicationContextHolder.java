// Stand-in for the core SDK's ApplicationContextHolder (the maker's core SDK can't be had).
package com.welrotec.idp.mobile.core;

import android.content.Context;

public final class ApplicationContextHolder {
    private static Context context;

    private ApplicationContextHolder() {
    }

    public static void setContext(Context newContext) {
        context = newContext;
    }

    public static Context getContext() {
        return context;
    }
}
