package ixrotix.database;

import android.content.ContentValues;
import android.content.Context;

import ixrotix.database.sqlite.SQLiteDatabase;
import ixrotix.database.sqlite.SQLiteDatabaseKey;

import java.io.File;

/**
 * File and open helpers for the app's own databases, which live in the app's databases folder.
 */
public class DatabaseUtils {

    /**
     * Opens (creating it if needed) the database called name in the databases folder, with the
     * file permissions that mode gives. The key is handed to SQLiteDatabase.
     */
    public static SQLiteDatabase openOrCreateDatabase(Context context, String name, int mode,
            SQLiteDatabase.CursorFactory factory, SQLiteDatabaseKey key) {
        File file = validateFilePath(context, name, true);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, factory, key);
        setFilePermissionsFromMode(context, file.getPath(), mode, 0);
        return db;
    }

    /**
     * An absolute name is taken as it is; any other name is a file in the databases folder. With
     * createDirectory the folder is made when it is missing.
     */
    public static File validateFilePath(Context context, String name, boolean createDirectory) {
        File file = name.charAt(0) == File.separatorChar ? new File(name)
                : context.getDatabasePath(name);
        if (createDirectory) {
            file.getParentFile().mkdirs();
        }
        return file;
    }

    /**
     * The owner may always read and write; MODE_WORLD_READABLE and MODE_WORLD_WRITEABLE open the
     * file to every user. extraPermissions is not applied: java.io.File has no group bits.
     */
    public static void setFilePermissionsFromMode(Context context, String path, int mode,
            int extraPermissions) {
        File file = new File(path);
        file.setReadable(true, (mode & Context.MODE_WORLD_READABLE) == 0);
        file.setWritable(true, (mode & Context.MODE_WORLD_WRITEABLE) == 0);
    }

    /** The app's data folder, which holds databases, files, shared_prefs and lib. */
    public static File getDataDirFile(Context context) {
        return new File(context.getApplicationInfo().dataDir);
    }

    /** Inserts rows into one table of an open database. */
    public static class InsertHelper {
        private final SQLiteDatabase db;
        private final String table;

        public InsertHelper(SQLiteDatabase db, String table) {
            this.db = db;
            this.table = table;
        }

        /** The new row's id, or -1 when the insert failed. */
        public long insert(ContentValues values) {
            return db.insert(table, null, values);
        }
    }
}
