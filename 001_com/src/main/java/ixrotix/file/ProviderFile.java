/*
 * Presents a path served by a content provider as a java.io.File, so callers can use File methods
 * while the questions go to the provider instead of the local file system. Paths are normalized
 * and must be absolute, and toContentUri turns the path into a content URI under
 * SdkServiceContract.sdkServiceUri. Each provider call queries that URI with a ServiceCommand name
 * in the sort-order argument, then reads column 0 of the first row as the reply. All instances
 * share one static Context set through setContext, which must be called before any provider-backed
 * method. Several File operations return fixed values or throw IllegalArgumentException without
 * touching the provider.
 */
package ixrotix.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

import ixrotix.data.SdkServiceContract;
import ixrotix.data.ServiceCommand;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;

import org.json.JSONArray;

public class ProviderFile extends java.io.File {

    public static final char SEPARATOR_CHAR = '/';
    public static final char PATH_DELIMITER_CHAR = ':';
    public static final String SEPARATOR = String.valueOf(SEPARATOR_CHAR);
    public static final String PATH_DELIMITER = String.valueOf(PATH_DELIMITER_CHAR);
    private String path;
    private String absolutePath;
    /**
     * Static and weak: one Context serves every instance and both stream classes. Once it is
     * collected, get() returns null and the next provider call throws NullPointerException.
     */
    private static WeakReference contextRef = null;

    /**
     * These four overrides return ProviderFile instances so navigation stays on the provider;
     * getCanonicalFile always throws through canonicalProviderFile.
     */
    @Override
    public File getAbsoluteFile() {
        return absoluteProviderFile();
    }
    @Override
    public File getCanonicalFile() {
        return canonicalProviderFile();
    }
    @Override
    public File getParentFile() {
        return parentProviderFile();
    }
    @Override
    public File[] listFiles() {
        return listProviderFiles();
    }

    //constructor
    public ProviderFile(String path)
    {
        // The base File is fixed at root and the real path is kept in this class's own fields, so
        // inherited methods that read the base class's path see "/".
        super("/");
        setPath(path);
    }

    //private set path value
    private void setPath(String pathname) {
        // Normalizing first means "//a/b/" is accepted as "/a/b"; a relative or empty name throws
        // IllegalArgumentException.
        String name = normalizePath(pathname);

        boolean isAbsolute = name.length() > 0 && name.charAt(0) == SEPARATOR_CHAR;
        if ( isAbsolute == false )
        {
            throw new IllegalArgumentException("support absolute path only");
        }

        this.absolutePath = name;
        // Both fields are set only here and hold the same normalized string, so getPath and
        // getAbsolutePath always agree.
        this.path = name;
    }

    // Collapses repeated separators and drops a trailing one
    private String normalizePath(String name)
    {
        // Compacts a copy of the characters in place: the write index never passes the read index,
        // so no unread character is overwritten. Example: "//a//b/" becomes "/a/b/" in the loop,
        // then the trailing slash is dropped to give "/a/b"; "/" stays "/" because newSize is 1.
        char[] path = name.toCharArray();
        char sl = SEPARATOR_CHAR;

        int newSize = 0;
        int off = 0;
        int count = path.length;
        boolean omitSlash = false;
        int inode = 0;
        int start = off;

        for (int i = off; i < count; i++) {
            char c = path[i];

            if (c == sl) {
                if (!omitSlash) {
                    path[inode + newSize++] = sl;
                    omitSlash = true;
                }
            } else {
                omitSlash = false;
                path[inode + newSize++] = c;
            }
        }

        if (omitSlash && newSize > 1) {
            newSize--;
        }

        // Nothing was removed, so the original string is returned as is.
        if (newSize == count) {
            return name;
        }

        return new String(path, start, newSize);
    }

    //overrided methods
    @Override
    public boolean canExecute() { return isFileOrDirectory(); }
    @Override
    public boolean canRead() { return isFileOrDirectory(); }
    @Override
    public boolean canWrite() { return isFileOrDirectory(); }

    /**
     * Access checks reduce to whether the provider reports a file or a directory; no permission is
     * asked for, and a missing path or a failed query (3) gives false.
     */
    private boolean isFileOrDirectory() {
        int type = queryFileType();

        if ( type == 1 || type == 2 )
            return true;
        else
            return false;
    }

