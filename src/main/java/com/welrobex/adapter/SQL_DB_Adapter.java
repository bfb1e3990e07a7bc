/*
 * Static helpers that keep student records and their messages in a local SQLite database named
 * lychineseim_db. Two tables are used: Student, keyed by id_number, and Message, keyed by
 * id_number plus send_time. Each method opens its own DatabaseHelper handle, does its read or
 * write and closes the database before it returns, so no connection is held between calls. Writes
 * of more than one row or statement run in a transaction, except the pair of deletes in
 * deleteStudentByID. getStudentList also fills in each student's company name from the list held
 * by LocalSet.
 */
package com.welrobex.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welrobex.data.DataCmp;
import com.welrobex.data.DataMessage;
import com.welrobex.data.DataStudent;
import com.welrobex.data.LocalSet;

import java.util.ArrayList;
import java.util.List;

import sqlite3.db.DatabaseHelper;

public class SQL_DB_Adapter {
    /**
     * Opens a writable handle and closes it again; its only effect is whatever DatabaseHelper does
     * when the database is opened.
     */
    public static void checkVersion(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;
        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();
        db.close();
    }

    public static Boolean insertStudentList(Context context, List<DataStudent> tempList, boolean dropTb) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();

        // Recreating the tables wipes every stored message as well as every student, not only the
        // rows about to be inserted.
        if (dropTb == true) {
            db.execSQL("DROP TABLE IF EXISTS Student");
            db.execSQL("create table Student(id_number [nvarchar](20) NOT NULL,[phone_type] [nvarchar](10)  NULL,[phone_name] [text]    NULL,[token] [text]    NULL,[tel] [text]    NULL,[name] [text]    NULL,[last_update] [nvarchar](20)  NULL,[no_read_count] int  NULL,[cmp_code] [nvarchar](20)  NULL,PRIMARY KEY(id_number))");

            db.execSQL("DROP TABLE IF EXISTS Message");
            // The composite key lets a student have many messages, but only one per send_time
            // value.
            db.execSQL("create table Message(id_number [nvarchar](20) NOT NULL,[send_time] [nvarchar](10)  NULL,[content] [text]    NULL,[tel] [text]    NULL,[name] [text]    NULL,[type] [text]    NULL,PRIMARY KEY(id_number,send_time))");
        }

        db.beginTransaction();

        ContentValues initialValues = new ContentValues();
        for (DataStudent temp : tempList) {
            initialValues.clear();

            initialValues.put("id_number", temp.getId_number());
            initialValues.put("phone_type", temp.getPhone_type());
            initialValues.put("phone_name", temp.getPhone_name());
            initialValues.put("token", temp.getToken());
            initialValues.put("tel", temp.getTel());
            initialValues.put("name", temp.getName());
            // Every inserted student starts with last_update at the epoch string, which
            // updateStudentTime later overwrites.
            initialValues.put("last_update", "1970/01/01 00:00:00");
            initialValues.put("no_read_count", temp.getNoReadCount());
            initialValues.put("cmp_code", temp.getCmp_code());

            // SQLiteDatabase.insert returns -1 on a key conflict instead of throwing. So when
            // dropTb is false, a student whose id_number is already stored is skipped, and the
            // existing row, including its no_read_count, is kept.
            db.insert("Student", null, initialValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        // Returns true no matter how many of the inserts succeeded.
        return true;
    }

    public static List<DataStudent> getStudentList(Context context) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;
        Cursor cursor = null;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getReadableDatabase();
        // Sorted by id_number, which the table declares as nvarchar, so ids compare as text: "10"
        // comes before "9".
        cursor = db.query("Student", new String[]{"*"}, null, null, null, null, "id_number");

        List<DataStudent> tempList = new ArrayList<DataStudent>();
        while (cursor.moveToNext()) {
            DataStudent temp = new DataStudent();
            try {
                temp.setId_number(cursor.getString(cursor.getColumnIndex("id_number")));
                temp.setPhone_type(cursor.getString(cursor.getColumnIndex("phone_type")));
                temp.setPhone_name(cursor.getString(cursor.getColumnIndex("phone_name")));
                temp.setToken(cursor.getString(cursor.getColumnIndex("token")));
                temp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setLast_update(cursor.getString(cursor.getColumnIndex("last_update")));
                temp.setNoReadCount(cursor.getInt(cursor.getColumnIndex("no_read_count")));
                temp.setCmp_code(cursor.getString(cursor.getColumnIndex("cmp_code")));

                // If reading a row throws, that student is dropped without notice and the rest of
                // the list is still built.
                tempList.add(temp);
            } catch (Exception e) {
            }
        }

        if (!cursor.isClosed())
            cursor.close();

        db.close();

        // Company names are not stored in the table; they are joined here from LocalSet after the
        // database has been closed.
        List<DataCmp> cmp_ary = new LocalSet(context).getCmp_ary();

        // When LocalSet has no company list, cmpName is left as DataStudent sets it by default.
        if (cmp_ary != null) {
            for (DataStudent tempStudent : tempList) {
                // Reset to empty first, so a student whose cmp_code matches no company ends up
                // with an empty name.
                tempStudent.setCmpName("");
                for (DataCmp tempCmp : cmp_ary) {
                    // The company list is scanned from the start for each student and the scan
                    // stops at the first match, so when two entries share a code the earlier one
                    // wins.
                    if (tempStudent.getCmp_code().equals(tempCmp.getCmp_code())) {
                        tempStudent.setCmpName(tempCmp.getCmp_name());
                        break;
                    }
                }
            }
        }
        return tempList;
    }

