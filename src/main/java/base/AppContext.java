package base;

import android.app.Application;
import android.content.Context;

import java.io.File;

/**
 * The application base: the global state the screens share (MyApp extends it).
 */
public class AppContext extends Application {

    public static AppContext instance;
    public static Context context;

    /** True while a user is logged in (set false on logout). */
    public boolean loggedIn;
    /** True when the user entered without an account (offline control of the toy). */
    public boolean offlineControl;
    /** Where the app keeps its own data (local waves under dataPath/box). */
    public String dataPath;
    /** Where recordings are written. */
    public String storagePath;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        context = getApplicationContext();
        dataPath = getFilesDir().getAbsolutePath();
        File external = getExternalFilesDir(null);
        storagePath = (external != null ? external : getFilesDir()).getAbsolutePath();
    }
}
