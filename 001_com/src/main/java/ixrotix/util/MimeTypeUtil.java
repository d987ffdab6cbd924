/*
 * Finds MIME types for file names and sorts MIME types into groups, using three static maps filled
 * once at class load. getMimeTypeFromFileName takes a lowercase extension and passes it to
 * getMimeTypeFromExtension2. That method asks the platform MimeTypeMap first, then a small local
 * table, and finally builds "application/<extension>". isImageMimeType and isHtmlMimeType only
 * test whether a type is a key in their map.
 */
package ixrotix.util;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.util.HashMap;

public class MimeTypeUtil {
    /**
     * Only the keys are read, by isImageMimeType. When a MIME type is put more than once, the
     * extension stored for it has no effect on any result.
     */
    private static final HashMap extensionsByMime = new HashMap();
    /**
     * Read only when the platform MimeTypeMap has no entry for an extension, as with "log" or
     * "odp".
     */
    private static final HashMap mimesByExtension = new HashMap();

    static {
        mimesByExtension.put("odp", "application/vnd.oasis.opendocument.presentation");
        mimesByExtension.put("log", "text/plain");

        extensionsByMime.put("image/bmp", "bmp");
        extensionsByMime.put("image/gif", "gif");
        extensionsByMime.put("image/ico", "cur");
        extensionsByMime.put("image/ico", "ico");
        extensionsByMime.put("image/ief", "ief");
        extensionsByMime.put("image/jpeg", "jpeg");
        extensionsByMime.put("image/jpeg", "jpg");
        extensionsByMime.put("image/jpeg", "jpe");
        extensionsByMime.put("image/pcx", "pcx");
        extensionsByMime.put("image/png", "png");
        extensionsByMime.put("image/svg+xml", "svg");
        extensionsByMime.put("image/svg+xml", "svgz");
        extensionsByMime.put("image/tiff", "tiff");
        extensionsByMime.put("image/tiff", "tif");
        extensionsByMime.put("image/vnd.djvu", "djvu");
        extensionsByMime.put("image/vnd.djvu", "djv");
        extensionsByMime.put("image/vnd.wap.wbmp", "wbmp");
        extensionsByMime.put("image/x-cmu-raster", "ras");
        extensionsByMime.put("image/x-coreldraw", "cdr");
        extensionsByMime.put("image/x-coreldrawpattern", "pat");
        extensionsByMime.put("image/x-coreldrawtemplate", "cdt");
        extensionsByMime.put("image/x-corelphotopaint", "cpt");
        extensionsByMime.put("image/x-icon", "ico");
        extensionsByMime.put("image/x-jg", "art");
        extensionsByMime.put("image/x-jng", "jng");
        extensionsByMime.put("image/x-ms-bmp", "bmp");
        extensionsByMime.put("image/x-photoshop", "psd");
        extensionsByMime.put("image/x-portable-anymap", "pnm");
        extensionsByMime.put("image/x-portable-bitmap", "pbm");
        extensionsByMime.put("image/x-portable-graymap", "pgm");
        extensionsByMime.put("image/x-portable-pixmap", "ppm");
        extensionsByMime.put("image/x-rgb", "rgb");
        extensionsByMime.put("image/x-xbitmap", "xbm");
        extensionsByMime.put("image/x-xpixmap", "xpm");
        extensionsByMime.put("image/x-xwindowdump", "xwd");
    }

    /**
     * Its keys are tested by isHtmlMimeType; the value is never read.
     */
    private static final HashMap extraMimeExtensions = new HashMap();
    static {
        extraMimeExtensions.put("text/html", "html");
    }

    public static String getMimeTypeFromFileName(String fileName) {
        String mimeType;
        // TextUtils.isEmpty treats null and "" alike, so both get the application/octet-stream
        // default.
        if (TextUtils.isEmpty(fileName)) {
            EtpLog.info("MimeTypeUtil", "File name is empty. Use default MIME type");
            mimeType = "application/octet-stream";
        }
        else {
            String extension = null;
            int lastDotIndex = fileName.lastIndexOf('.');
            // A dot at index 0 or in the last position yields no extension, so ".profile" and
            // "notes." both get the default. "Report.PDF" yields "pdf".
            if (lastDotIndex > 0 && lastDotIndex < fileName.length() - 1) {
                extension = fileName.substring(lastDotIndex + 1).toLowerCase();
            }
            // A null extension makes getMimeTypeFromExtension2 return application/octet-stream.
            mimeType = getMimeTypeFromExtension2(extension);
        }
        return mimeType;
    }

    public static String getMimeTypeFromExtension2(String extension) {
        if (extension == null) {
            EtpLog.info("MimeTypeUtil", "Extension not found. Use default MIME type");
            return "application/octet-stream";
        }

        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (mimeType == null) {
            if (mimesByExtension.containsKey(extension)) {
                mimeType = (String) mimesByExtension.get(extension);
            } else {
                // Unknown extensions are never rejected: "xyz" with no platform or table entry
                // becomes "application/xyz".
                mimeType = "application/" + extension;
            }
        }

        EtpLog.info("MimeTypeUtil", mimeType);
        return mimeType;
    }

    public static boolean isImageMimeType(String mimeType) {
        return extensionsByMime.containsKey(mimeType);
    }

    public static boolean isHtmlMimeType(String mimeType) {
        return extraMimeExtensions.containsKey(mimeType);
    }
}