    // 0: missing, 1: file, 2: directory; 3 when the query fails
    private int queryFileType()
    {
        // Throws NullPointerException if setContext has not been called or the Context was
        // collected.
        ContentResolver contentResolver = ((Context) contextRef.get()).getContentResolver();

        String returnString = null;
        Cursor c = null;
        try {
            // Projection, selection and arguments stay null, so the URI and the command name in
            // the sortOrder slot are all the provider receives.
            c = contentResolver.query(toContentUri(), null, null, null, ServiceCommand.FILE_GETTYPE.name());
            if (c != null) {
                if (c.moveToFirst()) {
                    returnString = c.getString(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception from the query is reported as 3 instead of being thrown.
            return 3;

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // The provider must answer with a decimal integer. No reply counts as a failed query.
        if (returnString == null) {
            return 3;
        }
        // Parsing sits outside the try, so a non-numeric reply throws NumberFormatException to the
        // caller.
        return Integer.parseInt(returnString);
    }
    @Override
    public boolean delete() {
        boolean retValue = false;

        ContentResolver contentResolver = ((Context) contextRef.get()).getContentResolver();

        String returnString = null;
        Cursor c = null;
        try {
            c = contentResolver.query(toContentUri(), null, null, null, ServiceCommand.FILE_DELETE.name());
            if (c != null) {
                if (c.moveToFirst()) {
                    returnString = c.getString(0);
                }
            }
            // parseBoolean gives true only for a reply equal to "true" ignoring case; no row or a
            // null reply yields false.
            retValue = Boolean.parseBoolean(returnString);

        } catch (Exception e) {
            // Failures are logged and the method returns false.
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retValue;
    }

    @Override
    public void deleteOnExit() { throw new IllegalArgumentException("deleteOnExit not supported"); }
    @Override
    public boolean equals(Object obj) {
        // Equality uses only the normalized path, matching hashCode, so "/a//b" and "/a/b" are
        // equal; a plain File with the same path is not.
        if ((obj instanceof ProviderFile) == false) {
            return false;
        }

        String otherPath = ((ProviderFile) obj).getPath();
        return path.equals(otherPath);
    }

    @Override
    public boolean exists() {
        // Only a reply of 0 counts as missing, so a failed query (3) makes this return true.
        return (queryFileType() != 0) ? true : false;
    }
    @Override
    public String getAbsolutePath() {
        return absolutePath;
    }
    public ProviderFile absoluteProviderFile() {
        return new ProviderFile(getAbsolutePath());
    }
    @Override
    public String getCanonicalPath() { throw new IllegalArgumentException("getCanonicalPath not supported"); }
    public ProviderFile canonicalProviderFile() { throw new IllegalArgumentException("getCanonicalFile not supported"); }
    @Override
    public String getName() {

        // Example: "/a/b" gives "b"; the root "/" gives an empty name.
        int separatorIndex = path.lastIndexOf(SEPARATOR);
        String name;
        if (separatorIndex < 0) {
            name = path;
        } else {
            name = path.substring(separatorIndex + 1, path.length());
        }

        return name;
    }
    @Override
    public String getParent() {

        int length = path.length();
        int firstInPath = 0;

        if (SEPARATOR_CHAR == '\\' && length > 2 && path.charAt(1) == ':') {
            firstInPath = 2;
        }

        // Traces: in "/a/b" the last separator is at 2, not the first one, so the result is "/a".
        // In "/a" the only separator is at 0, so "/" is kept. "/" ends with a separator and gives
        // null, the one null case for a normalized path.
        int index = path.lastIndexOf(SEPARATOR_CHAR);
        if (index == -1 && firstInPath > 0) {
            index = 2;
        }

        if (index == -1 || path.charAt(length - 1) == SEPARATOR_CHAR) {
            return null;
        }

        if (path.indexOf(SEPARATOR_CHAR) == index
                && path.charAt(firstInPath) == SEPARATOR_CHAR) {
            return path.substring(0, index + 1);
        }
        return path.substring(0, index);
    }

    public ProviderFile parentProviderFile() {
        String ret = getParent();
        // Root yields null, so walking up the parents stops there.
        return (ret == null) ? null : new ProviderFile(ret);
    }
    @Override
    public String getPath() {
        return path;
    }
    @Override
    public int hashCode() {
        // The XOR with a constant keeps the hash consistent with equals, since both depend only on
        // path.
        return getPath().hashCode() ^ 1234321;
    }

    @Override
    public boolean isAbsolute() {
        boolean retValue = (path.length() > 0 && path.charAt(0) == SEPARATOR_CHAR) ? true : false;
        return retValue;
    }
    @Override
    public boolean isDirectory() {
        // Each call makes its own provider query, so isFile followed by isDirectory queries twice.
        return path.isEmpty() ? false : ( queryFileType() == 2 ) ? true : false;
    }

    @Override
    public boolean isFile() {
        return path.isEmpty() ? false : ( queryFileType() == 1 ) ? true : false;
    }

    @Override
    public boolean isHidden() {
        boolean retValue = false;
        if (path.isEmpty() == false) {
            String name = getName();
            // Hidden means the last segment starts with a dot, judged from the path alone without
            // a provider call.
            retValue = name.startsWith(".") ? true : false;
        }
        return retValue;
    }
    @Override
    public long lastModified() {
        if (path.isEmpty()) {
        }
        // Always 0; the provider is not asked for a timestamp.
        return 0;
    }
    @Override
    public boolean setLastModified(long time) {
        boolean retValue = false;

        // Only validates time: negative values throw, and any other value returns true with
        // nothing stored.
        if (path.isEmpty()) {
        } else if (time < 0) {
            throw new IllegalArgumentException("time < 0");
        } else {
            retValue = true;
        }
        return retValue;
    }
    /**
     * The permission setters all report false without contacting the provider.
     */
    @Override
    public boolean setReadOnly() { return false; }
    @Override
    public boolean setExecutable(boolean executable, boolean onlyOwnerClass) { return false; }
    @Override
    public boolean setExecutable(boolean executable) { return false; }
    @Override
    public boolean setReadable(boolean isReadable, boolean ownerOnly) { return false; }
    @Override
    public boolean setReadable(boolean readable) { return false; }
    @Override
    public boolean setWritable(boolean isWritable, boolean ownerOnly) { return false; }
    @Override
    public boolean setWritable(boolean writable) { return false; }
    @Override
    public long length() {
        ContentResolver contentResolver = ((Context) contextRef.get()).getContentResolver();
        String returnString = null;
        Cursor c = null;
        try {
            c = contentResolver.query(toContentUri(), null, null, null, ServiceCommand.FILE_GETLENGTH.name());
            if (c != null) {
                if (c.moveToFirst()) {
                    returnString = c.getString(0);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return 0L;

        } finally {
            if (c != null) {
                c.close();
            }
        }

        // The length reply is parsed as a long. No reply gives 0.
        if (returnString == null) {
            return 0L;
        }
        // As in queryFileType, a non-numeric reply throws NumberFormatException from outside the
        // try.
        return Long.parseLong(returnString);
    }
    @Override
    public String[] list() {
        String[] retValue = null;
        if (path.isEmpty() == false) {
            ContentResolver contentResolver = ((Context) contextRef.get()).getContentResolver();
            Cursor c = null;
            String returnString = null;
            try {
                // The reply in column 0 is parsed below as a JSON array of name strings.
                c = contentResolver.query(toContentUri(), null, null, null, ServiceCommand.FILE_GETDIRLIST.name());
                if (c != null) {
                    if (c.moveToFirst()) {
                        returnString = c.getString(0);
                    }
                }

                retValue = null;

                // A missing or malformed reply fails here and leaves retValue null, while a
                // failing query reaches the outer catch and gives an empty array; callers must
                // handle both.
                try {
                    JSONArray jsonArray = new JSONArray(returnString);

                    int length = jsonArray.length();
                    retValue = new String[length];
                    for (int i = 0; i < length; i++) {
                        retValue[i] = jsonArray.getString(i);
                    }
                } catch (Exception e) {

                }

            } catch (Exception e) {
                e.printStackTrace();
                retValue = new String[0];

            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }

        return retValue;
    }

    public ProviderFile[] listProviderFiles() {
        return toProviderFiles(list());
    }

    /**
     * Each name goes straight to the constructor, so entries must be absolute paths or this throws
     * IllegalArgumentException; a null listing stays null.
     */
    private ProviderFile[] toProviderFiles(String[] filenames) {
        if (filenames == null) {
            return null;
        }

        ProviderFile[] array = new ProviderFile[filenames.length];
        for (int i = 0, length = filenames.length; i < length; i++) {
            array[i] = new ProviderFile(filenames[i]);
        }
        return array;
    }
    @Override
    public boolean mkdir() {
        boolean retValue = false;

        ContentResolver contentResolver = ((Context) contextRef.get()).getContentResolver();

        String returnString = null;
        Cursor c = null;
        try {
            c = contentResolver.query(toContentUri(), null, null, null, ServiceCommand.FILE_MKDIR.name());
            if (c != null) {
                if (c.moveToFirst()) {
                    returnString = c.getString(0);
                }
            }
            retValue = Boolean.parseBoolean(returnString);

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (c != null) {
                c.close();
            }
        }

        return retValue;

    }
    @Override
    public boolean mkdirs() {
        boolean retValue = false;

        // An existing path returns false at once, and so does a failed type query, which exists()
        // counts as existing.
        if (exists())
            return false;

        // Tries the leaf first and recurses only when that fails. For "/a/b/c" with nothing
        // present, the calls unwind by creating "/a", then "/a/b", then "/a/b/c".
        if (mkdir()) {
            retValue = true;
        } else {
            String parent = getParent();
            if (parent != null && new ProviderFile(parent).mkdirs()) {
                if (mkdir()) {
                    retValue = true;
                }
            }
        }
        return retValue;
    }
    @Override
    public boolean createNewFile() throws IOException {
        // No provider command is sent; any non-empty path returns true.
        if (path.isEmpty()) {
            throw new IOException("No such file or directory");
        }

        return true;
    }

    //instance methods
    @Override
    public String toString() {
        return path;
    }
    @Override
    public URI toURI() { throw new IllegalArgumentException("toURI not supported"); }
    @Override
    public URL toURL() { throw new IllegalArgumentException("toURI not supported"); }
    @Override
    public long getTotalSpace() {
        long retValue = 0L;

        // The space figures come from the device's primary external storage directory, not from
        // this path, and are 0 when its canonical path cannot be resolved.
        String externalPath = externalStoragePath();
        if ( externalPath != null )
        {
            File storageDir = new File(externalPath);
            retValue = storageDir.getTotalSpace();
        }

        return retValue;
    }
    @Override
    public long getUsableSpace() {
        long retValue = 0L;

        String externalPath = externalStoragePath();
        if ( externalPath != null )
        {
            File storageDir = new File(externalPath);
            retValue = storageDir.getUsableSpace();
        }

        return retValue;
    }
    @Override
    public long getFreeSpace() {
        long retValue = 0L;

        String externalPath = externalStoragePath();
        if ( externalPath != null )
        {
            File storageDir = new File(externalPath);
            retValue = storageDir.getFreeSpace();
        }

        return retValue;
    }

    private String externalStoragePath() {
        String retValue = null;
        try {
            retValue = Environment.getExternalStorageDirectory().getCanonicalPath();
        }
        catch ( IOException e ) {
        }

        return retValue;
    }

    public static WeakReference getContext() {
        return contextRef;
    }
    /**
     * Must run before any provider-backed method or stream constructor; each call replaces the
     * reference shared by all instances.
     */
    public static void setContext( Context context ) {
        contextRef = new WeakReference(context);
    }

    //sdk service
    public Uri toContentUri() {
        // Root maps to the service URI with an empty segment appended; other paths drop the
        // leading '/', so "/a/b" is appended as "a/b".
        if ( absolutePath.equals("/") ) {
            return Uri.withAppendedPath(SdkServiceContract.sdkServiceUri, "");
        } else {
            return Uri.withAppendedPath(SdkServiceContract.sdkServiceUri, absolutePath.substring(1));
        }
    }
}
