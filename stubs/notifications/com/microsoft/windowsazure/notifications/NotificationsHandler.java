package com.microsoft.windowsazure.notifications;

import android.content.Context;
import android.os.Bundle;

/**
 * Stand-in for the Azure notifications library's handler base class: onReceive gets each push
 * message, its data fields in the bundle.
 */
public class NotificationsHandler {

    public void onReceive(Context context, Bundle bundle) {
    }
}
