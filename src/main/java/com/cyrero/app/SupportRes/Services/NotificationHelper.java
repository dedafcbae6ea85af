/*
 * A started service that puts itself in the foreground under an ongoing "COD Market" notification.
 * It creates its own channel on Android O and later, and tapping the notification opens
 * MainActivity. It returns START_NOT_STICKY, so the system does not recreate it after killing it.
 */
package com.cyrero.app.SupportRes.Services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;

public class NotificationHelper extends Service {


    public Context context;
    public NotificationChannel channel;

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        context = getApplicationContext();
        NotificationManagerCompat.from(context);



        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = new NotificationChannel("Notification_Helper", "Notification Helper", NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription("Notification CHannel Helper");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // membuka activity mainAcctivity
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 1 keeps this PendingIntent apart from the code-0 one used by
        // FirebaseService.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, notificationIntent, 0);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "Notification_Helper");
        mBuilder.setContentTitle("COD Market");
        mBuilder.setContentText("COD Market Sedang Berjalan....");
        mBuilder.setSmallIcon(R.drawable.logo_cod);
        mBuilder.setContentIntent(pendingIntent);
        Notification note = mBuilder.build();
        // The id only has to be nonzero; -1 satisfies startForeground.
        startForeground(-1, note);

        return START_NOT_STICKY;
    }
}
