/*
 * Exercises chat between a customer and a listing owner under Robolectric. Before each test a
 * fresh owner gets a located, shown listing. Each test signs a customer in, opens the listing's
 * chat through Home, categories and items, and then sends or receives. Outgoing messages are read
 * from the server's per-token outbox; incoming ones are drained from it and fed to
 * FirebaseService.onMessageReceived, so the room, the inbox or the tray reacts as to a real push.
 * Camera, gallery, cropper and map pickers are driven through the intents the chat starts for
 * result.
 */
package com.cyrero.app.Message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrero.app.MainActivity;
import com.cyrero.app.Model.Feedback;
import com.cyrero.app.Model.Jasa.ItemjasaAct;
import com.cyrero.app.Model.Jasa.KatjasaAct;
import com.cyrero.app.R;
import com.cyrero.app.SupportRes.ImageZoom;
import com.cyrero.app.SupportRes.LocationShare;
import com.cyrero.app.SupportRes.Services.FirebaseService;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;
import com.theartofdev.edmodo.cropper.CropImage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import app.format.ShareDialogFragment;
import app.network.ApiClient;
import host.AppHost;
import host.MapHost;
import pl.aprilapps.easyphotopicker.EasyImageFiles;

/** Chat from a listing, pushes, the inbox and saving a chat image, against the stand-in server. */
public class ChatTest extends AppHost {

    /**
     * seq gives each test its own tokens and listing title, so one test's server data never
     * matches another's.
     */
    static int seq;
    String ownerTelp, ownerToken, sariToken, listing;

    @Before
    public void owner() throws Exception {
        // Both static flags are reset so no value left by an earlier test carries over into this
        // one.
        ChatAct.isActive = false;
        Message.isVisible = false;
        // Registers the image picker's FileProvider under the app's authority, so the camera
        // output URIs the chat creates can be resolved.
        Robolectric.setupContentProvider(EasyImageFiles.class, "com.cyrero.app.easyphotopicker.fileprovider");
        int n = ++seq;
        ownerToken = "fcm-owner-" + n;
        sariToken = "fcm-sari-" + n;
        ownerTelp = account("Budi Teknik", ownerToken);
        listing = "Servis AC Budi " + n;
        // The listing calls are made as the owner. Clearing the credentials afterwards leaves each
        // test to sign in its own user.
        ApiClient.setCredentials(ownerTelp, PASS);
        long id = listing(1L, listing);
        // The listing gets a location and is made shown before any test searches for it in the
        // item list.
        api().editLoc(id, -7.2575, 112.7521, "Jl. Darmo 5", "Surabaya", "Jawa Timur").execute();
        api().editShow(id, true).execute();
        ApiClient.setCredentials(null, null);
    }

