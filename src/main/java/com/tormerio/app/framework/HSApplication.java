package com.tormerio.app.framework;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.tormerio.commons.config.HSConfig;
import com.tormerio.commons.utils.HSLogger;

import java.io.IOException;
import java.io.InputStream;

/**
 * The app's Application: keeps the application context for the libraries, takes the log switch
 * from the debuggable flag and loads the config shipped in assets.
 */
public class HSApplication extends Application {

    private static Context context;

    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        HSLogger.setDebugging((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        try (InputStream in = getAssets().open("config.json")) {
            HSConfig.load(in);
        } catch (IOException e) {
            HSLogger.d("HSLog.HSApplication", "config.json could not be read: " + e);
        }
    }
}
