/*
 * Keeps one DaoMaster in static fields and creates a new DaoSession from it on every call. The
 * method is synchronized, so concurrent first calls open the database once.
 */
package app.database;

import android.content.Context;

import com.cyrero.app.LocalData.database.DaoMaster;
import com.cyrero.app.LocalData.database.DaoSession;

public class DatabaseSessionFactory {

    static Context openedFor;
    static DaoMaster master;

    // The app's local database "cod-db" is opened (created on first use) once per application; each call starts a session on it
    public static synchronized DaoSession createSession(Context context) {
        // Rebuilds the master when the application context differs, by identity, from the one the
        // database was opened with.
        if (master == null || openedFor != context.getApplicationContext()) {
            openedFor = context.getApplicationContext();
            master = new DaoMaster(new DaoMaster.OpenHelper(openedFor, "cod-db").getWritableDb());
        }
        return master.newSession();
    }
}
