/*
 * Stand-in for the system's media store, which Robolectric does not have: a content provider for
 * the "media" authority that keeps its rows in memory, enough for the app to add a ringtone and
 * for RingtoneManager to read its type.
 */
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MediaStoreHost extends ContentProvider {

    public final List<ContentValues> rows = new ArrayList<>();

    public static MediaStoreHost register() {
        return Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        rows.add(values);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int before = rows.size();
        rows.removeIf(row -> row.getAsString(MediaStore.MediaColumns.DATA).equals(selectionArgs[0]));
        return before - rows.size();
    }

    @Override
    public String getType(Uri uri) {
        return rows.get((int) ContentUris.parseId(uri) - 1).getAsString(MediaStore.MediaColumns.MIME_TYPE);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
