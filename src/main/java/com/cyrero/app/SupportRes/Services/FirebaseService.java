/*
 * Handles incoming Firebase data messages and token refreshes. A chat payload is stored in the
 * local greenDAO database: the room is found by its id or created, the chat row is inserted, and
 * the room's last-modified time is set. Then either the open chat screens get local refresh
 * broadcasts, or a system notification is posted. Any other payload becomes a notification
 * straight from its title and body. A new token is written into the user table and sent to the
 * server, and row 2 is marked "Synced" when a reply comes back. Each callback opens its own
 * DaoSession in the shared field.
 */
package com.cyrero.app.SupportRes.Services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.database.DatabaseSessionFactory;
import app.format.MessageType;
import app.network.ApiClient;

import com.cyrero.app.LocalData.database.Chat;
import com.cyrero.app.LocalData.database.ChatRoom;
import com.cyrero.app.LocalData.database.ChatRoomDao;
import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Message.ChatAct;
import com.cyrero.app.Message.Message;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.greendao.query.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FirebaseService extends FirebaseMessagingService {

    public NotificationChannel notificationChannel;
    /**
     * Assigned in onMessageReceived and read by showNotification, so a notification can only be
     * shown after a message has set it.
     */
    public NotificationManagerCompat notificationManager;
    public ApiInterface apiService;
    /**
     * Reassigned on every callback; the token registration callback reads it later, after
     * onNewToken has returned.
     */
    public DaoSession daoSession;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id must match the one passed to the builder in showNotification.
            // Creating a channel that already exists leaves it in place, so running this on every
            // message is harmless.
            notificationChannel = new NotificationChannel("COD_NOTIFICATION", "COD MARKET NOTIFICATION SYSTEM", NotificationManager.IMPORTANCE_DEFAULT);
            notificationChannel.setDescription("NOTIFICATION FOR CLIENT FROM COD SYSTEM");
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);
        }
        // The local at the line above has the platform type; this compat manager is the one
        // showNotification posts through.
        notificationManager = NotificationManagerCompat.from(getApplicationContext());

        // Logs every data pair at error level.
        for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet() ){
            Log.e(entry.getKey(), entry.getValue());
        }
        daoSession = DatabaseSessionFactory.createSession(getApplicationContext());
        // Only a payload whose "tipe" is "chat" is saved to the database; anything else skips
        // straight to a plain notification.
        if(remoteMessage.getData().get("tipe").equals("chat")){

            QueryBuilder<ChatRoom> roomQueryBuilder = daoSession.getChatRoomDao().queryBuilder();
            roomQueryBuilder.where(ChatRoomDao.Properties.RoomId.eq(remoteMessage.getData().get("room-id")));
            List<ChatRoom> rooms = roomQueryBuilder.list();
            ChatRoom room = new ChatRoom();
            // With no matching room, a new one is built from the payload and inserted. With
            // exactly one match, that stored room is reused.
            if(rooms.size() == 0){

                room.setRoomId( remoteMessage.getData().get("room-id") );
                room.setAnotherMember( remoteMessage.getData().get("sender") );
                room.setTitle( remoteMessage.getData().get("title") );
                // A zero-padded year-first pattern, so sorting these strings also sorts them by
                // time.
                SimpleDateFormat date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

                room.setLastModify( date.format(new Date()));
                daoSession.getChatRoomDao().insert(room);

            }else if ( rooms.size() == 1 ){
                room = rooms.get(0);
            }

            Chat chat = new Chat();
            chat.setMessageType( remoteMessage.getData().get("message-type") );
            chat.setSender(remoteMessage.getData().get("sender"));
            chat.setMessage( remoteMessage.getData().get("body") );
            chat.setRoomId(remoteMessage.getData().get("room-id"));
            chat.setStatus(1);
            // Owner is built as "name/username/id" from MainActivity.user, so that user must already
            // be loaded when a chat arrives.
            chat.setOwner(MainActivity.user.getNama()+"/"+MainActivity.user.getTelp()+"/"+MainActivity.user.getId());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            chat.setDate(dateFormat.format(new Date()));

            // The room is stamped and updated before the chat is inserted, so a room list
            // refreshed by the broadcasts below shows the new time.
            room.setLastModify(dateFormat.format(new Date()));
            daoSession.getChatRoomDao().update(room);
            daoSession.getChatDao().insert(chat);

            // When the chat screen is open, nothing is posted as a notification; it and the room
            // list are just told to reload.
            if(ChatAct.isActive){
                sendRefreshChatBroadcast();
                sendRefreshRoomBroadcast();

            }else {

                // True only when Message.isVisible is false. If the message list is showing, it
                // gets a room refresh instead of a notification.
                if (!Message.isVisible == true) {


                    String roomTitle = room.getTitle();
                    String[] titleParts = roomTitle.split("/-/");

                    String title = "";
                    // The room title holds two parts split by "/-/". Example: title "X/-/7" with
                    // anotherMember "Y/0812/9". If the user id is 7, the title becomes "Y", the
                    // first "/" part of the other member. Otherwise it becomes "X".
                    title = Long.valueOf(titleParts[1]).equals(MainActivity.user.getId()) ? room.getAnotherMember().split("/")[0] : titleParts[0];

                    String body = "";
                    // Text shows the message itself, while image and location get a fixed phrase.
                    // Any other type leaves body empty.
                    switch (MessageType.valueOf(chat.getMessageType())){
                        case TEXT:
                            body = chat.getMessage();
                            break;
                        case IMAGE:
                            body = "Mengirim Gambar";
                            break;
                        case LOCATION:
                            body = "Mengirim Lokasi";
                            break;
                    }

                    showNotification(title, body);
                } else {
                    sendRefreshRoomBroadcast();
                }
            }

        }else {

            showNotification(remoteMessage.getData().get("title"),remoteMessage.getData().get("body"));
        }

        Log.e("Firebase-Message", "Message Received");
    }

    /**
     * Keeps the token in the user table. An empty table gets a placeholder credentials row and
     * then the token row. A table with one row gets only the token row. With two or more rows,
     * row 2 takes the new token, marked "Not Synced".
     */
    @Override
    public void onNewToken(String token) {
        // A new Retrofit client and DaoSession are built each time a token arrives.
        apiService= ApiClient.createRetrofit().create(ApiInterface.class);
        daoSession = DatabaseSessionFactory.createSession(getApplicationContext());
        List<User> users = daoSession.getUserDao().loadAll();
        if(users.size() == 0){

            User usernamePassword = new User("username","password");
            User userToken = new User("Not Synced", token);
            daoSession.getUserDao().insert(usernamePassword);
            daoSession.getUserDao().insert(userToken);
        }else if(users.size() == 1){

            User userToken = new User("Not Synced", token);
            daoSession.getUserDao().insert(userToken);
        }else {
            User userToken = daoSession.getUserDao().load(Long.valueOf(2));
            userToken.setUsername("Not Synced");
            userToken.setPassword(token);
            daoSession.getUserDao().update(userToken);
        }

        super.onNewToken(token);
        // Sends the token with the app's package name. The call is asynchronous, so the table
        // writes above are already done when it runs.
        apiService.registerToken(token, getApplication().getPackageName()).enqueue(new Callback<Feedback<Void>>() {
            @Override
            public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                Log.i("Firebase-Service", "Token Synced!!");

                // Row 2 is the token row that the branches above create or update, so it is the
                // one marked Synced.
                User user = daoSession.getUserDao().load(Long.valueOf(2));
                user.setUsername("Synced");
                daoSession.getUserDao().update(user);
            }

            @Override
            public void onFailure(Call<Feedback<Void>> call, Throwable t) {
                // On failure, row 2 keeps "Not Synced".
                Log.i("Firebase-Service", "Failed Sync Token!! Error Code : " + t.getMessage());
            }
        });


        Log.e("Firebase-Service", "Service Initiated");
    }


    /**
     * Local broadcasts only reach receivers in this process that are registered for this action.
     */
    public final void sendRefreshChatBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.cyrero.app.REFRESH_CHAT");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
    public final void sendRefreshRoomBroadcast(){
        Intent intent = new Intent();
        intent.setAction("com.cyrero.app.REFRESH_ROOM");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    public final void showNotification(String title, String body) {
        Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification here shares one
        // PendingIntent, and each one opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "COD_NOTIFICATION");
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.logo_cod);
        builder.setPriority(3);
        builder.setAutoCancel(true);
        builder.setVibrate(new long[]{500,500});
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        builder.setOnlyAlertOnce(true);


        // (int)(random*99+1) is 1 to 99, and adding 1 gives an id from 2 to 100. Separate
        // notifications therefore usually stack rather than replace each other, though two can
        // land on the same id.
        notificationManager.notify((int)(Math.random() * 99 + 1) + 1, builder.build());
    }
}
