/*
 * Static helpers shared across the app: mm:ss formatting, reading songs and album art from the
 * device's MediaStore, clipping a bitmap to a round shape with a border, and the login and logout
 * lifecycle. onLogin records the account with the download manager and the session store. logout
 * and logoutAndRestart blank the stored profile fields, stop the BLE service and sign out of
 * JMessage. They then relaunch the app's launch activity through restartApp, which can also kill
 * the process. restartApp reads AppContext.instance without a null check, so that instance must be
 * set before it runs.
 */
package app;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Size;

import cn.jpush.im.android.api.JMessageClient;

import com.belnofen.tais.R;
import com.belnofen.tais.entity.MdlSong;
import com.belnofen.tais.ui.MyApp;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;

import base.AppContext;
import app.ble.BleHelper;
import manager.DownloadManager;
import util.Dimens;
import util.EditTextUtil;
import util.SessionStore;
import util.ToastUtil;

public class AppUtils {
    /**
     * Splits whole seconds into minutes and remaining seconds, each padded to two digits, so 125
     * gives "02:05". Minutes are not capped at 59, so 3725 gives "62:05".
     */
    public static String formatTime(long timeSeconds) {
        Formatter formatter = new Formatter();
        formatter.format("%02d:%02d", timeSeconds / 60, timeSeconds % 60);
        return formatter.toString();
    }

    /**
     * Integer division truncates milliseconds to whole seconds before formatting, so 125999 ms
     * shows as "02:05".
     */
    public static String formatTimeMillis(long time) {
        Formatter formatter = new Formatter();
        time /= 1000;
        formatter.format("%02d:%02d", time / 60, time % 60);
        return formatter.toString();
    }

