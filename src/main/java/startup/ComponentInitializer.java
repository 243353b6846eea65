package startup;

import android.app.Application;

import java.io.File;

import base.AppContext;
import util.EditTextUtil;

/**
 * Starts what the app needs before its first screen.
 */
public class ComponentInitializer {

    public static void init(Application application) {
        EditTextUtil.track(application);
        new File(AppContext.instance.dataPath, "box").mkdirs();
    }
}
