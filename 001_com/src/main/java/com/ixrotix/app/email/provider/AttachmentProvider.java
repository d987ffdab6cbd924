package com.ixrotix.app.email.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * Serves downloaded attachment files: content://com.ixrotix.app.email.attachmentprovider/
 * <accountId>/<attachmentId>/RAW for the data and .../THUMBNAIL/<width>/<height> for a scaled
 * image. The files live in the database directory, under <accountId>.db_att/<attachmentId>.
 */
public class AttachmentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.ixrotix.app.email.attachmentprovider";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    private static final String FORMAT_RAW = "RAW";
    private static final String FORMAT_THUMBNAIL = "THUMBNAIL";
    private static final String DEFAULT_MIME_TYPE = "application/octet-stream";

    public static Uri getAttachmentUri(long accountId, long attachmentId) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(accountId))
                .appendPath(Long.toString(attachmentId)).appendPath(FORMAT_RAW).build();
    }

    public static Uri getThumbnailUri(long accountId, long attachmentId, int width, int height) {
        return CONTENT_URI.buildUpon().appendPath(Long.toString(accountId)).appendPath(Long.toString(attachmentId))
                .appendPath(FORMAT_THUMBNAIL).appendPath(Integer.toString(width))
                .appendPath(Integer.toString(height)).build();
    }

    public static File getAttachmentDirectory(Context context, long accountId) {
        return context.getDatabasePath(accountId + ".db_att");
    }

    public static File getAttachmentFilename(Context context, long accountId, long attachmentId) {
        return new File(getAttachmentDirectory(context, accountId), Long.toString(attachmentId));
    }

    /** The given type unless it is missing or generic; then the one the file extension names. */
    public static String inferMimeType(String fileName, String mimeType) {
        if (!TextUtils.isEmpty(mimeType) && !DEFAULT_MIME_TYPE.equalsIgnoreCase(mimeType)) {
            return mimeType.toLowerCase();
        }
        if (fileName != null) {
            int dot = fileName.lastIndexOf('.');
            if (dot >= 0) {
                String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileName.substring(dot + 1).toLowerCase());
                if (type != null) {
                    return type;
                }
            }
        }
        return DEFAULT_MIME_TYPE;
    }

    /** The content URI recorded on the attachment row, or the given URI when it has none. */
    public static Uri resolveAttachmentUri(ContentResolver resolver, Uri uri) {
        Cursor c = resolver.query(uri, new String[]{"contentUri"}, null, null, null);
        if (c != null) {
            try {
                if (c.moveToFirst() && c.getString(0) != null) {
                    return Uri.parse(c.getString(0));
                }
            } finally {
                c.close();
            }
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private Attachment loadAttachment(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return Attachment.load(getContext(), Long.parseLong(segments.get(1)));
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 2 && FORMAT_THUMBNAIL.equals(segments.get(2))) {
            return "image/png";
        }
        Attachment attachment = loadAttachment(uri);
        return attachment == null ? null : inferMimeType(attachment.fileName, attachment.mimeType);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (projection == null) {
            projection = new String[]{"_id", "_display_name", "_size", "contentUri"};
        }
        Attachment attachment = loadAttachment(uri);
        MatrixCursor c = new MatrixCursor(projection);
        if (attachment == null) {
            return c;
        }
        Object[] row = new Object[projection.length];
        for (int i = 0; i < projection.length; i++) {
            String column = projection[i];
            if ("_id".equals(column)) {
                row[i] = attachment.id;
            } else if ("_display_name".equals(column)) {
                row[i] = attachment.fileName;
            } else if ("_size".equals(column)) {
                row[i] = attachment.size;
            } else if ("contentUri".equals(column)) {
                row[i] = attachment.contentUri;
            }
        }
        c.addRow(row);
        return c;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        long accountId = Long.parseLong(segments.get(0));
        long attachmentId = Long.parseLong(segments.get(1));
        File file = getAttachmentFilename(getContext(), accountId, attachmentId);
        if (segments.size() > 4 && FORMAT_THUMBNAIL.equals(segments.get(2))) {
            file = createThumbnail(file, Integer.parseInt(segments.get(3)), Integer.parseInt(segments.get(4)));
        }
        if (!file.exists()) {
            throw new FileNotFoundException(uri.toString());
        }
        try {
            ParcelFileDescriptor[] pipe = ParcelFileDescriptor.createPipe();
            new AttachmentWriterThread(this, new FileInputStream(file),
                    new FileOutputStream(pipe[1].getFileDescriptor()), pipe).start();
            return pipe[0];
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
    }

    private File createThumbnail(File source, int width, int height) throws FileNotFoundException {
        File thumb = new File(getContext().getCacheDir(), "thmb_" + source.getParentFile().getName() + "_" + source.getName());
        Bitmap bitmap = BitmapFactory.decodeFile(source.getPath());
        if (bitmap == null) {
            throw new FileNotFoundException(source.getPath());
        }
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        try {
            FileOutputStream out = new FileOutputStream(thumb);
            try {
                scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new FileNotFoundException(e.toString());
        }
        return thumb;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    /** Deletes the downloaded file. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        List<String> segments = uri.getPathSegments();
        File file = getAttachmentFilename(getContext(), Long.parseLong(segments.get(0)), Long.parseLong(segments.get(1)));
        return file.delete() ? 1 : 0;
    }
}
