/*
 * Shows one chat conversation stored locally through greenDAO, and sends text, image and location
 * messages to a REST backend through Retrofit. loadChats finds the room by title and other member,
 * marks incoming unread messages as read, and rebuilds the RecyclerView. It runs on create, after
 * every successful send, when the share dialog reports a shared location, and whenever a
 * "com.cyrero.app.REFRESH_CHAT" local broadcast arrives. The static fields currentRoom, roomId,
 * title, receiver and isActive hold the open conversation's state at class level, so they outlive
 * any one instance. A room with no stored id gets its id from the server's reply to the first text
 * message, and until then the attach action is refused. ChatAdapter picks the sent or received
 * layout by comparing the second segment of each sender string with the current user's telp.
 */
package com.cyrero.app.Message;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.LocalData.database.Chat;
import com.cyrero.app.LocalData.database.ChatDao;
import com.cyrero.app.LocalData.database.ChatRoom;
import com.cyrero.app.LocalData.database.ChatRoomDao;
import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.ImageZoom;
import com.cyrero.app.SupportRes.SquareButtonWidth;
import app.database.DatabaseSessionFactory;
import app.format.AppUtils;
import app.format.MessageType;
import app.format.ShareDialogFragment;
import app.network.ApiClient;
import com.google.android.gms.common.util.Strings;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageView;

import id.zelory.compressor.Compressor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.greendao.query.QueryBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ShareDialogFragment.Listener so the attach dialog opened from the send button can
 * call onLocationShared when it finishes.
 */
public class ChatAct extends AppCompatActivity implements ShareDialogFragment.Listener {

    /**
     * Replaced on every loadChats call; when no stored room matches, it is a fresh room whose
     * roomId is null until the first text send succeeds.
     */
    public static ChatRoom currentRoom = new ChatRoom();
    public TextView newMessageView;
    /**
     * Set to true by onBindViewHolder when the last row is bound.
     */
    public static boolean atBottom;
    /**
     * True from onCreate until finish.
     */
    public static boolean isActive = false;
    /**
     * Copied from currentRoom after each loadChats; null means the conversation has no server room
     * yet, which makes the empty-input button show a toast instead of the attach dialog.
     */
    public static String roomId;
    /**
     * Both are read from the launching intent's extras; title may contain "/-/" separated parts,
     * and only the first part is shown in the toolbar.
     */
    public static String title, receiver;
    public SquareButtonWidth sendButton;
    public ApiInterface apiService;
    public ChatAdapter adapter;
    public DaoSession daoSession;
    public EditText messageInput;
    public RecyclerView chatList;
    public Toolbar toolbar;

