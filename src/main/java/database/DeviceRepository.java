/*
 * Keeps two SQLite tables behind one process-wide helper: saved TVs, one row per IP address, and
 * picked documents, one row per media_path. Every read opens a cursor, maps each row through
 * readDevice or readDocument and closes the cursor in a finally block. Every write builds
 * ContentValues and goes through insert or update, keyed on that unique column. saveDevice chooses
 * between the two device writes by looking the IP up first. Document callers choose insert or
 * update themselves.
 */
package database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tv.casting.samsung.screenmirroring.model.DeviceDetailModel;
import com.tv.casting.samsung.screenmirroring.model.MediaModelDB;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's SQLite store: the saved TVs (keyed by IP address) and the picked documents (keyed by
 * the path of their copy).
 */
public class DeviceRepository extends SQLiteOpenHelper {

    private static final String DB_NAME = "cast_app.db";
    /**
     * SQLiteOpenHelper compares this number with the version stored in the file: a new file runs
     * onCreate, and a lower stored version runs onUpgrade.
     */
    private static final int DB_VERSION = 1;

    private static final String TABLE_DEVICES = "devices";
    private static final String TABLE_DOCUMENTS = "documents";

    /**
     * The single instance, built on the first get; it holds only the application context, so no
     * activity is kept alive through it.
     */
    private static DeviceRepository instance;

    /**
     * Synchronized so two threads calling at once cannot build two helpers over the same file.
     * Later calls return the same object whatever context they pass.
     */
    public static synchronized DeviceRepository get(Context context) {
        if (instance == null) {
            instance = new DeviceRepository(context.getApplicationContext());
        }
        return instance;
    }

