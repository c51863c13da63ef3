package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.example.util.ContactSyncer;

/**
 * Refreshes the stored contact list when started with "refreshData" = "refreshContactList", then
 * stops.
 */
public class LocationFinder extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Comparing from the literal also covers a missing extra.
        if ("refreshContactList".equals(intent.getStringExtra("refreshData"))) {
            new ContactSyncer(this).sync();
        }
        stopSelf();
        return START_NOT_STICKY;
    }
}
