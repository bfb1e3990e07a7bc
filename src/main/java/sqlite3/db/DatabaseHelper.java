/*
 * Opens the app's SQLite database and builds its Student and Message tables from the HD_Data
 * statements. A new database gets both tables in onCreate. An upgrade drops and recreates tables,
 * which discards their stored rows.
 */
package sqlite3.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welrobex.data.HD_Data;

public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Default schema version used by the two-argument constructor; opening an existing database
     * that has a lower version makes SQLiteOpenHelper call onUpgrade.
     */
    private static final int  VERSION = 5;
    Context context = null;

    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    public DatabaseHelper(Context context, String name){
        this(context, name, null, VERSION);
    }

    public DatabaseHelper(Context context, String name, int version){
        this(context, name, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(HD_Data.Create_Student);  //建立Student表格
        db.execSQL(HD_Data.Create_Message);  //建立Message表格
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Branches test only newVersion and never oldVersion. Upgrading to 2 rebuilds Student
        // alone, and upgrading to 4 or 5 rebuilds both tables. For example, 3 to 5 matches only
        // the last branch, while a target of 3 changes nothing.
        if (newVersion == 2) {
            db.execSQL("DROP TABLE IF EXISTS Student");
            db.execSQL(HD_Data.Create_Student);
        }
        if (newVersion == 4) {
            db.execSQL("DROP TABLE IF EXISTS Student");
            db.execSQL(HD_Data.Create_Student);

            db.execSQL("DROP TABLE IF EXISTS Message");
            db.execSQL(HD_Data.Create_Message);
        }
        if (newVersion == 5) {
            db.execSQL("DROP TABLE IF EXISTS Student");
            db.execSQL(HD_Data.Create_Student);

            db.execSQL("DROP TABLE IF EXISTS Message");
            db.execSQL(HD_Data.Create_Message);
        }
    }

}
