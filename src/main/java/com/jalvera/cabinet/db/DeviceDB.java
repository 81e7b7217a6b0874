/*
 * Names shared by the device database: the file name, schema version 1 and, in DeviceList, the
 * t_device table, its column names and its create statement.
 */
package com.jalvera.cabinet.db;

/**
 * 设备信息数据库<br>
 */
public interface DeviceDB {

    String DATABASE_NAME = "device.db";
    int VERSION = 1;
    /**
     * 设备信息表
     */
    interface DeviceList {

        String TABLE_NAME = "t_device";
        String COLUMN_ID = "_id";
        String DEVICE_ID = "deviceId";
        String DEVICE_NAME = "deviceName";
        String ONLINE_STATUS = "onlineStatus";

        String SQL_CREATE_TABLE = "create table t_device(_id integer primary key autoincrement,deviceId text,deviceName text,onlineStatus text)";
    }

}
