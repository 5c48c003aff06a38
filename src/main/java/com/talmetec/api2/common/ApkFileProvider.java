/*
 * Serves files from the app's files/apk folder read-only, so an installer in another process can
 * open them. The download helper writes into that folder and builds the URIs with uriOf.
 */
package com.talmetec.api2.common;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/** Lets the package installer read a downloaded APK of files/apk. */
public class ApkFileProvider extends ContentProvider {

    static final String APK_MIME_TYPE = "application/vnd.android.package-archive";

    /**
     * Shared with the download helper so that writer and provider agree on the folder.
     */
    static File apkDir(Context context) {
        return new File(context.getFilesDir(), "apk");
    }

    static Uri uriOf(File apk) {
        // Only the encoded file name goes into the URI; openFile maps it back into apkDir.
        return Uri.parse("content://com.talmetec.sdk.apkfiles/" + Uri.encode(apk.getName()));
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return APK_MIME_TYPE;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // getName of the last segment keeps only the final name, so the opened file always sits
        // directly in apkDir.
        File apk = new File(apkDir(getContext()), new File(uri.getLastPathSegment()).getName());
        return ParcelFileDescriptor.open(apk, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