    /**
     * Returns null when the album has no art or the lookup throws, because both I/O exceptions are
     * only logged. On Android Q and later the resolver supplies a thumbnail of about 50dp square;
     * on older releases the full image behind the legacy albumart content URI is decoded.
     */
    public static Bitmap loadAlbumArt(int album_id) {
        Bitmap bitmap = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                int size = Dimens.getDimensionPixelSize(R.dimen.dp_50);
                Uri uri = Uri.withAppendedPath(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, Integer.toString(album_id));
                ContentResolver resolver = MyApp.instance.getContentResolver();
                bitmap = resolver.loadThumbnail(uri, new Size(size, size), null);
            } else {
                ContentResolver res = MyApp.instance.getContentResolver();
                Uri uri = Uri.withAppendedPath(Uri.parse("content://media/external/audio/albumart"), String.valueOf(album_id));
                // openFileDescriptor declares FileNotFoundException, for example when no art file
                // exists for this id; the catch below then turns it into a null result.
                ParcelFileDescriptor pfd = res.openFileDescriptor(uri, "r");
                bitmap = BitmapFactory.decodeFileDescriptor(pfd.getFileDescriptor());
                pfd.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Queries every audio row on external storage, sorted by title key, and builds one MdlSong per
     * row. It returns null if the query gives no cursor. It also returns null, dropping rows
     * already collected, as soon as any row has a null display name. Only files larger than
     * 800,000 bytes reach the returned list.
     */
    public static List<MdlSong> loadLocalSongs() {
        ContentResolver cr = MyApp.instance.getContentResolver();
        String sortOrder = MediaStore.Audio.Media.TITLE_KEY;
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, sortOrder);
        if (cursor == null) return null;
        List<MdlSong> list = new ArrayList<>();
        while (cursor.moveToNext()) {
            MdlSong item = new MdlSong();
            item.name = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME));
            item.singer = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST));
            item.album = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM));
            item.albumId = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM_ID));
            // The row id, not a file path, is appended to the audio content URI, so pathUri is a
            // content URI ending in that id, such as .../audio/media/42.
            String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
            item.pathUri = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
            item.duration = cursor.getInt(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DURATION));
            item.size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.SIZE));
            ToastUtil.show("song:%s", item);
            if (item.name == null) {
                cursor.close();
                return null;
            }

            if (item.size > 1000 * 800) {  // 过滤掉小于0.8M的音频文件
                if (item.name.contains("-")) {
                    // 歌手名 - 歌名，借助 - 符号分隔歌名和歌手名.
                    String[] str = item.name.split("-");
                    // split breaks on every "-", and only the first two pieces are used: "A - B -
                    // C" gives singer "A " and name " B ", keeping the spaces and dropping
                    // everything after the second dash.
                    item.singer = str[0];
                    item.name = str[1];
                }
                list.add(item);
            }
        }

        cursor.close();
        return list;
    }

    /**
     * Produces a square bitmap whose side is the source width, with the source shown through a
     * rounded-rectangle mask and a 2px outline in the primary colour. The corner radius equals the
     * full side, and the canvas scales down radii larger than half the rectangle, so the shape is
     * a circle. Source rows below the width are cropped; a shorter source leaves the lower part
     * transparent.
     */
    public static Bitmap roundBitmap(Bitmap bitmap) {
        float roundPX = bitmap.getWidth();
        float left = 0, top = 0, right = bitmap.getWidth(), bottom = bitmap.getWidth();

        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(),
                Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Canvas canvas = new Canvas(output);

        RectF rectF = new RectF(new Rect((int) left, (int) top, (int) right, (int) bottom));

        // Starting from fully transparent pixels matters because SRC_IN keeps source pixels only
        // where the destination already has alpha.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

        // With SRC_IN, the next draw shows the image only inside the rounded shape painted just
        // before.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, new Rect((int) left, (int) top, (int) right, (int) bottom),
                new Rect((int) left, (int) top, (int) right, (int) bottom), paint);

        // The outline is drawn after the image so that it sits on top of the clipped edge.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Dimens.getColor(R.color.colorPrimary));
        paint.setStrokeWidth(2f);

        canvas.drawRoundRect(rectF, roundPX, roundPX, paint);

        paint.setStyle(Paint.Style.FILL);
        return output;
    }

    /**
     * Calls the empty init hook first, then hands the same account to the download manager and the
     * session store.
     */
    public static void onLogin(String account) {
        init();
        DownloadManager.getInstance().setUser(account);
        SessionStore.setUser(account);
    }


    /** Ends the session (the token too, so the login screen asks again) and goes back to the start. */
    public static void logout(Activity context) {
        UserPreferences.clearAll();
        BleHelper.stopService();
        EditTextUtil.hideSoftInput(context);
        JMessageClient.logout();
        SessionStore.setUser("");

        // The relaunch happens only when AppContext.instance exists; otherwise the method returns
        // once state is cleared and the user is signed out.
        if (AppContext.instance != null) {
            AppContext.instance.loggedIn = false;
            restartApp(false);
        }
    }

    /**
     * Relaunches the app's launch intent as a fresh task with existing activities cleared. With
     * killP false the current process stays alive and its static state survives. With true the
     * process is killed right after the activity start is requested. It returns without doing
     * anything if the package has no launch intent.
     */
    public static void restartApp(boolean killP) {
        Intent intent = AppContext.instance.getPackageManager().getLaunchIntentForPackage(AppContext.instance.getPackageName());
        if (intent == null) return;
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        AppContext.instance.startActivity(intent);
        if (!killP) {
            return;
        }

        Process.killProcess(Process.myPid());
        System.exit(0);
    }

    /**
     * Same teardown as logout, except that it neither hides the keyboard nor clears the session
     * store user. It always relaunches and kills the process, so restartApp needs
     * AppContext.instance to be set.
     */
    public static void logoutAndRestart() {
        UserPreferences.clearAll();
        BleHelper.stopService();
        JMessageClient.logout();
        if (AppContext.instance != null) {
            AppContext.instance.loggedIn = false;
        }
        AppUtils.restartApp(true);
    }

    public static void init() {

    }

}
