/*
 * A broadcast receiver whose onReceive has an empty body, so each delivered broadcast is ignored.
 */
package com.cyrero.app.SupportRes.Services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