    @Test
    public void sendsTextPhotoAndLocationFromAListing() throws Exception {
        String telp = account("Sari", null);
        ChatAct chat = openChat(signIn(telp, sariToken));
        // Pushes identify the sender as "name/phone/id" and the title as "listing/-/ownerId"; the
        // local room keeps the other member in the first form.
        long me = server.userByPhone(telp).id, owner = server.userByPhone(ownerTelp).id;

        send(chat, "Halo, bisa servis AC besok?");
        Map<String, String> push = server.drainOutbox(ownerToken).get(0);
        assertEquals(listing + "/-/" + owner, push.get("title"));
        assertEquals("Sari/" + telp + "/" + me, push.get("sender"));
        assertEquals("Halo, bisa servis AC besok?", push.get("body"));
        assertEquals("Budi Teknik/" + ownerTelp + "/" + owner, db().getChatRoomDao().loadAll().get(0).getAnotherMember());

        // Gambar -> Kamera: the camera writes through EXTRA_OUTPUT, the crop is sent ("Kirim")
        share(chat).imageButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        camera(chat, shadowOf(chat).getNextStartedActivityForResult().intent, 800, 600);
        crop(chat);
        until(() -> server.outbox().containsKey(ownerToken));
        push = server.drainOutbox(ownerToken).get(0);
        assertEquals("IMAGE", push.get("message-type"));
        ImageView image = bubble(chat, 1).findViewById(R.id.image);
        // Bubble 1 is the sent photo; its drawable appears only once the image load has finished.
        whileTimePasses(() -> image.getDrawable() != null);

        // Lokasi: the user drags the map and sends the point under the pin
        share(chat).locationButton.performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chat).getNextStartedActivityForResult();
        LocationShare share = Robolectric.buildActivity(LocationShare.class, pick.intent).setup().get();
        // MapHost.last is the map LocationShare shows; moving its camera sets the point under the
        // pin that sendButton returns.
        MapHost.last.moveCamera(-7.2651, 112.7428);
        share.sendButton.performClick();
        back(share, chat);
        until(() -> server.outbox().containsKey(ownerToken));
        // A location travels as "lat,lng" text in the push body and shows as a map bubble with a
        // marker at that point.
        assertEquals("-7.2651,112.7428", server.drainOutbox(ownerToken).get(0).get("body"));
        assertEquals(View.VISIBLE, bubble(chat, 2).findViewById(R.id.map_layout).getVisibility());
        assertEquals(new LatLng(-7.2651, 112.7428), MapHost.last.markers.get(0).getPosition());
        // Three local rows: the text, the photo and the location.
        assertEquals(3, db().getChatDao().loadAll().size());
    }

    @Test
    public void receivesPushesInTheRoomTheInboxOrTheTray() throws Exception {
        String telp = account("Sari", null);
        MainActivity main = signIn(telp, sariToken);
        ChatAct chat = openChat(main);
        send(chat, "Halo?");
        reply(telp, "Bisa, jam 9 pagi");
        // With the room open, the reply lands as bubble 1 under the owner's name.
        deliver(sariToken);
        assertEquals("Bisa, jam 9 pagi", ((TextView) bubble(chat, 1).findViewById(R.id.text)).getText().toString());
        assertEquals("Budi Teknik", ((TextView) bubble(chat, 1).findViewById(R.id.user)).getText().toString());

        chat.finish();
        // With the chat finished and the inbox tab shown, the next push updates the room row
        // instead of a bubble.
        main.findViewById(R.id.pesan).performClick();
        settle();
        reply(telp, "Alamatnya di mana?");
        deliver(sariToken);
        View row = row(main);
        assertEquals(listing, ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Alamatnya di mana?", ((TextView) row.findViewById(R.id.tvLastMessage)).getText().toString());

        main.findViewById(R.id.home).performClick();
        settle();
        reply(telp, "Saya tunggu");
        com.cyrero.app.Model.user.User me = MainActivity.user;
        MainActivity.user = new com.cyrero.app.Model.user.User(); // Android hands the push to a closed app
        deliver(sariToken);
        MainActivity.user = me;
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Chat notifications are titled with the listing name.
        assertEquals(Arrays.asList(listing + ": Saya tunggu"), texts(shadowOf(notifications).getAllNotifications()));
        notifications.cancelAll(); // the app numbers its notices at random: one at a time
        // An order push posts a notification with its own title and body.
        fcm().onMessageReceived(push(Map.of("tipe", "order", "title", "Pesanan ORD-1", "body", "Pesanan dikirim")));
        assertEquals(Arrays.asList("Pesanan ORD-1: Pesanan dikirim"), texts(shadowOf(notifications).getAllNotifications()));
        // Four rows: the sent message and three replies; the order push stores none.
        assertEquals(4, db().getChatDao().loadAll().size());

        // the inbox left for Home and the chat opened again: the reply reaches only the open conversation
        ChatAct again = openChat(main);
        reply(telp, "Sudah sampai");
        deliver(sariToken);
        // Bubble 4 is the fifth message, after the four already stored.
        assertEquals("Sudah sampai", ((TextView) bubble(again, 4).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void inboxListsTheRoomAndOpensItRead() throws Exception {
        // the owner's side: the room comes from a customer's push
        String telp = account("Sari", sariToken);
        MainActivity main = signIn(ownerTelp, ownerToken);
        // Both customers send with no room id and a listing title, so each message starts a room
        // of its own.
        api(telp).sendChat("Budi Teknik/" + ownerTelp + "/" + server.userByPhone(ownerTelp).id, "Permisi, AC saya bocor", null, listing + "/-/" + server.userByPhone(ownerTelp).id).execute();
        deliver(ownerToken);
        String dewi = account("Dewi", null);
        api(dewi).sendChat("Budi Teknik/" + ownerTelp + "/" + server.userByPhone(ownerTelp).id, "Bisa hari ini?", null, listing + "/-/" + server.userByPhone(ownerTelp).id).execute();
        deliver(ownerToken);

        main.findViewById(R.id.pesan).performClick();
        // This call only waits for the inbox adapter; the customer's row is then looked up by
        // name.
        row(main);
        View row = row(((Message) main.getSupportFragmentManager().findFragmentByTag("MESSAGE")).roomList, "Sari");
        assertEquals("Sari", ((TextView) row.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("Permisi, AC saya bocor", ((TextView) row.findViewById(R.id.tvLastMessage)).getText().toString());
        // The unread marker shows until the room is opened.
        assertEquals(View.VISIBLE, row.findViewById(R.id.imgUnread).getVisibility());

        row.performClick();
        ChatAct chat = next(main);
        assertEquals("Permisi, AC saya bocor", ((TextView) bubble(chat, 0).findViewById(R.id.text)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.imgUnread).getVisibility());
        // Opening the room sets its row's status to 2, while the other room's row keeps status 1.
        assertEquals(2, db().getChatDao().loadAll().get(0).getStatus());
        assertEquals(1, db().getChatDao().loadAll().get(1).getStatus()); // Dewi's room stays unread
        send(chat, "Baik, saya ke sana");
        assertEquals("Baik, saya ke sana", server.drainOutbox(sariToken).get(0).get("body"));
    }

    @Test
    public void savesAChatImage() throws Exception {
        String telp = account("Sari", null);
        MainActivity main = signIn(telp, sariToken);
        ChatAct chat = openChat(main);
        send(chat, "Minta foto alatnya");
        byte[] photo = jpeg(320, 240);
        // The owner uploads the photo as a chat image; sent.getValue() is the id the download URL
        // must end with.
        Feedback<String> sent = api(ownerTelp).sendImageChat(null, "Sari/" + telp + "/" + server.userByPhone(telp).id,
                okhttp3.RequestBody.create(okhttp3.MediaType.parse("image/*"), photo), ChatAct.roomId).execute().body();
        deliver(sariToken);

        bubble(chat, 1).findViewById(R.id.image).performClick();
        ImageZoom zoom = next(chat);
        assertTrue(zoom.imageDownloadUrl.endsWith("v1/chat/download/" + sent.getValue()));
        shadowOf(zoom).clickMenuItem(R.id.download);
        until(() -> "Selesai menyimpan gambar".equals(ShadowToast.getTextOfLatestToast()));
        // Saved images go to the external files dir with a "COD-" prefix; exactly one must hold
        // the uploaded bytes.
        File[] saved = zoom.getExternalFilesDir(null).listFiles((d, name) -> name.startsWith("COD-"));
        assertEquals(1, saved.length);
        assertTrue(Arrays.equals(photo, Files.readAllBytes(saved[0].toPath())));
    }

    @Test
    public void turnsWithTheShareDialogOpen() throws Exception {
        String telp = account("Sari", null);
        ChatAct first = openChat(signIn(telp, sariToken));
        send(first, "Halo");
        first.finish();
        // the screen turns while the share dialog is open: the dialog comes back, only the new screen takes the refreshes
        ActivityController<ChatAct> screen = Robolectric.buildActivity(ChatAct.class, first.getIntent()).setup();
        ChatAct old = screen.get();
        share(old);
        // The old screen's adapter is captured to prove later that the refresh did not reach it.
        ChatAct.ChatAdapter shown = old.adapter;
        ChatAct turned = screen.recreate().get();
        assertTrue(turned.getSupportFragmentManager().findFragmentByTag("share_dialog") instanceof ShareDialogFragment);
        reply(telp, "Bisa");
        deliver(sariToken);
        assertEquals("Bisa", ((TextView) bubble(turned, 1).findViewById(R.id.text)).getText().toString());
        assertSame(shown, old.adapter);
    }

    @Test
    public void attachRulesPickersAndTokenRefresh() throws Exception {
        String telp = account("Sari", null);
        MainActivity main = signIn(telp, sariToken);
        ChatAct chat = openChat(main);
        // no room yet: the empty message cannot attach
        chat.sendButton.performClick();
        assertEquals("Silahkan mulai percakapan anda terlebih dahulu", ShadowToast.getTextOfLatestToast());
        send(chat, "Halo");
        // Emptying the owner's outbox makes the later wait for an image push see only that push.
        server.drainOutbox(ownerToken);

        // the camera answers OK without a photo
        share(chat).imageButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // RESULT_OK with no data, and nothing written to the camera's output file, must end in the
        // load-failure toast.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertEquals("Gagal memuat gambar", ShadowToast.getTextOfLatestToast());

        // Galeri: the picked image is copied, cropped and sent
        share(chat).imageButton.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The gallery choice must ask for content with ACTION_GET_CONTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getFilesDir(), "galeri.jpg");
        Files.write(picked.toPath(), jpeg(600, 600));
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        crop(chat);
        until(() -> server.outbox().containsKey(ownerToken));
        assertEquals("IMAGE", server.drainOutbox(ownerToken).get(0).get("message-type"));

        // an item image has no download URL
        Intent view = new Intent(app, ImageZoom.class).putExtra("image_url_view", ApiClient.getBaseUrl() + "v1/list/item/image/1");
        shadowOf(Robolectric.buildActivity(ImageZoom.class, view).setup().get()).clickMenuItem(R.id.download);
        assertEquals("Gambar Tidak Bisa Disimpan", ShadowToast.getTextOfLatestToast());

        // a refreshed token with both rows present is kept in row 2 and bound at the next sign-in
        fcm().onNewToken("fcm-sari-baru-" + seq);
        until(() -> "Synced".equals(db().getUserDao().load(2L).getUsername()));
        assertEquals("fcm-sari-baru-" + seq, db().getUserDao().load(2L).getPassword());
        launch();
        reply(telp, "Token baru");
        // Exactly one push reaches the refreshed token, so the launch bound it to the account.
        assertEquals(1, server.drainOutbox("fcm-sari-baru-" + seq).size());
    }

    // ---- the run's side: accounts, sign-in, the listing path, Firebase and the picker apps ----

    /** Firebase hands the device its token; the login stored as Login keeps it then signs in at start-up. */
    MainActivity signIn(String telp, String token) {
        fcm().onNewToken(token);
        // Row 2 turning "Synced" shows the token is stored before signedIn starts the app for
        // telp.
        until(() -> "Synced".equals(db().getUserDao().load(2L).getUsername()));
        return signedIn(telp, token);
    }

    /** Home -> Info Jasa -> the first category -> the owner's listing -> its chat button. */
    ChatAct openChat(MainActivity main) {
        main.findViewById(R.id.btnInfoJasa).performClick();
        KatjasaAct kat = next(main);
        until(() -> kat.recyclerView.getChildCount() > 0);
        kat.recyclerView.getChildAt(0).performClick();
        ItemjasaAct items = next(kat);
        until(() -> items.itemAdapter != null);
        // Categories and items come from the server, so the listing's position is found by
        // comparing names.
        int at = 0;
        while (!items.itemAdapter.jasaList.get(at).getNama().equals(listing)) at++;
        holder(items.recyclerView, at).performClick();
        holder(items.recyclerView, at).findViewById(R.id.btnChat).performClick();
        return next(items);
    }

    /**
     * Scrolls the position into view and waits until the RecyclerView has bound a holder, since
     * off-screen positions have none.
     */
    static View holder(RecyclerView list, int at) {
        list.scrollToPosition(at);
        until(() -> list.findViewHolderForAdapterPosition(at) != null);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /**
     * Waits until the adapter holds more than at items, so a bubble still on its way is waited for
     * rather than missed.
     */
    static View bubble(ChatAct chat, int at) {
        until(() -> chat.adapter != null && chat.adapter.getItemCount() > at);
        return holder(chat.chatList, at);
    }

    /**
     * The inbox fragment and its adapter are created after the tab switch, so both are awaited
     * before the first room row is taken.
     */
    static View row(MainActivity main) {
        until(() -> main.getSupportFragmentManager().findFragmentByTag("MESSAGE") instanceof Message
                && ((Message) main.getSupportFragmentManager().findFragmentByTag("MESSAGE")).roomAdapter != null);
        return holder(((Message) main.getSupportFragmentManager().findFragmentByTag("MESSAGE")).roomList, 0);
    }

    static void send(ChatAct chat, String text) {
        // Counting bubbles first lets the wait end when this message is added; the null check
        // covers a room that has no adapter yet.
        int before = chat.adapter == null ? 0 : chat.adapter.getItemCount();
        chat.messageInput.setText(text);
        chat.sendButton.performClick();
        until(() -> chat.adapter != null && chat.adapter.getItemCount() > before);
    }

    static ShareDialogFragment share(ChatAct chat) {
        // With an empty input in a room that exists, sendButton opens the share dialog instead of
        // sending.
        chat.sendButton.performClick();
        settle();
        return (ShareDialogFragment) chat.getSupportFragmentManager().findFragmentByTag("share_dialog");
    }

    /** The cropper started by the app: its "Kirim" button sends the crop back to the chat. */
    static void crop(ChatAct chat) {
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE, request.requestCode);
        crop(chat, request.intent, "Kirim");
    }

    /** The owner answers from his app, in the open room. */
    void reply(String to, String text) throws Exception {
        // Passing ChatAct.roomId puts the reply into the room the customer has open; on failure
        // the assertion reports the server's error message.
        Feedback<String> f = api(ownerTelp).sendChat("Sari/" + to + "/" + server.userByPhone(to).id, text, ChatAct.roomId, null).execute().body();
        assertTrue(f.getErrorMessage(), f.isStatus());
    }

    void deliver(String token) {
        // Draining the outbox hands each queued push to FirebaseService exactly once and in order;
        // settle then lets the screens apply them.
        for (Map<String, String> data : server.drainOutbox(token)) fcm().onMessageReceived(push(data));
        settle();
    }

    static FirebaseService fcm() {
        // Creates and starts a FirebaseService instance through Robolectric, as the system would
        // for an incoming push.
        return Robolectric.setupService(FirebaseService.class);
    }

    static RemoteMessage push(Map<String, String> data) {
        Bundle bundle = new Bundle();
        // Every data entry becomes a string in the Bundle that RemoteMessage is built from.
        data.forEach(bundle::putString);
        return new RemoteMessage(bundle);
    }

    static List<String> texts(List<Notification> tray) {
        List<String> out = new java.util.ArrayList<>();
        for (Notification n : tray)
            out.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        return out;
    }
}
