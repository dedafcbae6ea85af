/*
 * Shows the chat rooms stored in the local greenDAO database as a list, ordered by most recent
 * modification, or a history text when there are none. onCreateView opens a DaoSession, fills the
 * list through loadRooms and registers a local broadcast receiver for the refresh action;
 * onDestroyView unregisters it. RoomAdapter takes the queried rooms and, for each row, queries
 * that room's latest Chat to build the preview text and the unread marker. Tapping a row opens
 * ChatAct with the room's title and other member.
 */
package com.cyrero.app.Message;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.database.DatabaseSessionFactory;
import app.format.MessageType;
import app.network.ApiClient;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;

import com.cyrero.app.LocalData.database.Chat;
import com.cyrero.app.LocalData.database.ChatDao;
import com.cyrero.app.LocalData.database.ChatRoom;
import com.cyrero.app.LocalData.database.ChatRoomDao;
import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.MainActivity;
import com.cyrero.app.R;
import com.cyrero.app.Rest.ApiInterface;
import com.cyrero.app.SupportRes.SquareImage;

import org.greenrobot.greendao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class Message extends Fragment implements ServiceConnection {

    public RecyclerView roomList;
    public TextView historyText;

    /**
     * This flag is static, so it is shared by every instance. It is set true when the view is
     * created and false in onDestroy.
     */
    public static boolean isVisible;

    public DaoSession daoSession;

    /**
     * Each refresh broadcast runs the full loadRooms again, so the list is rebuilt from a fresh
     * query with a new adapter rather than updated in place.
     */
    public BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadRooms();
        }
    };

    public RoomAdapter roomAdapter;

    public Message() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_message, container, false);
        roomList = view.findViewById(R.id.rvRoom);
        historyText = view.findViewById(R.id.history);

        // Starts in the empty state; loadRooms then decides which of the two views is shown.
        historyText.setVisibility(View.VISIBLE);
        roomList.setVisibility(View.GONE);

        isVisible = true;


        // The session must exist before loadRooms runs, because both loadRooms and
        // RoomAdapter.onBindViewHolder query through it.
        daoSession = DatabaseSessionFactory.createSession(getContext());
        loadRooms();

        // Reload the room list whenever a refresh broadcast arrives
        IntentFilter intentFilter = new IntentFilter("com.cyrero.app.REFRESH_ROOM");
        // The registration is tied to the view: onDestroyView removes it, so a recreated view
        // registers once again rather than stacking receivers.
        LocalBroadcastManager.getInstance(getContext())
                .registerReceiver(refreshReceiver, intentFilter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The flag is cleared in onDestroy, not onDestroyView, so it stays true while only the
        // view is torn down.
        isVisible = false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(refreshReceiver);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteractionListener; attaching to any other context
        // throws a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            OnFragmentInteractionListener listener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    /**
     * Has no methods; it only marks a host as acceptable to onAttach.
     */
    public interface OnFragmentInteractionListener {
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {

    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    public final void loadRooms() {
        ApiInterface apiService = ApiClient.createRetrofit()
                .create(ApiInterface.class);

        // Reads every ChatRoom row, newest LastModify first, so the most recently active room is
        // at the top.
        QueryBuilder<ChatRoom> chatRoomQueryBuilder = daoSession.getChatRoomDao().queryBuilder();
        chatRoomQueryBuilder.orderDesc(ChatRoomDao.Properties.LastModify);

        List<ChatRoom> room = chatRoomQueryBuilder.list();
        // A non-empty result shows the list and hides the history text; an empty result does the
        // reverse.
        if (room.size() > 0) {
            historyText.setVisibility(View.GONE);
            roomList.setVisibility(View.VISIBLE);

            DividerItemDecoration decoration = new DividerItemDecoration(
                    getContext(), DividerItemDecoration.VERTICAL);
            // loadRooms runs again on every refresh, so without this count check each refresh
            // would add another divider line between rows.
            if (roomList.getItemDecorationCount() == 0)
                roomList.addItemDecoration(decoration);

            roomAdapter = new RoomAdapter(room);

            roomList.setLayoutManager(new LinearLayoutManager(getContext()));
            roomList.setAdapter(roomAdapter);
        } else {
            historyText.setVisibility(View.VISIBLE);
            roomList.setVisibility(View.GONE);
        }
    }

    /**
     * Binds ChatRoom rows; context is taken from the parent in onCreateViewHolder and used later
     * by the row click listener.
     */
    public class RoomAdapter extends RecyclerView.Adapter<RoomAdapter.RoomViewHolder> {
        public List<ChatRoom> rooms = new ArrayList<>();
        public Context context;

        public RoomAdapter(List<ChatRoom> rooms) {
            this.rooms = rooms;
        }

        @Override
        public RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_item, parent, false);
            context = parent.getContext();
            return new RoomViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RoomViewHolder holder, final int position) {

            final ChatRoom room = rooms.get(position);
            // The title must hold at least two "/-/" parts with a numeric second part, or this
            // throws. Example: title "Ani/-/42" with current user id 42 shows the first "/" part
            // of getAnotherMember; with any other user id it shows "Ani".
            String[] titles = room.getTitle().split("/-/");
            if (Long.parseLong(titles[1]) == MainActivity.user.getId()) {
                String[] another = room.getAnotherMember().split("/");
                holder.titleText.setText(another[0]);
            } else {
                holder.titleText.setText(titles[0]);
            }

            // Selects the single chat with the highest Id in this room. Every room needs at least
            // one chat, since chat.get(0) below throws IndexOutOfBoundsException on an empty
            // result.
            QueryBuilder<Chat> chatQueryBuilder = daoSession.getChatDao().queryBuilder();
            chatQueryBuilder
                    .where(ChatDao.Properties.RoomId.eq(room.getRoomId()));
            chatQueryBuilder.limit(1);
            chatQueryBuilder.orderDesc(ChatDao.Properties.Id);

            List<Chat> chat = chatQueryBuilder.list();
            // valueOf throws IllegalArgumentException for a stored type with no matching constant.
            // A type outside these three cases leaves the recycled holder's previous preview text.
            switch (MessageType.valueOf(chat.get(0).getMessageType())) {
                case TEXT: {
                    holder.lastMessageText.setText(chat.get(0).getMessage());
                    break;
                }
                case LOCATION: {
                    holder.lastMessageText.setText("Lokasi");
                    break;
                }
                case IMAGE: {
                    holder.lastMessageText.setText("Gambar");
                    break;
                }
            }

            // The third "/" part of sender is the sender's user id. Example: sender "a/b/42" with
            // current user 42 hides the marker; from another user with status 1 it is shown, with
            // status 2 hidden.
            String[] sender = chat.get(0).getSender().split("/");
            Log.e("Item : " + position, sender[2] + " " + chat.get(0).getStatus());
            if (Long.parseLong(sender[2]) == MainActivity.user.getId() || chat.get(0).getStatus() > 1) {
                holder.unreadIcon.setVisibility(View.GONE);
            } else {
                holder.unreadIcon.setVisibility(View.VISIBLE);
            }

            // Only the view's marker is hidden here; the stored status is not changed, so the next
            // bind recomputes the marker from the latest chat.
            holder.itemView.setOnClickListener(v -> {
                Intent intent = new Intent(context, ChatAct.class);
                intent.putExtra("title", room.getTitle());
                intent.putExtra("receiver", room.getAnotherMember());
                context.startActivity(intent);

                holder.unreadIcon.setVisibility(View.GONE);
            });
        }

        @Override
        public int getItemCount() {
            return rooms.size();
        }

        public class RoomViewHolder extends RecyclerView.ViewHolder {

            public TextView titleText;
            public TextView lastMessageText;
            public SquareImage unreadIcon;

            public RoomViewHolder(View itemView) {
                super(itemView);

                titleText = itemView.findViewById(R.id.tvTitle);
                lastMessageText = itemView.findViewById(R.id.tvLastMessage);
                unreadIcon = itemView.findViewById(R.id.imgUnread);
            }
        }
    }
}
