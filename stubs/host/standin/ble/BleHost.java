/*
 * Stand-in for the phone around the app, Bluetooth side: a BLE-capable phone with Bluetooth on,
 * whose user has allowed the Bluetooth permissions and may switch Bluetooth off and on, and whose
 * system starts the services the app asks for (Robolectric only records startService /
 * startForegroundService).
 */
package standin.ble;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;

public class BleHost {
    private static final Map<String, ServiceController<? extends Service>> running = new HashMap<>();
    private static Application runningIn;
    private static int startId;

    /** Bluetooth LE present and on, Bluetooth (and, below API 31, location) permissions allowed. */
    public static void powerOn() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /** The user switches Bluetooth on or off: the adapter changes state and says so to the apps. */
    public static void switchBluetooth(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        int previous = adapter.getState();
        shadowOf(adapter).setEnabled(on);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, adapter.getState()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Does what the system does with the services the app asked to start since the last call: a
     * service that stopped itself is destroyed, a new one is created, and each start request
     * reaches onStartCommand.
     */
    @SuppressWarnings("unchecked")
    public static void startRequestedServices() {
        if (runningIn != RuntimeEnvironment.getApplication()) {
            // a new test run: the services of the last one went with its application
            running.clear();
            runningIn = RuntimeEnvironment.getApplication();
        }
        ShadowApplication app = shadowOf(runningIn);
        for (Iterator<ServiceController<? extends Service>> it = running.values().iterator(); it.hasNext(); ) {
            ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                controller.destroy();
                it.remove();
            }
        }
        Intent intent;
        while ((intent = app.getNextStartedService()) != null) {
            String className = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = running.get(className);
            if (controller == null) {
                try {
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(className);
                    controller = Robolectric.buildService(type, intent).create();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("no such service: " + className, e);
                }
                running.put(className, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
        }
    }
}
