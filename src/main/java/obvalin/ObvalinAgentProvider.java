/*
 * Captures the application context when the platform creates this content provider and keeps it in
 * a package-visible static field; every data operation is a no-op that returns zero or null.
 */
package obvalin;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class ObvalinAgentProvider extends ContentProvider {

    @SuppressLint("StaticFieldLeak")
    static Context appContext;

    @Override
    public boolean onCreate() {
        appContext = this.getContext();
        return true;
    }


    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {return 0;}

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

}
