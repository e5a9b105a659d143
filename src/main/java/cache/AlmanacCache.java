package cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennolix.models.Almanac;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.List;

/**
 * On-device copy of homework/activity entries (Almanac), kept per user. Entries the user posts are
 * stored as local; the lists loaded from the server replace the stored list of their user, class
 * section and type.
 */
public class AlmanacCache extends SQLiteOpenHelper {
    private static final String TABLE = "almanac";
    private static AlmanacCache instance;

    private AlmanacCache(Context context) {
        super(context, "almanac_cache.db", null, 1);
    }

    public static synchronized AlmanacCache getInstance(Context context) {
        if (instance == null) instance = new AlmanacCache(context.getApplicationContext());
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (row_id INTEGER PRIMARY KEY AUTOINCREMENT, almanac_id INTEGER,"
                + " user_id INTEGER, class_section_id INTEGER, type INTEGER, local INTEGER, data BLOB)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Stores an entry the user has just posted. */
    public void insert(int userId, Almanac almanac) {
        getWritableDatabase().insert(TABLE, null, row(almanac, userId, almanac.getPriority(), almanac.getSessionNumber(), true));
    }

    /** Replaces the server entries stored for this user, class section and type with the list. */
    public void insertAll(List<Almanac> almanacs, int userId, int classSectionId, int type) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(TABLE, "user_id=? AND class_section_id=? AND type=? AND local=0",
                    new String[]{String.valueOf(userId), String.valueOf(classSectionId), String.valueOf(type)});
            for (Almanac almanac : almanacs)
                db.insert(TABLE, null, row(almanac, userId, classSectionId, type, false));
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void delete(int almanacId) {
        getWritableDatabase().delete(TABLE, "almanac_id=?", new String[]{String.valueOf(almanacId)});
    }

    /** Drops the stored server entries so the next load takes them fresh; local posts stay. */
    public void refresh() {
        getWritableDatabase().delete(TABLE, "local=0", null);
    }

    private static ContentValues row(Almanac almanac, int userId, int classSectionId, int type, boolean local) {
        ContentValues values = new ContentValues();
        values.put("almanac_id", almanac.getSchoolId());
        values.put("user_id", userId);
        values.put("class_section_id", classSectionId);
        values.put("type", type);
        values.put("local", local ? 1 : 0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(almanac);
        } catch (IOException e) {
            e.printStackTrace();
        }
        values.put("data", bytes.toByteArray());
        return values;
    }
}
