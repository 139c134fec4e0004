package com.telrovan.newsapp;

import android.content.pm.PackageManager;

import stubs.NewsSite;
import stubs.ParseServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * MyApplication on the host as a device starts it: the network (both stand-ins) is up and the
 * manifest's permissions are granted, as an installer grants them, before the app starts.
 */
public class HostApplication extends MyApplication {

    @Override
    public void onCreate() {
        try {
            NewsSite.start();
            ParseServer.start();
            shadowOf(this).grantPermissions(getPackageManager().getPackageInfo(getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
