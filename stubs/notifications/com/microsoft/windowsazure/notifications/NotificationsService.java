/*
 * Copies each Firebase message's data into a Bundle for a new instance of the stored handler
 * class; when no class is stored, the message is dropped.
 */
package com.microsoft.windowsazure.notifications;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Part of the notifications library's stand-in: receives Firebase push messages and hands their
 * data to the handler class that NotificationsManager.handleNotifications was given.
 */
public class NotificationsService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage message) {
        String handlerClass = getSharedPreferences(NotificationsManager.PREFERENCES, MODE_PRIVATE)
                .getString(NotificationsManager.HANDLER_CLASS, null);
        if (handlerClass == null) {
            return;
        }
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> entry : message.getData().entrySet()) {
            bundle.putString(entry.getKey(), entry.getValue());
        }
        try {
            NotificationsHandler handler = (NotificationsHandler) Class.forName(handlerClass).newInstance();
            handler.onReceive(this, bundle);
        } catch (ReflectiveOperationException e) {
            Log.e("NotificationsService", "No handler " + handlerClass, e);
        }
    }
}
