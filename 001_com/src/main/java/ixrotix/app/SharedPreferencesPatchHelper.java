/*
 * Returns SharedPreferences for an arbitrary object. A Context gets a new SecureSharedPreferences,
 * built with that context's AccountStatus and the given name and mode. Any other object has its
 * own public getSharedPreferences(String, int) called by reflection. Every Context call builds a
 * new instance.
 */
package ixrotix.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import ixrotix.data.AccountStatus;

import java.lang.reflect.InvocationTargetException;

public class SharedPreferencesPatchHelper {

    private static SharedPreferences createSharedPreferences(Context context, String name, int mode) {
        return new SecureSharedPreferences(context, name, AccountStatus.get(context), mode);
    }

    public static SharedPreferences getSharedPreferences(Object object, String name, int mode) {
        Log.d("SharedPreferencesPatchHelper", "getSharedPreferencesFromContext");
        SharedPreferences re;
        if (object instanceof Context) {
            re = createSharedPreferences((Context) object, name, mode);
        } else {
            // Not a Context: call its own getSharedPreferences(String, int) reflectively
            try {
                // getMethod finds only public methods, inherited ones included. A result that is
                // not SharedPreferences fails the cast with ClassCastException, which none of the
                // catches below handle.
                return (SharedPreferences) object.getClass().getMethod("getSharedPreferences", String.class, int.class)
                        .invoke(object, name, mode);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
            // The reflection failures caught above are printed and then reported as an
            // IllegalStateException. A null object throws at getClass instead.
            throw new IllegalStateException("getSharedPreferences failed for " + object.getClass().getName());
        }

        return re;
    }
}
