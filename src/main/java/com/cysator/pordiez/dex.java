/*
 * Sets up process-wide state once, before any activity runs. It keeps the application context in a
 * static for getAppContext, registers two low-importance notification channels, and installs the
 * okdownload singleton built from this Application.
 */
package com.cysator.pordiez;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.liulishuo.okdownload.OkDownload;

/**
 * The application: keeps its context for classes that have none, creates the notification
 * channels of downloads ("channel") and of the local player ("channel2"), and hands okdownload
 * its context.
 */
public class dex extends Application {
    private static Context context;

    public static Context getAppContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        // Notification channels exist only from API 26, so older releases skip this block.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel("channel", "Downloads", NotificationManager.IMPORTANCE_LOW));
            manager.createNotificationChannel(new NotificationChannel("channel2", "Music Player", NotificationManager.IMPORTANCE_LOW));
        }
        try {
            // If a singleton is already in place, setSingletonInstance throws and the existing
            // instance stays in use.
            OkDownload.setSingletonInstance(new OkDownload.Builder(this).build());
        } catch (IllegalArgumentException alreadySet) {
            // okdownload keeps one instance per process.
        }
    }
}
