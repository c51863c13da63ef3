package com.example.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started when a call ends. It opens the after-call popup with the same "number" and "cc" extras
 * and stops itself.
 */
public class CallEndDialogService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent popup = new Intent(this, DisplayCallDialogueActivity.class);
        popup.putExtra("number", intent.getStringExtra("number"));
        popup.putExtra("cc", intent.getStringExtra("cc"));
        // Starting an activity from a service needs a new task.
        popup.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(popup);
        stopSelf();
        // The service is not restarted after its process dies, so onStartCommand never gets a null
        // intent from a restart.
        return START_NOT_STICKY;
    }
}
