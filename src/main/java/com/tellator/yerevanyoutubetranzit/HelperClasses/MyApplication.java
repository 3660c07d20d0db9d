package com.tellator.yerevanyoutubetranzit.HelperClasses;

import android.app.Application;

/**
 * The application named in the manifest; ConnectivityReceiver reaches the system services
 * through getInstance().
 */
public class MyApplication extends Application {

    private static MyApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static synchronized MyApplication getInstance() {
        return mInstance;
    }
}