    public static DataStudent getStudentByID(Context context, String id) {
        DataStudent temp = null;
        SQLiteDatabase db;
        DatabaseHelper dbHelper;
        Cursor cursor = null;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getReadableDatabase();
        cursor = db.query("Student", new String[]{"*"}, "id_number=?", new String[]{id}, null, null, null);

        // Reads at most one row, since id_number is the key, and returns null when no row matches;
        // unlike getStudentList it does not fill in cmpName.
        if (cursor.moveToNext()) {
            temp = new DataStudent();
            try {
                temp.setId_number(cursor.getString(cursor.getColumnIndex("id_number")));
                temp.setPhone_type(cursor.getString(cursor.getColumnIndex("phone_type")));
                temp.setPhone_name(cursor.getString(cursor.getColumnIndex("phone_name")));
                temp.setToken(cursor.getString(cursor.getColumnIndex("token")));
                temp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setLast_update(cursor.getString(cursor.getColumnIndex("last_update")));
                temp.setNoReadCount(cursor.getInt(cursor.getColumnIndex("no_read_count")));
                // If a read here throws, the partly filled object is still returned.
                temp.setCmp_code(cursor.getString(cursor.getColumnIndex("cmp_code")));
            } catch (Exception e) {

            }
        }

        if (!cursor.isClosed())
            cursor.close();
        db.close();
        return temp;
    }

    public static Boolean updateStudentPhoneName(Context context, String id, String name) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        ContentValues initialValues = new ContentValues();
        initialValues.put("phone_name", name);
        // Changes zero rows, without an error, when the id is not stored.
        db.update("Student", initialValues, "id_number=?", new String[]{id});

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }

    public static Boolean updateStudentNoReadCount(Context context, String id, int count) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        String sql;
        // count acts only as a flag: 0 resets the counter, and any other value, such as 5 or -1,
        // adds exactly one.
        if (count == 0)
            sql = "UPDATE Student SET no_read_count=0 WHERE id_number=?";
        else
            sql = "UPDATE Student SET no_read_count=no_read_count+1 WHERE id_number=?";

        // The increment is done in SQL, so the column is read and written in one statement instead
        // of being fetched first.
        db.execSQL(sql, new Object[]{id});

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }

    public static void deleteStudentByID(Context context, String id) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();
        // The student's messages are removed as well, so no Message rows are left for that id.
        db.delete("Student", "id_number=?", new String[]{id});
        db.delete("Message", "id_number=?", new String[]{id});
        db.close();
    }


    public static Boolean insertMessageList(Context context, String id, List<DataMessage> tempList) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        ContentValues initialValues = new ContentValues();
        for (DataMessage temp : tempList) {
            initialValues.clear();

            // Every message is stored under the id argument, whatever id the DataMessage itself
            // carries.
            initialValues.put("id_number", id);
            initialValues.put("send_time", temp.getSend_time());
            initialValues.put("content", temp.getContent());
            initialValues.put("tel", temp.getTel());
            initialValues.put("name", temp.getName());
            initialValues.put("type", temp.getType());

            // Same conflict rule as for students: a message whose send_time is already stored for
            // this id is skipped, so inserting a batch again adds only the new entries.
            db.insert("Message", null, initialValues);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }

    public static List<DataMessage> getMessageList(Context context, String id, String type, String send_time) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;
        Cursor cursor = null;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getReadableDatabase();

        // An empty type means all types and an empty send_time means no time bound; the four
        // branches cover each combination, and every result is sorted by send_time.
        if (type.length() == 0) {
            // send_time is declared nvarchar, so send_time>? compares text. Times must therefore
            // use a format that sorts as text in time order. The bound is exclusive: passing the
            // last stored time returns only later messages.
            if (send_time.equals(""))
                cursor = db.query("Message", new String[]{"*"}, "id_number=?", new String[]{id}, null, null, "send_time");
            else
                cursor = db.query("Message", new String[]{"*"}, "id_number=? and send_time>?", new String[]{id, send_time}, null, null, "send_time");
        } else {
            if (send_time.equals(""))
                cursor = db.query("Message", new String[]{"*"}, "id_number=? and type=?", new String[]{id, type}, null, null, "send_time");
            else
                cursor = db.query("Message", new String[]{"*"}, "id_number=? and type=? and send_time>?", new String[]{id, type, send_time}, null, null, "send_time");
        }


        List<DataMessage> tempList = new ArrayList<DataMessage>();
        while (cursor.moveToNext()) {
            DataMessage temp = new DataMessage();
            try {
                // id_number is filled from the argument, not read from the cursor.
                temp.setId_number(id);
                temp.setSend_time(cursor.getString(cursor.getColumnIndex("send_time")));
                temp.setContent(cursor.getString(cursor.getColumnIndex("content")));
                temp.setTel(cursor.getString(cursor.getColumnIndex("tel")));
                temp.setName(cursor.getString(cursor.getColumnIndex("name")));
                temp.setType(cursor.getString(cursor.getColumnIndex("type")));

                tempList.add(temp);
            } catch (Exception e) {
            }
        }

        if (!cursor.isClosed())
            cursor.close();

        db.close();
        return tempList;
    }

    public static Boolean updateStudentTime(Context context, String id, String time) {
        SQLiteDatabase db;
        DatabaseHelper dbHelper;

        dbHelper = new DatabaseHelper(context, "lychineseim_db");
        db = dbHelper.getWritableDatabase();
        db.beginTransaction();

        ContentValues initialValues = new ContentValues();
        initialValues.put("last_update", time);
        // The value is written as given, with no check on its format, and later comparisons of
        // last_update would be text comparisons.
        db.update("Student", initialValues, "id_number=?", new String[]{id});

        db.setTransactionSuccessful();
        db.endTransaction();
        db.close();
        return true;
    }
}