    /**
     * Registered in onCreate for the REFRESH_CHAT action and removed in finish and onDestroy; each
     * broadcast reloads the room and its messages from the database.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChats();
        }
    };

    /**
     * Matches rooms on both title and other member. With no match, currentRoom becomes an unsaved
     * room with a null id and no adapter is set. With exactly one match, all of that room's chats
     * are loaded into a new adapter. With more than one match, currentRoom stays a blank ChatRoom,
     * the list is not rebuilt, and roomId ends up null.
     */
    public void loadChats() {
        QueryBuilder<ChatRoom> chatRoomQueryBuilder = daoSession.getChatRoomDao().queryBuilder();
        chatRoomQueryBuilder.where(ChatRoomDao.Properties.Title.eq(title));
        chatRoomQueryBuilder.where(ChatRoomDao.Properties.AnotherMember.eq(receiver));
        List<ChatRoom> availableChatRoom = chatRoomQueryBuilder.list();
        currentRoom = new ChatRoom();
        QueryBuilder<Chat> unreadQueryBuilder = daoSession.getChatDao().queryBuilder();
        // Builds the same "name/telp/id" string this class writes as sender when sending, so the
        // user's own messages are left out and only incoming ones are marked read.
        unreadQueryBuilder.where(ChatDao.Properties.Sender.notEq(MainActivity.user.getNama() + "/" + MainActivity.user.getTelp() + "/" + MainActivity.user.getId()));
        unreadQueryBuilder.where(ChatDao.Properties.Status.eq(1));
        // only the open room's messages turn read: a room not stored yet ("" matches no room id) has none
        unreadQueryBuilder.where(ChatDao.Properties.RoomId.eq(availableChatRoom.size() == 1 ? availableChatRoom.get(0).getRoomId() : ""));
        // The unread list is taken before the room branch so it can be updated after the adapter
        // has been built.
        List<Chat> unreadChats = unreadQueryBuilder.list();
        if (availableChatRoom.size() == 0) {
            currentRoom.setAnotherMember(receiver);
            currentRoom.setRoomId(null);
            currentRoom.setTitle(title);
        } else if (availableChatRoom.size() == 1) {
            currentRoom = availableChatRoom.get(0);
            QueryBuilder<Chat> chatQueryBuilder = daoSession.getChatDao().queryBuilder();
            chatQueryBuilder.where(ChatDao.Properties.RoomId.eq(currentRoom.getRoomId()));
            List<Chat> allChats = chatQueryBuilder.list();
            Log.e("ChatSize", "" + allChats.size());
            // A new adapter is built on every reload over the freshly queried list, so there are
            // no incremental inserts or diffs.
            adapter = new ChatAdapter(allChats);
            chatList.setAdapter(adapter);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
            // stackFromEnd keeps a short conversation anchored at the bottom, and the scroll that
            // follows jumps to the newest message.
            linearLayoutManager.setStackFromEnd(true);
            chatList.setLayoutManager(linearLayoutManager);
            chatList.scrollToPosition(allChats.size() - 1);
        }
        for (Chat unread : unreadChats) {
            // Incoming messages with status 1 are moved to status 2 and written back one row at a
            // time.
            unread.setStatus(2);
            daoSession.update(unread);
        }
        // Keeps the static roomId in step with currentRoom, so the callbacks and the send button
        // see the id the last reload produced.
        roomId = currentRoom.getRoomId();
        Log.e("Semua Room", currentRoom.toString());
    }

    /**
     * Both finish and onDestroy unregister the receiver, so it is removed whether the activity
     * closes through the back arrow or is destroyed by the system.
     */
    @Override
    public void finish() {
        super.finish();
        isActive = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
    }

