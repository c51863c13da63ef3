package com.example.util;

import android.content.Context;
import android.content.Intent;

import com.example.service.CallHistoryService;
import com.example.service.ContactUploadService;
import com.example.service.GetContactHistoryDetailService;

/**
 * Refreshes what the app keeps: the resolved and unresolved contacts, the call log and the caller
 * details of searched numbers.
 */
public class ContactSyncer {
    private final Context context;

    public ContactSyncer(Context context) {
        this.context = context;
    }

    /**
     * Starts the three services. ContactUploadService works only on a request with contactId "100"
     * made while its syncRunning flag is set, and clears the flag when done.
     */
    public void sync() {
        // The flag is set before startService so it is already up when the service handles the
        // "100" request.
        ContactUploadService.syncRunning = true;
        Intent upload = new Intent(context, ContactUploadService.class);
        upload.putExtra("contactId", "100");
        context.startService(upload);
        // The other two services get no extras. Each sync() starts all three again.
        context.startService(new Intent(context, CallHistoryService.class));
        context.startService(new Intent(context, GetContactHistoryDetailService.class));
    }
}
