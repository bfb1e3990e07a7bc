/*
 * Holds shared constants: server addresses, the SQLite database and table names with their CREATE
 * statements, a broadcast action string, request and permission codes, and contact details.
 * DatabaseHelper runs the two CREATE statements both when a database is first made and when an
 * upgrade rebuilds the tables.
 */
package com.welrobex.data;

public final class HD_Data {
    // 網站&API
    public static final String ABOUT_URL = "https://about.example/";
    public static final String SERVER_URL = "https://api.example/api/";

    // 資料庫
    public static final String DB_Name = "lychineseim_db";
    public static final String TABLE_Student = "Student";
    public static final String TABLE_Message = "Message";
    /**
     * Student is keyed on id_number alone, so the table holds at most one row per id, and
     * inserting an existing id fails on the primary key.
     */
    public static final String Create_Student = "create table Student(id_number [nvarchar](20) NOT NULL,[phone_type] [nvarchar](10)  NULL,[phone_name] [text]    NULL,[token] [text]    NULL,[tel] [text]    NULL,[name] [text]    NULL,[last_update] [nvarchar](20)  NULL,[no_read_count] int  NULL,[cmp_code] [nvarchar](20)  NULL,PRIMARY KEY(id_number))";
    /**
     * Message uses the composite key (id_number, send_time), so one id can own many rows but never
     * two rows with the same send_time.
     */
    public static final String Create_Message = "create table Message(id_number [nvarchar](20) NOT NULL,[send_time] [nvarchar](10)  NULL,[content] [text]    NULL,[tel] [text]    NULL,[name] [text]    NULL,[type] [text]    NULL,PRIMARY KEY(id_number,send_time))";

    // Notify event
    public static final String BROADCAST_MESSAGE = "com.lychineseim.message";

    // REQUEST. 選單 or 權限
    public static final int FUN_PHOTO_ALBUM = 10;
    public static final int FUN_PHOTO_CAMERA= 11;
    public static final int FUN_PHOTO_CAMERA_21 = 14;
    public static final int PERMISSION_CAMERA = 6;
    public static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 7;
    public static final int PERMISSION_READ_EXTERNAL_STORAGE = 8;

    // CONTACT
    public static final String CONTACT_EMAIL_LIU = "contact1@mail.example";
    public static final String CONTACT_EMAIL_PWH = "contact2@mail.example";
    public static final String CONTACT_TEL = "00-00000000";

}
