/*
 * Stand-in for the phone's MediaStore, audio side: a content provider under the "media" authority
 * that lists the songs MediaHost put on the phone (content://media/external/audio/media and
 * .../media/<id>) with the columns MediaStore gives, sorted by the column named in the sort order.
 */
package standin.media;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"rawtypes", "unchecked"})
public class StandInMediaStore extends ContentProvider {
    private static final String[] COLUMNS = {Media._ID, Media.TITLE, Media.TITLE_KEY, Media.DISPLAY_NAME,
            Media.ARTIST, Media.ALBUM, Media.ALBUM_ID, Media.DURATION, Media.SIZE, Media.MIME_TYPE};

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String songs = Media.EXTERNAL_CONTENT_URI.getPath();
        String path = uri.getPath();
        boolean one = path != null && path.startsWith(songs + "/");
        if (!songs.equals(path) && !one) return null;
        List<Object[]> rows = new ArrayList<>();
        for (Song song : MediaHost.songs()) {
            if (!one || uri.getLastPathSegment().equals(String.valueOf(song.id))) rows.add(row(song));
        }
        if (sortOrder != null) {
            int column = columnIndex(sortOrder.trim().split("\\s+")[0]);
            if (column >= 0) rows.sort(Comparator.comparing(r -> (Comparable) r[column]));
            if (sortOrder.toUpperCase(Locale.ROOT).endsWith(" DESC")) Collections.reverse(rows);
        }
        String[] columns = projection != null ? projection : COLUMNS;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                int column = columnIndex(columns[i]);
                values[i] = column >= 0 ? row[column] : null;
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    private static Object[] row(Song song) {
        return new Object[]{song.id, song.title, song.title.toLowerCase(Locale.ROOT), song.displayName(),
                song.artist, song.album, song.albumId, song.durationMs, song.size(), "audio/mpeg"};
    }

    private static int columnIndex(String name) {
        for (int i = 0; i < COLUMNS.length; i++) {
            if (COLUMNS[i].equals(name)) return i;
        }
        return -1;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("the stand-in MediaStore is read-only");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in MediaStore is read-only");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("the stand-in MediaStore is read-only");
    }
}
