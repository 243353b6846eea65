// The start command's run (README, "Start the app"): the stand-in backend on 127.0.0.1:8866 (the
// app's server_base_url), a stand-in toy advertising, then the app under Robolectric from the
// launcher activity of AndroidManifest.xml. It follows the screens the app opens (the guide is
// swiped on as a user would) and prints each screen's class and the texts it shows.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belnofen.tais.R;
import com.belnofen.tais.view.GuideScrollLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.backend.BackendServer;
import standin.ble.BleHost;
import standin.ble.StandInBleDevice;

@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void start() throws Exception {
        BackendServer server = new BackendServer(System.out);
        System.out.println("[start] backend on http://127.0.0.1:" + server.start(8866) + "/");
        BleHost.powerOn();
        new StandInBleDevice("LVS-01", "C0:FF:EE:00:00:01").advertise();
        System.out.println("[start] stand-in toy LVS-01 advertising");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        try {
            for (int screens = 0; intent != null && screens < 5; screens++) {
                Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
                print(activity);
                GuideScrollLayout guide = activity.findViewById(R.id.whatsNewLayout);
                if (guide != null) {
                    guide.scrollToPage(guide.getChildCount() - 1);
                }
                ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        } finally {
            server.stop();
        }
    }

    private static void print(Activity activity) {
        System.out.println("[start] screen: " + activity.getClass().getName());
        for (String text : texts(activity.getWindow().getDecorView(), new ArrayList<>())) {
            System.out.println("[start]   " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("[start] dialog: " + dialog.getClass().getName());
            for (String text : texts(dialog.getWindow().getDecorView(), new ArrayList<>())) {
                System.out.println("[start]   " + text);
            }
        }
    }

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() != View.VISIBLE) {
            return into;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text.length() > 0) {
                into.add(text.toString());
            } else if (hint != null) {
                into.add("(" + hint + ")");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), into);
            }
        }
        return into;
    }
}
