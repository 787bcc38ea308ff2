/*
 * Streams the bytes of a content Uri into a file named after the document's display name, or after
 * the Uri's last path segment when no name can be read. After copying, the caller can hand back
 * the persistable read grant with release.
 */
package com.tv.casting.samsung.screenmirroring.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a picked document (content Uri) into a local folder under its display name.
 */
public class UriFileCopier {

    private final Context context;

    public UriFileCopier(Context context) {
        this.context = context;
    }

    /**
     * Returns the path of the copy. A failed copy is only logged; the conversion of the missing
     * file then reports failure.
     */
    public String copyToFolder(Uri src, String folderPath) {
        // A file of the same name already in the folder is overwritten.
        File dst = new File(folderPath, displayName(src));
        try (InputStream in = context.getContentResolver().openInputStream(src);
             OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            // Copies in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } catch (IOException e) {
            AppUtils.log("UriFileCopier", String.valueOf(e));
        }
        // The path is returned even after a failed copy, so the file there may be partial, empty
        // or absent.
        return dst.getAbsolutePath();
    }

    /**
     * Gives back the persistable read grant on the document, if one was taken.
     */
    public void release(Uri uri) {
        try {
            context.getContentResolver().releasePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } catch (SecurityException e) {
            AppUtils.log("UriFileCopier", String.valueOf(e));
        }
    }

    private String displayName(Uri uri) {
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            // Only the first row is read, and a null name falls through to the path-segment
            // fallback.
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException e) {
            AppUtils.log("UriFileCopier", String.valueOf(e));
        }
        return uri.getLastPathSegment();
    }
}
