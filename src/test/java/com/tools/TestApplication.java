/*
 * Clearing comes before super.onCreate so the app's startup sees fresh statics; checked reflection
 * exceptions are rethrown unchecked because onCreate declares none.
 */
package com.tools;

import com.tools.analytics.MyApplication;

/**
 * The app as the tests start it: the statics a previous test left are cleared before its onCreate.
 */
public class TestApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            TestSupport.resetStatics();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
