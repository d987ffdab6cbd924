/*
 * On corruption, looks up ixrotix.util.Utils by reflection and calls its static
 * sendCorruptionLogAndWipe. It passes the shared SQLite context, a fixed message, the value 1 and
 * the corruption type given at construction.
 */
package ixrotix.util;

import android.content.Context;

import ixrotix.database.DatabaseErrorHandler;
import ixrotix.database.sqlite.SQLiteOpenHelper;

public class CorruptionHandler implements DatabaseErrorHandler {
    private int corruptionType;
    public CorruptionHandler(int corruptionType){
        this.corruptionType = corruptionType;
    }

    @Override
    public void onCorruption(String dbName) {
        try{
            // A missing class or method, or a failure inside the call, is printed rather than
            // thrown to the database code.
            Class<?> clazz =
                Class.forName("ixrotix.util.Utils");
            clazz.getMethod("sendCorruptionLogAndWipe",
                            Context.class, String.class, int.class, int.class)
            .invoke(clazz, SQLiteOpenHelper.sContext, "backup db is corrupted", 1, corruptionType);
        } catch(Exception e) {
            e.printStackTrace();
        }


    }
}
