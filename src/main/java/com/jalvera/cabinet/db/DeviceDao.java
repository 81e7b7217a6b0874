/*
 * Stores cabinet devices in the t_device table of device.db, encrypting each device id with
 * AESCrypt under a per-install key before it is written or used in a where clause, and decrypting
 * it when it is read back. The constructor settles that key once, so every later call encrypts and
 * decrypts under the same key. Each method gets its own database from DeviceOpenHelper. Lookups
 * match rows by equality of ciphertext, so they find a row only when encrypting the same id with
 * the same key yields the same text as at insert time. When several rows share an id, the last row
 * read wins.
 */
package com.jalvera.cabinet.db;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.scottyab.aescrypt.AESCrypt;
import com.jalvera.cabinet.R;
import com.jalvera.cabinet.bean.Device;

import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class DeviceDao {

    private DeviceOpenHelper helper;

    /**
     * Encrypts the stored device ids: a random key of this install's, kept in its private
     * preferences. A database written before it had one stays under this old fixed key.
     */
    private String key = "password";

    /**
     * 构造方法
     *
     * @param context 上下文
     */
    public DeviceDao(Context context) {

        DatabaseContext dbContext = new DatabaseContext(context);
        helper = new DeviceOpenHelper(dbContext);
        // The key is chosen only on the first run: if device.db already exists, the old fixed key
        // is stored so that its ciphertext still decrypts; otherwise a random UUID string is
        // stored. commit() writes it synchronously, so the read below sees it.
        SharedPreferences prefs = dbContext.getSharedPreferences("device_key", Context.MODE_PRIVATE);
        if (!prefs.contains("key")) {
            prefs.edit().putString("key", dbContext.getDatabasePath(DeviceDB.DATABASE_NAME).exists()
                    ? key : UUID.randomUUID().toString()).commit();
        }
        // The stored preference replaces the field's initial value, which serves only as the
        // fallback if the entry is absent.
        key = prefs.getString("key", key);
    }

    /*
     * 添加数据，设备ID加密后存储
     */
    public boolean add(String deviceId)  {
        // If encryption throws, the trace is printed and the id is stored exactly as passed in.
        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DeviceDB.DeviceList.DEVICE_ID, deviceId);
        // insert returns -1 on failure. No existing row is checked, so calling add twice with one
        // id leaves two rows.
        long id = db.insert(DeviceDB.DeviceList.TABLE_NAME, null, values);
        db.close();
        return id != -1;
    }

    /**
     * Same as add(deviceId), but it also fills deviceName; onlineStatus stays null.
     */
    public boolean add(String deviceId,String deviceName){
        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DeviceDB.DeviceList.DEVICE_ID, deviceId);
        values.put(DeviceDB.DeviceList.DEVICE_NAME, deviceName);
        long id = db.insert(DeviceDB.DeviceList.TABLE_NAME, null, values);
        db.close();
        return id != -1;

    }
    /**
     * Always inserts a new row holding the id and status, with deviceName left null. It does not
     * touch an existing row for the id; updateOnLineStatus does that.
     */
    public boolean addStatus(String deviceId,String onLineStatus){
        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DeviceDB.DeviceList.DEVICE_ID, deviceId);
        values.put(DeviceDB.DeviceList.ONLINE_STATUS, onLineStatus);
        long id = db.insert(DeviceDB.DeviceList.TABLE_NAME, null, values);
        db.close();

        return id != -1;
    }

    /**
     * Removes every row whose stored ciphertext matches. It returns true only when exactly one row
     * went; for example, with two duplicate rows both are deleted and the result is false.
     */
    public boolean delete(String deviceId){

        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        String whereClause = "deviceId=?";
        String[] whereArgs = {deviceId};
        int delete = db.delete(DeviceDB.DeviceList.TABLE_NAME, whereClause, whereArgs);
        db.close();
        if (delete == 1) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Writes the encrypted id back onto the rows that already hold it, so no stored value changes.
     * The result is true only when exactly one row matched.
     */
    public boolean update(String deviceId) {

        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(DeviceDB.DeviceList.DEVICE_ID, deviceId);

        String whereClause = "deviceId=?";
        String[] whereArgs = {deviceId};
        int update = db.update(DeviceDB.DeviceList.TABLE_NAME, values, whereClause, whereArgs);
        if (update == 1) {
            return true;
        }
        return false;
    }

    /**
     * Sets deviceName on the rows whose stored id matches, with deviceId rewritten to its own
     * value. It returns false for zero matches, and also for two or more, even though all of them
     * were changed.
     */
    public boolean update(String deviceId, String deviceName)  {

        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DeviceDB.DeviceList.DEVICE_ID, deviceId);
        values.put(DeviceDB.DeviceList.DEVICE_NAME, deviceName);

        String whereClause = "deviceId=?";
        String[] whereArgs = {deviceId};
        int update = db.update(DeviceDB.DeviceList.TABLE_NAME,values,whereClause,whereArgs);
        if (update == 1) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Works like the name update but sets onlineStatus. A device first stored with add has a null
     * status until this call reaches its row.
     */
    public boolean updateOnLineStatus(String deviceId, String onLineStatus)  {

        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(DeviceDB.DeviceList.DEVICE_ID, deviceId);
        values.put(DeviceDB.DeviceList.ONLINE_STATUS, onLineStatus);

        String whereClause = "deviceId=?";
        String[] whereArgs = {deviceId};
        int update = db.update(DeviceDB.DeviceList.TABLE_NAME,values,whereClause,whereArgs);
        if (update == 1) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Columns are read by position in the order of the projection array (id, name, status), so
     * changing that array means changing the getString indexes. An empty table yields an empty
     * list, not null.
     */
    public List<Device> getAllDevices(){
        List<Device> data = new ArrayList<>();
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.query(DeviceDB.DeviceList.TABLE_NAME,
                new String[]{DeviceDB.DeviceList.DEVICE_ID, DeviceDB.DeviceList.DEVICE_NAME,DeviceDB.DeviceList.ONLINE_STATUS}, null,
                null, null, null, null);
        while (cursor.moveToNext()) {
            Device device = new Device();
            try {
                // If decryption fails, deviceId is left unassigned while the name and status are
                // still filled in.
                device.deviceId = AESCrypt.decrypt(key, cursor.getString(0));
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }
            device.deviceName = cursor.getString(1);
            device.onlineStatus = cursor.getString(2);
            data.add(device);
        }
        cursor.close();
        db.close();

        return data;
    }

    /**
     * 查找恒柜ID
     */
    public Device find(String deviceId) {

        // The argument is replaced by its ciphertext, which is then the bind value in the query
        // below.
        try {
            deviceId = AESCrypt.encrypt(key, deviceId);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }
        Device device = null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "select deviceId from t_device where deviceId=?";

        Cursor cursor = db.rawQuery(sql, new String[]{deviceId});

        // A zero count returns null straight away. With matches, the loop overwrites device on
        // each row, so only the last row's id survives, and the result carries no name or status.
        int num = cursor.getCount();

        if (num > 0) {
            while (cursor.moveToNext()) {
                deviceId = cursor.getString(0);
                try {
                    // A failed decrypt leaves device as it was after the previous row, or null if
                    // this is the only row.
                    device = new Device(AESCrypt.decrypt(key, deviceId));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
            }

            cursor.close();
            db.close();
            return device;
        } else {
            cursor.close();
            db.close();
            return null;
        }

    }

    /******获取恒柜名字*******/
    public Device findName(Context context, String deviceId){
        String deviceName = null;
        String devieId = null;
        Device device = null;

        // Only rows added under the current key can match, since the bind value is the argument
        // encrypted with that key.
        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "select deviceId,deviceName from t_device where deviceId=?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{AESCrypt.encrypt(key, deviceId)});
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        int num = cursor.getCount();

        if (num > 0) {
            while (cursor.moveToNext()) {
                try {
                    devieId = AESCrypt.decrypt(key, cursor.getString(0));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                deviceName = cursor.getString(1);
                // Rows inserted by add(deviceId) or addStatus have no name, so the default cabinet
                // name from resources is returned instead. This is the only use of context.
                if(deviceName == null){
                    deviceName = context.getString(R.string.default_cabinet_name);
                }
                // Each matching row replaces the previous Device, so with duplicates the last
                // row's id and name are returned.
                device = new Device(devieId,deviceName);
            }

            cursor.close();
            db.close();
            return device;

        } else {
            cursor.close();
            db.close();
            return null;
        }
    }


    /*******获取恒柜在线状态****/
    public Device findOnLineStatus(String cabinet_number){
        // cabinet_number is the plain device id; it is encrypted only for the lookup, and the
        // stored ciphertext is decrypted again for the result.
        String onLineStatus = null;
        String devieId = null;
        Device device = null;

        SQLiteDatabase db = helper.getReadableDatabase();

        String sql = "select deviceId,onlineStatus from t_device where deviceId=?";

        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sql, new String[]{AESCrypt.encrypt(key, cabinet_number)});
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        }

        int num = cursor.getCount();

        if (num > 0) {
            while (cursor.moveToNext()) {
                try {
                    devieId = AESCrypt.decrypt(key, cursor.getString(0));
                } catch (GeneralSecurityException e) {
                    e.printStackTrace();
                }
                onLineStatus = cursor.getString(1);
                // Only the id and status are filled here. deviceName is not selected, so it keeps
                // whatever default Device gives it.
                device = new Device();
                device.onlineStatus = onLineStatus;
                device.deviceId = devieId;
            }

            cursor.close();
            db.close();
            return device;

        } else {
            cursor.close();
            db.close();
            return null;
        }
    }

}
