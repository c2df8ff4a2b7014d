package calc.display;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The calculation history, kept in SQLite. The constructor only keeps the context, so an instance
 * can be made before the activity has a base context. The database is opened on the first call,
 * and all instances and threads of one application share it.
 */
public class HistoryStore {
    private static final String TABLE = "history";
    private static final String[] COLUMNS = {"_id", "var1Num", "var1Dot", "var1Dec", "var2Num",
            "var2Dot", "var2Dec", "var1Percent", "var2Percent", "oper", "disp"};

    private static HistoryHelper helper;

    private final Context context;

    public HistoryStore(Context context) {
        this.context = context;
    }

    private SQLiteDatabase database() {
        Context application = context.getApplicationContext();
        synchronized (HistoryStore.class) {
            // A new application object (as in each Robolectric test) gets a helper of its own.
            if (helper == null || helper.application != application) {
                helper = new HistoryHelper(application);
            }
            return helper.getWritableDatabase();
        }
    }

    /**
     * Stores the token string in oper, the shown text in disp and the decimal separator in
     * var1Dot; the other columns stay empty.
     */
    public void saveEntry(String tokens, String disp, String separator) {
        ContentValues values = new ContentValues();
        values.put("oper", tokens);
        values.put("disp", disp);
        values.put("var1Dot", separator);
        database().insert(TABLE, null, values);
    }

    /**
     * All entries, newest first.
     */
    public Cursor getHistory() {
        return database().query(TABLE, COLUMNS, null, null, null, null, "_id DESC");
    }

    /**
     * The same rows and order as {@link #getHistory()}.
     */
    public Cursor getAllEntries() {
        return getHistory();
    }

    public void deleteEntry(Integer id) {
        database().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }

    public void deleteAllHistory() {
        database().delete(TABLE, null, null);
    }

    private static class HistoryHelper extends SQLiteOpenHelper {
        final Context application;

        HistoryHelper(Context application) {
            super(application, "history.db", null, 1);
            this.application = application;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY,"
                    + " var1Num TEXT NOT NULL DEFAULT '', var1Dot TEXT NOT NULL DEFAULT '',"
                    + " var1Dec TEXT NOT NULL DEFAULT '', var2Num TEXT NOT NULL DEFAULT '',"
                    + " var2Dot TEXT NOT NULL DEFAULT '', var2Dec TEXT NOT NULL DEFAULT '',"
                    + " var1Percent TEXT NOT NULL DEFAULT '', var2Percent TEXT NOT NULL DEFAULT '',"
                    + " oper TEXT NOT NULL DEFAULT '', disp TEXT NOT NULL DEFAULT '')");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
