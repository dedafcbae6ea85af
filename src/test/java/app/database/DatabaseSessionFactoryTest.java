/*
 * Robolectric tests checking that rows written through one DaoSession from DatabaseSessionFactory
 * can be read through a second session from the same factory. The first test stores a login row
 * and a token row, then changes the token's marker. The second test stores a chat room and chats,
 * then looks up the newest chat of one room.
 */
package app.database;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyrero.app.LocalData.database.Chat;
import com.cyrero.app.LocalData.database.ChatDao;
import com.cyrero.app.LocalData.database.ChatRoom;
import com.cyrero.app.LocalData.database.DaoSession;
import com.cyrero.app.LocalData.database.User;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseSessionFactoryTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void keepsAndUpdatesLoginAndTokenRows() {
        DaoSession session = DatabaseSessionFactory.createSession(context);
        // session.insert reaches UserDao through the session's entity registry. On an empty table
        // the first insert gets id 1 and the next gets id 2, which load(2L) depends on.
        session.insert(new User("08123", "pass"));
        session.getUserDao().insert(new User("Not Synced", "Token"));
        User token = session.getUserDao().load(2L);
        token.setUsername("Synced");
        session.getUserDao().update(token);

        // A new session has its own identity scope, so the loads below read rows from the table
        // rather than getting the objects cached above.
        DaoSession reopened = DatabaseSessionFactory.createSession(context);
        assertEquals(2, reopened.getUserDao().loadAll().size());
        assertEquals("pass", reopened.getUserDao().load(1L).getPassword());
        assertEquals("Synced", reopened.getUserDao().load(2L).getUsername());
    }

    @Test
    public void findsChatsByRoom() {
        DaoSession session = DatabaseSessionFactory.createSession(context);
        ChatRoom room = new ChatRoom("r1", "A/-/7", "B/0812/8", "2021/03/05 14:07:00");
        session.getChatRoomDao().insert(room);
        room.setLastModify("2021/03/05 15:00:00");
        session.getChatRoomDao().update(room);
        // A null id lets the table assign ids in insert order (1, 2, 3), which the descending id
        // query below relies on.
        session.getChatDao().insert(new Chat(null, "r1", "B/0812/8", "halo", "TEXT", "2021/03/05 14:07:00", 1, "x"));
        session.getChatDao().insert(new Chat(null, "r2", "C/0813/9", "lain", "TEXT", "2021/03/05 14:08:00", 1, "x"));
        session.getChatDao().insert(new Chat(null, "r1", "B/0812/8", "apa kabar", "TEXT", "2021/03/05 15:00:00", 2, "x"));

        // Sorting by Id descending with limit 1 picks the last-inserted "r1" chat, the third
        // insert; the "r2" chat is filtered out.
        List<Chat> last = DatabaseSessionFactory.createSession(context).getChatDao().queryBuilder()
                .where(ChatDao.Properties.RoomId.eq("r1")).orderDesc(ChatDao.Properties.Id).limit(1).list();
        assertEquals("apa kabar", last.get(0).getMessage());
        assertEquals(2, last.get(0).getStatus());
        assertEquals(2, session.getChatDao().queryBuilder().where(ChatDao.Properties.RoomId.eq("r1")).list().size());
        // Reading through a new session shows that the lastModify update reached the table, not
        // just the in-memory room.
        assertEquals("2021/03/05 15:00:00",
                DatabaseSessionFactory.createSession(context).getChatRoomDao().load("r1").getLastModify());
    }
}
