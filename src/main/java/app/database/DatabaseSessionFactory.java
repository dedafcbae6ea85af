package app.database;

import android.content.Context;

import com.cyrero.app.LocalData.database.DaoMaster;
import com.cyrero.app.LocalData.database.DaoSession;

public class DatabaseSessionFactory {

    // Opens (creating on first use) the app's local database "cod-db" and starts a session on it
    public static DaoSession createSession(Context context) {
        DaoMaster.OpenHelper helper = new DaoMaster.OpenHelper(context, "cod-db");
        return new DaoMaster(helper.getWritableDb()).newSession();
    }
}
