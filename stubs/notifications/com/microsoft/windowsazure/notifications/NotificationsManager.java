package com.microsoft.windowsazure.notifications;

import android.content.Context;

/**
 * Stand-in for the Azure notifications library's NotificationsManager, which no package registry
 * here serves. handleNotifications remembers the handler class, and NotificationsService hands it
 * each push message that Firebase receives.
 */
public class NotificationsManager {

    static final String PREFERENCES = "com.microsoft.windowsazure.notifications";
    static final String HANDLER_CLASS = "handler_class";

    /**
     * senderId names the push sender; Firebase takes it from the app's resources, so it is unused.
     */
    public static void handleNotifications(Context context, String senderId, Class<? extends NotificationsHandler> handlerClass) {
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit()
                .putString(HANDLER_CLASS, handlerClass.getName()).apply();
    }
}