    /**
     * Request code 2 carries a "coordinate" extra to send as a location message. The crop request
     * carries the image to compress and upload.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The coordinate string is stored unchanged as the message; bind later splits it on
            // the comma, so "-6.2,106.8" becomes latitude -6.2 and longitude 106.8.
            final String coordinate = data.getStringExtra("coordinate");
            apiService.sendLocationChat(
                    receiver,
                    coordinate,
                    currentRoom.getRoomId()
            ).enqueue(new Callback<Feedback<Void>>() {
                @Override
                public void onResponse(Call<Feedback<Void>> call, Response<Feedback<Void>> response) {
                    if (response.isSuccessful()) {
                        // isStatus is the application-level success flag in the Feedback body; an
                        // HTTP success with status false shows the server's error message instead.
                        if (response.body().isStatus()) {
                            // The local copy is written only after the server accepts the message,
                            // so a failed send leaves no local row.
                            Chat newChat = new Chat();
                            newChat.setSender(MainActivity.user.getNama()
                                    + "/" + MainActivity.user.getTelp()
                                    + "/" + MainActivity.user.getId()
                            );
                            newChat.setMessage(coordinate);
                            newChat.setRoomId(currentRoom.getRoomId());
                            // The same "yyyy/MM/dd HH:mm:ss" pattern is used for the chat date and
                            // the room's lastModify, and formatDate in bind reads it back.
                            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                            newChat.setDate(df.format(new Date()));
                            newChat.setStatus(1);
                            newChat.setMessageType(MessageType.LOCATION.toString());
                            currentRoom.setLastModify(df.format(new Date()));
                            // The room is updated rather than inserted because the attach path
                            // opens only when roomId is non-null, so the room already has a stored
                            // row.
                            daoSession.getChatRoomDao().update(currentRoom);
                            daoSession.getChatDao().insert(newChat);
                            loadChats();
                        } else {
                            AppUtils.showRequestError(ChatAct.this, response.body().getErrorMessage());
                        }
                    } else {
                        AppUtils.showConnectionError(ChatAct.this);
                    }
                }

                @Override
                public void onFailure(Call<Feedback<Void>> call, Throwable t) {
                    AppUtils.showConnectionError(ChatAct.this);
                }
            });
        } else if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // The crop library's result wraps the cropped file's Uri, or the error when resultCode
            // is the crop error code.
            CropImageView.CropResult result = CropImage.getActivityResult(data);
            Log.e("Image Result","Go Crop Image Result");
            if (resultCode == RESULT_OK) {
                Log.e("Image Result","OK");
                Uri resultUri = result.getUri();
                try {
                    // Shrinks the cropped image before upload to at most 500 px wide as JPEG
                    // quality 50, which reduces the upload size.
                    Compressor compressor=new Compressor(ChatAct.this);
                    compressor.setMaxWidth(500);
                    compressor.setQuality(50);
                    compressor.setCompressFormat(Bitmap.CompressFormat.JPEG);
                    File compressedImage=compressor.compressToFile(new File(resultUri.getPath()));
                    RequestBody file=RequestBody.create(MediaType.parse("image/*"),compressedImage);
                    apiService = ApiClient.createRetrofit().create(ApiInterface.class);
                    // Uses the static title and roomId, while the text and location sends read
                    // currentRoom.getRoomId(); after loadChats both hold the same id.
                    Call<Feedback<String>> call=apiService.sendImageChat(
                       title,receiver,file,roomId
                    );

                    Log.e("Image Request", title + " " + MainActivity.user.getTelp() + " " + receiver + " " + roomId);
                    call.enqueue(new Callback<Feedback<String>>() {
                        @Override
                        public void onResponse(Call<Feedback<String>> call, Response<Feedback<String>> response) {
                            if(response.isSuccessful()) {
                                if(response.body().isStatus()) {
                                    try {
                                        Chat newChat = new Chat();
                                        newChat.setSender(MainActivity.user.getNama() + "/" + MainActivity.user.getTelp() + "/" + MainActivity.user.getId());
                                        // The server returns the stored image's name in value, and
                                        // bind turns it into a URL by appending it to the base URL
                                        // plus "v1/chat/image/".
                                        newChat.setMessage(response.body().getValue());
                                        newChat.setRoomId(currentRoom.getRoomId());
                                        DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        newChat.setDate(df.format(new Date()));
                                        newChat.setStatus(1);
                                        newChat.setMessageType(MessageType.IMAGE.toString());
                                        currentRoom.setLastModify(df.format(new Date()));
                                        daoSession.getChatRoomDao().update(currentRoom);
                                        daoSession.getChatDao().insert(newChat);
                                        loadChats();
                                        Log.e("Send Message", "Sukses");
                                    } catch (Exception e) {
                                        Log.e("Send Message", e.getMessage());
                                    }
                                } else {
                                    AppUtils.showRequestError(ChatAct.this, response.body().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(ChatAct.this);
                            }
                        }

                        @Override
                        public void onFailure(Call<Feedback<String>> call, Throwable t) {
                            AppUtils.showConnectionError(ChatAct.this);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else  if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                // A crop error is logged and nothing is sent.
                Log.e("ImageCrop", result.getError().getMessage());
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        isActive = true;
        // The view lookups must finish before loadChats, because loadChats sets the adapter and
        // layout manager on chatList.
        setContentView(R.layout.activity_chat);
        sendButton = findViewById(R.id.btnSend);
        messageInput = findViewById(R.id.edtText);
        chatList = findViewById(R.id.rvChat);
        toolbar = findViewById(R.id.toolbar);
        title = getIntent().getStringExtra("title");
        receiver = getIntent().getStringExtra("receiver");
        // daoSession must exist before loadChats and before any send callback writes to the
        // database.
        daoSession = DatabaseSessionFactory.createSession(this);
        newMessageView = findViewById(R.id.tvNewMessage);
        apiService = ApiClient.createRetrofit().create(ApiInterface.class);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);
        // A title without "/-/" yields a one-element array, so the whole title is shown.
        String[] array = title.split("/-/");
        getSupportActionBar().setTitle(array[0]);
        // The first load runs before the receiver is registered, so a broadcast cannot reload the
        // list before its initial setup.
        loadChats();
        IntentFilter intentFilter = new IntentFilter("com.cyrero.app.REFRESH_CHAT");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, intentFilter);
        // The new-message banner starts hidden; onBindViewHolder hides it again whenever the last
        // row is bound.
        newMessageView.setVisibility(View.GONE);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
                // Empty input turns the send button into an attach button
                if (Strings.isEmptyOrWhitespace(messageInput.getText().toString().trim())) {
                    sendButton.setImageResource(R.drawable.ic_attach_file_black_24dp);
                } else {
                    sendButton.setImageResource(R.drawable.ic_send_black_24dp);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trimmed before sending, so surrounding spaces are not sent and whitespace-only
                // input counts as empty and takes the attach branch.
                final String message = messageInput.getText().toString().trim();
                if (!Strings.isEmptyOrWhitespace(message)) {
                    // Disabled until the request completes, so a second click cannot send the same
                    // text twice; every callback path turns the button back on.
                    sendButton.setEnabled(false);
                    apiService = ApiClient.createRetrofit().create(ApiInterface.class);
                    apiService.sendChat(
                            receiver,
                            message,
                            currentRoom.getRoomId(),
                            title
                    ).enqueue(new Callback<Feedback<String>>() {
                        @Override
                        public void onResponse(Call<Feedback<String>> call, Response<Feedback<String>> response) {
                            if (response.isSuccessful()) {
                                if (response.body().isStatus()) {
                                    // The input is cleared only after the server accepts the
                                    // message; on a network failure onFailure puts the text back.
                                    messageInput.setText(null);
                                    try {
                                        // The first message in a new conversation gets its room id
                                        // from the server's value; the room is inserted locally
                                        // then, and later sends only update it.
                                        if (currentRoom.getRoomId() == null) {
                                            currentRoom.setRoomId(response.body().getValue());
                                            daoSession.getChatRoomDao().insert(currentRoom);
                                            Log.e("Chat-Room", currentRoom.getRoomId());
                                        }
                                        Chat newChat = new Chat();
                                        newChat.setSender(MainActivity.user.getNama() + "/" + MainActivity.user.getTelp() + "/" + MainActivity.user.getId());
                                        newChat.setMessage(message);
                                        newChat.setRoomId(currentRoom.getRoomId());
                                        // Stamps the chat date and the room's lastModify with the
                                        // same timestamp pattern used by the image and location
                                        // paths.
                                        @SuppressLint("SimpleDateFormat") DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                                        newChat.setDate(df.format(new Date()));
                                        newChat.setStatus(1);
                                        newChat.setMessageType(MessageType.TEXT.toString());
                                        currentRoom.setLastModify(df.format(new Date()));
                                        daoSession.getChatRoomDao().update(currentRoom);
                                        daoSession.getChatDao().insert(newChat);
                                        // Reloading right after the insert makes the new message
                                        // appear, and for a new room it makes loadChats find the
                                        // just-inserted room and build the adapter.
                                        loadChats();
                                        Log.e("Send Message", "Sukses");
                                    } catch (Exception e) {
                                        Log.e("Send Message", e.getMessage());
                                    }
                                } else {
                                    AppUtils.showRequestError(ChatAct.this, response.body().getErrorMessage());
                                }
                            } else {
                                AppUtils.showConnectionError(ChatAct.this);
                            }
                            sendButton.setEnabled(true);
                        }

                        @Override
                        public void onFailure(Call<Feedback<String>> call, Throwable t) {
                            // A failed request shows a dialog rather than the toast-style error
                            // used for unsuccessful HTTP responses.
                            AppUtils.showConnectionErrorDialog(ChatAct.this);
                            messageInput.setText(message);
                            sendButton.setEnabled(true);
                        }
                    });
                } else if (roomId != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    ShareDialogFragment dialog = new ShareDialogFragment(ChatAct.this);
                    dialog.show(fm, "share_dialog");
                } else {
                    Toast.makeText(ChatAct.this, "Silahkan mulai percakapan anda terlebih dahulu", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * The toolbar's home arrow closes the chat through finish, which also clears isActive and
     * unregisters the receiver.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() != android.R.id.home) {
            return super.onOptionsItemSelected(menuItem);
        }
        finish();
        return true;
    }

    /**
     * Called back by the share dialog after it sends a location, so the new message shows without
     * waiting for a broadcast.
     */
    @Override
    public void onLocationShared() {
        loadChats();
    }