    private DeviceRepository(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ipAddress is UNIQUE, so a second insert with an IP that is already stored is rejected
        // and SQLiteDatabase.insert returns -1 instead of throwing, leaving the first row as it
        // was.
        db.execSQL("CREATE TABLE " + TABLE_DEVICES + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "deviceName TEXT, friendlyName TEXT, ipAddress TEXT UNIQUE, modelName TEXT, modelNumber TEXT)");
        // media_path is UNIQUE in the same way. The AUTOINCREMENT id records insertion order,
        // which both list reads sort by.
        db.execSQL("CREATE TABLE " + TABLE_DOCUMENTS + " (id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "media_name TEXT, media_path TEXT UNIQUE, media_type INTEGER, media_mime_type TEXT, timeStamp INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ---- devices ----

    /** Every saved TV, oldest first. */
    public List<DeviceDetailModel> getDeviceModel() {
        List<DeviceDetailModel> list = new ArrayList<>();
        // Sorting by id returns rows in insertion order; an empty table gives an empty list, never
        // null.
        Cursor c = getReadableDatabase().query(TABLE_DEVICES, null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(readDevice(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** Updates the stored TV with this IP address, or adds it. */
    public void saveDevice(DeviceDetailModel device) {
        // This is two statements, a lookup and then a write, rather than one upsert. Example:
        // saving a device whose IP is already stored runs updateDevice, so the stored deviceName
        // is kept.
        if (findDevice(device) != null) {
            updateDevice(device);
        } else {
            addDevice(device);
        }
    }

    /** The stored TV with the same IP address, or null. */
    public DeviceDetailModel findDevice(DeviceDetailModel device) {
        return getDeviceDetail(device.getIpAddress());
    }

    /** The stored TV with this IP address, or null. */
    public DeviceDetailModel getDeviceDetail(String ipAddress) {
        // The IP is bound as a selection argument, not spliced into the SQL. Only the first row is
        // read, and UNIQUE allows at most one row per non-null IP.
        Cursor c = getReadableDatabase().query(TABLE_DEVICES, null, "ipAddress = ?",
                new String[]{ipAddress}, null, null, null);
        try {
            return c.moveToFirst() ? readDevice(c) : null;
        } finally {
            c.close();
        }
    }

    /**
     * Plain insert of all five columns. If the IP is already stored, the UNIQUE constraint drops
     * the row, so add-or-update has to go through saveDevice.
     */
    public void addDevice(DeviceDetailModel device) {
        ContentValues values = new ContentValues();
        values.put("deviceName", device.getDeviceName());
        values.put("friendlyName", device.getFriendlyName());
        values.put("ipAddress", device.getIpAddress());
        values.put("modelName", device.getModelName());
        values.put("modelNumber", device.getModelNumber());
        getWritableDatabase().insert(TABLE_DEVICES, null, values);
    }

    /** Refreshes what the TV reports; the name the user gave it stays. */
    public void updateDevice(DeviceDetailModel device) {
        // deviceName is left out of the values, so a name stored by updateDeviceName survives
        // later refreshes. An IP that is not stored updates zero rows and adds nothing.
        ContentValues values = new ContentValues();
        values.put("friendlyName", device.getFriendlyName());
        values.put("modelName", device.getModelName());
        values.put("modelNumber", device.getModelNumber());
        getWritableDatabase().update(TABLE_DEVICES, values, "ipAddress = ?", new String[]{device.getIpAddress()});
    }

    /** Stores the device's new name; a device that is not stored (null) changes nothing. */
    public void updateDeviceName(DeviceDetailModel device) {
        // Callers can pass a findDevice or getDeviceDetail result straight in, since those return
        // null for an unstored IP.
        if (device == null) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("deviceName", device.getDeviceName());
        getWritableDatabase().update(TABLE_DEVICES, values, "ipAddress = ?", new String[]{device.getIpAddress()});
    }

    /**
     * Columns are found by name through getColumnIndexOrThrow, so a missing column throws
     * IllegalArgumentException rather than reading the wrong index. The row id is not copied into
     * the model.
     */
    private static DeviceDetailModel readDevice(Cursor c) {
        DeviceDetailModel model = new DeviceDetailModel();
        model.setDeviceName(c.getString(c.getColumnIndexOrThrow("deviceName")));
        model.setFriendlyName(c.getString(c.getColumnIndexOrThrow("friendlyName")));
        model.setIpAddress(c.getString(c.getColumnIndexOrThrow("ipAddress")));
        model.setModelName(c.getString(c.getColumnIndexOrThrow("modelName")));
        model.setModelNumber(c.getString(c.getColumnIndexOrThrow("modelNumber")));
        return model;
    }

    // ---- documents ----

    /** Every saved document, oldest first. */
    public List<MediaModelDB> getAll() {
        List<MediaModelDB> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query(TABLE_DOCUMENTS, null, null, null, null, null, "id");
        try {
            while (c.moveToNext()) {
                list.add(readDocument(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /** The saved document with the same path, or null. */
    public MediaModelDB find(MediaModelDB media) {
        // Matches on media_path only; the argument's other fields play no part in the lookup.
        Cursor c = getReadableDatabase().query(TABLE_DOCUMENTS, null, "media_path = ?",
                new String[]{media.getMedia_path()}, null, null, null);
        try {
            return c.moveToFirst() ? readDocument(c) : null;
        } finally {
            c.close();
        }
    }

    public void insert(MediaModelDB media) {
        // documentValues leaves media_path out so that update can reuse it without touching the
        // key; insert adds the path here. A path already stored is rejected by UNIQUE, and insert
        // returns -1.
        ContentValues values = documentValues(media);
        values.put("media_path", media.getMedia_path());
        getWritableDatabase().insert(TABLE_DOCUMENTS, null, values);
    }

    /** Rewrites the saved document with the same path (name, type, mime type, time). */
    public void update(MediaModelDB media) {
        // The path serves only as the WHERE key; a path that is not stored changes nothing and
        // inserts nothing.
        getWritableDatabase().update(TABLE_DOCUMENTS, documentValues(media), "media_path = ?",
                new String[]{media.getMedia_path()});
    }

    private static ContentValues documentValues(MediaModelDB media) {
        ContentValues values = new ContentValues();
        values.put("media_name", media.getMedia_name());
        values.put("media_type", media.getMedia_type());
        values.put("media_mime_type", media.getMedia_mime_type());
        values.put("timeStamp", media.getTimeStamp());
        return values;
    }

    private static MediaModelDB readDocument(Cursor c) {
        MediaModelDB media = new MediaModelDB();
        media.setMedia_name(c.getString(c.getColumnIndexOrThrow("media_name")));
        media.setMedia_path(c.getString(c.getColumnIndexOrThrow("media_path")));
        media.setMedia_type(c.getInt(c.getColumnIndexOrThrow("media_type")));
        media.setMedia_mime_type(c.getString(c.getColumnIndexOrThrow("media_mime_type")));
        media.setTimeStamp(c.getLong(c.getColumnIndexOrThrow("timeStamp")));
        return media;
    }
}
