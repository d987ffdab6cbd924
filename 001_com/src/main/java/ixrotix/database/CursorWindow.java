package ixrotix.database;

/**
 * The window that DatabasePatchHelper.fillWindow fills; the platform's window, so a cursor's own
 * fillWindow(int, android.database.CursorWindow) accepts it too.
 */
public class CursorWindow extends android.database.CursorWindow {

    public CursorWindow(String name) {
        super(name);
    }
}