    /**
     * Binds a room's chats in two row types, own and received messages; each row shows text, a
     * server image or a static map depending on the stored message type. The Picasso instance is
     * built lazily on the first bind using ApiClient.httpClient, so image requests go through the
     * same OkHttp client as the API calls.
     */
    public class ChatAdapter extends RecyclerView.Adapter {
        public List<Chat> messages;
        public Picasso requestManager;

        public class ReceiveViewHolder extends RecyclerView.ViewHolder {
            public GoogleMap map;
            public ImageView imageView;
            public MapView mapView;
            public TextView messageText, timeView, nameView, dateView;

            public ReceiveViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.user);
                messageText = itemView.findViewById(R.id.text);
                timeView = itemView.findViewById(R.id.time);
                dateView = itemView.findViewById(R.id.date);
                imageView = itemView.findViewById(R.id.image);
                mapView = itemView.findViewById(R.id.map_layout);
            }

            /**
             * Hides the date header when the previous row falls on the same day. The first row
             * receives a blank Chat with a null date, and the null check then forces the header to
             * show.
             */
            @SuppressLint("MissingPermission")
            public void bind(final Chat current, Chat older) {
                if (requestManager == null)
                    requestManager = new Picasso.Builder(itemView.getContext()).downloader(new OkHttp3Downloader(ApiClient.httpClient)).build();
                if (AppUtils.formatDate(current.getDate(), AppUtils.DateFormatType.DATE)
                        .equals(AppUtils.formatDate(older.getDate(), AppUtils.DateFormatType.DATE)) && older.getDate() != null) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(AppUtils.formatDate(current.getDate(), AppUtils.DateFormatType.DATE));
                }
                // Sender is stored as "name/username/id"
                String[] nama = current.getSender().split("/");
                // The name is shown on the first row and whenever the sender changes, so a run of
                // messages from one sender shows it once.
                if (older.getSender() == null) {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(nama[0]);
                } else if (current.getSender().equals(older.getSender())) {
                    nameView.setVisibility(View.GONE);
                } else {
                    nameView.setVisibility(View.VISIBLE);
                    nameView.setText(nama[0]);
                }
                // The stored messageType is the enum name written at send time (TEXT, IMAGE or
                // LOCATION) and is turned back into the enum with valueOf.
                switch (MessageType.valueOf(current.getMessageType())) {
                    case TEXT:
                        imageView.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.GONE);
                        messageText.setText(current.getMessage());
                        break;
                    case IMAGE:
                        imageView.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.GONE);
                        mapView.setVisibility(View.GONE);
                        RequestCreator request = requestManager.load(
                                ApiClient.getBaseUrl() + "v1/chat/image/" + current.getMessage()
                        );
                        // Skips both reading and writing Picasso's disk cache, so each bind
                        // fetches the image from the server again.
                        request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
                        request.into(imageView);

                        // Opens ImageZoom with two URLs built from the same image name, one for
                        // viewing and one for downloading.
                        imageView.setOnClickListener(view -> {
                            Intent intent=new Intent(ChatAct.this, ImageZoom.class);
                            intent.putExtra("image_url_view", ApiClient.getBaseUrl() + "v1/chat/image/" + current.getMessage());
                            intent.putExtra("image_url_download",ApiClient.getBaseUrl() + "v1/chat/download/" + current.getMessage());
                            startActivity(intent);
                        });

                        break;
                    case LOCATION:
                        imageView.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        if (mapView != null) {
                            final String[] coordinate = current.getMessage().split(",");
                            // A MapView inside a list row is not tied to the activity lifecycle,
                            // so onCreate and onResume are called by hand on every bind before the
                            // map is requested.
                            mapView.onCreate(null);
                            mapView.onResume();
                            // The map arrives asynchronously, so marker, camera and settings are
                            // applied only once the callback runs, possibly after the row has
                            // scrolled.
                            mapView.getMapAsync(googleMap -> {
                                map = googleMap;
                                googleMap.setMyLocationEnabled(true);
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                LatLng latLng = new LatLng(Double.parseDouble(coordinate[0]), Double.parseDouble(coordinate[1]));
                                map.addMarker(new MarkerOptions().position(latLng));
                                map.getUiSettings().setMyLocationButtonEnabled(false);
                                map.getUiSettings().setTiltGesturesEnabled(false);
                                map.getUiSettings().setCompassEnabled(false);
                                map.getUiSettings().setRotateGesturesEnabled(false);
                                // Turning off all gestures makes the map a fixed preview; the
                                // separate tilt and rotate lines are already covered by this call.
                                map.getUiSettings().setAllGesturesEnabled(false);
                                map.setOnMapClickListener(latLng1 -> {
                                    try {
                                        // Starts turn-by-turn navigation to the stored coordinate,
                                        // restricted to the Google Maps app; if that app cannot
                                        // handle it, startActivity throws and a toast is shown.
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + current.getMessage());
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        startActivity(mapIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(ChatAct.this, "Cannot Start Google Maps", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // The map toolbar is off for received locations, while the
                                // sent-message holder turns it on.
                                map.getUiSettings().setMapToolbarEnabled(false);
                                MapsInitializer.initialize(ChatAct.this);
                                // Zoom level 20 frames the marker at street level.
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 20);
                                map.moveCamera(cameraUpdate);
                            });
                        }
                        break;
                }
                timeView.setText(AppUtils.formatDate(current.getDate(), AppUtils.DateFormatType.TIME));
                Log.e("Location", current.toString());
            }
        }

        /**
         * Binds the user's own messages the same way as received ones, but has no name view
         * because the sender is always the current user.
         */
        public class SendViewHolder extends RecyclerView.ViewHolder {
            public GoogleMap map;
            public ImageView imageView;
            public MapView mapView;
            public TextView messageText, timeView, dateView;

            public SendViewHolder(View itemView) {
                super(itemView);
                messageText = itemView.findViewById(R.id.text);
                timeView = itemView.findViewById(R.id.time);
                dateView = itemView.findViewById(R.id.date);
                imageView = itemView.findViewById(R.id.image);
                mapView = itemView.findViewById(R.id.map_layout);
            }

            /**
             * Uses the same day-change rule for the date header as the received holder, with the
             * blank first-row Chat forcing the header to show.
             */
            @SuppressLint("MissingPermission")
            public void bind(Chat current, Chat older) {
                if (requestManager == null)
                    requestManager = new Picasso.Builder(itemView.getContext()).downloader(new OkHttp3Downloader(ApiClient.httpClient)).build();
                if (AppUtils.formatDate(current.getDate(), AppUtils.DateFormatType.DATE)
                        .equals(AppUtils.formatDate(older.getDate(), AppUtils.DateFormatType.DATE)) && older.getDate() != null) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setVisibility(View.VISIBLE);
                    dateView.setText(AppUtils.formatDate(current.getDate(), AppUtils.DateFormatType.DATE));
                }

                switch (MessageType.valueOf(current.getMessageType())) {
                    case TEXT:
                        imageView.setVisibility(View.GONE);
                        messageText.setVisibility(View.VISIBLE);
                        mapView.setVisibility(View.GONE);
                        messageText.setText(current.getMessage());
                        break;
                    case IMAGE:
                        imageView.setVisibility(View.VISIBLE);
                        messageText.setVisibility(View.GONE);
                        mapView.setVisibility(View.GONE);
                        RequestCreator request = requestManager.load(
                                ApiClient.getBaseUrl() + "v1/chat/image/" + current.getMessage()
                        );
                        request.networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE);
                        request.into(imageView);

                        imageView.setOnClickListener(view -> {
                            Intent intent=new Intent(ChatAct.this, ImageZoom.class);
                            intent.putExtra("image_url_view", ApiClient.getBaseUrl() + "v1/chat/image/" + current.getMessage());
                            intent.putExtra("image_url_download",ApiClient.getBaseUrl() + "v1/chat/download/" + current.getMessage());
                            startActivity(intent);
                        });
                        break;
                    case LOCATION:
                        imageView.setVisibility(View.GONE);
                        messageText.setVisibility(View.GONE);
                        mapView.setVisibility(View.VISIBLE);
                        if (mapView != null) {
                            // The stored message is expected to be "latitude,longitude"; both
                            // parts are parsed as doubles inside the map callback.
                            final String[] coordinate = current.getMessage().split(",");
                            mapView.onCreate(null);
                            mapView.onResume();
                            mapView.getMapAsync(googleMap -> {
                                map = googleMap;
                                googleMap.setMyLocationEnabled(true);
                                map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                                LatLng latLng = new LatLng(Double.parseDouble(coordinate[0]), Double.parseDouble(coordinate[1]));
                                map.addMarker(new MarkerOptions().position(latLng));
                                map.getUiSettings().setMyLocationButtonEnabled(false);
                                map.getUiSettings().setTiltGesturesEnabled(false);
                                map.getUiSettings().setCompassEnabled(false);
                                map.getUiSettings().setRotateGesturesEnabled(false);
                                map.getUiSettings().setAllGesturesEnabled(false);
                                map.setOnMapClickListener(latLng1 -> {
                                    try {
                                        Uri gmmIntentUri = Uri.parse("google.navigation:q=" + current.getMessage());
                                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
                                        mapIntent.setPackage("com.google.android.apps.maps");
                                        startActivity(mapIntent);
                                    } catch (Exception e) {
                                        Toast.makeText(ChatAct.this, "Cannot Start Google Maps", Toast.LENGTH_SHORT).show();
                                    }
                                });
                                // Unlike received locations, the map toolbar is kept on for sent
                                // locations.
                                map.getUiSettings().setMapToolbarEnabled(true);
                                MapsInitializer.initialize(ChatAct.this);
                                CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(latLng, 20);
                                map.moveCamera(cameraUpdate);
                            });
                        }
                        break;
                }
                timeView.setText(AppUtils.formatDate(current.getDate(), AppUtils.DateFormatType.TIME));
            }
        }

        /**
         * messages refers to the list passed in from loadChats, so the adapter shows exactly that
         * query result.
         */
        public ChatAdapter(List<Chat> list) {
            messages = new ArrayList<>();
            messages = list;
        }

        @Override
        public int getItemCount() {
            return messages.size();
        }

        // 0 = own message, 1 = received message
        @Override
        public int getItemViewType(int index) {
            String[] senderArray = messages.get(index).getSender().split("/");
            if (senderArray[1].equals(MainActivity.user.getTelp())) {
                return 0;
            } else return 1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
            // For index 0 the previous message is a blank Chat, which makes both holders show the
            // date header and the received holder show the name.
            Chat current = messages.get(i), older = new Chat();
            if (i > 0) older = messages.get(i - 1);
            else older = new Chat();
            // The holder is cast by its view type, which onCreateViewHolder chose from the same
            // getItemViewType value, so type 0 is always a SendViewHolder.
            switch (holder.getItemViewType()) {
                case 0:
                    ((SendViewHolder) holder).bind(current, older);
                    break;
                case 1:
                    ((ReceiveViewHolder) holder).bind(current, older);
                    break;
            }
            // Binding the last row means the newest message is on screen, so the new-message
            // banner is hidden.
            if (i == messages.size() - 1) {
                atBottom = true;
                newMessageView.setVisibility(View.GONE);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view;
            switch (viewType) {
                case 0:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.send_message, parent, false);
                    return new SendViewHolder(view);
                case 1:
                    view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receive_message, parent, false);
                    return new ReceiveViewHolder(view);
            }
            return null;
        }
    }
}
