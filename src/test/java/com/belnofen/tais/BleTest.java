/*
 * Robolectric tests that drive the app's BLE screens and service against a simulated toy
 * advertised through BleHost, checking the text commands the toy receives. Each test starts with
 * Bluetooth on and a toy named LVS-01. Pairing-screen tests go through scanOnPairingScreen, and
 * command tests through connectToy, which starts the service as the screens do. Rows are read from
 * the RecyclerView after forcing a layout. Asynchronous steps are awaited or flushed by idling the
 * main looper before asserting.
 */
package com.belnofen.tais;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.ParcelUuid;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.belnofen.tais.service.Api18Service;
import com.belnofen.tais.service.BleService;
import com.belnofen.tais.ui.ConnectBleDeviceActivity;
import com.belnofen.tais.ui.tab.PresetWaveActivity;
import com.belnofen.tais.ui.tab.ShakeActivity;
import com.belnofen.tais.view.ImageTextView;
import com.briravio.guoguo.babylib.ui.SetContentActivity;

import java.time.Duration;
import java.util.List;
import java.util.UUID;

import app.UserPreferences;
import app.ble.BleHelper;
import app.ble.BleUuids;
import app.ble.ScanRecordParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSensor;

import standin.ble.BleHost;
import standin.ble.StandInBleDevice;

@RunWith(RobolectricTestRunner.class)
public class BleTest {
    private StandInBleDevice toy;

    /**
     * Runs before every test, so each one gets a powered host and a fresh advertising toy at the
     * same address.
     */
    @Before
    public void powerOn() {
        BleHost.powerOn();
        toy = new StandInBleDevice("LVS-01", "C0:FF:EE:00:00:01").advertise();
    }


    /** The pairing screen with the BLE service up and a scan run (a tap on the GIF). */
    private static ConnectBleDeviceActivity scanOnPairingScreen() {
        ConnectBleDeviceActivity activity = Robolectric.buildActivity(ConnectBleDeviceActivity.class).setup().get();
        // Robolectric only records service starts; this call brings the requested BLE service up
        // before the scan.
        BleHost.startRequestedServices();
        activity.findViewById(R.id.gifIV).performClick();
        // Runs what has been posted to the main looper so far, so scan results are on screen
        // before rows are read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int index) {
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // RecyclerView creates view holders only in a layout pass, which nothing triggers here;
        // without it findViewHolderForAdapterPosition returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 1920);
        // Adapter position 0 is not a device row, so device i sits at position i + 1, and the item
        // counts below include that row.
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(index + 1);
        return holder == null ? null : holder.itemView;
    }

    private static String rowName(Activity activity, int index) {
        return ((TextView) row(activity, index).findViewById(R.id.tvName)).getText().toString();
    }

    private static void touch(View view) {
        // Only a down event at (0, 0) is sent, with no up or click, so this reaches only views
        // that react on touch-down.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    /** The BLE service started as the screens start it, and the toy connected through it. */
    private void connectToy() {
        Context app = RuntimeEnvironment.getApplication();
        ContextCompat.startForegroundService(app, new Intent(app, Api18Service.class));
        BleHost.startRequestedServices();
        BleService.instance.connect(toy.getAddress());
        // Connecting and subscribing finish asynchronously, so commands are sent only after the
        // toy reports a subscription.
        MainLooper.await(toy::isSubscribed);
    }

    @Test
    public void pairingScreenListsConnectsAndDisconnectsTheToy() {
        ConnectBleDeviceActivity activity = scanOnPairingScreen();
        assertEquals("LVS-01", rowName(activity, 0));
        ImageTextView switcher = row(activity, 0).findViewById(R.id.itvSwitcher);

        touch(switcher);
        MainLooper.await(() -> ((ImageTextView) row(activity, 0).findViewById(R.id.itvSwitcher)).isChecked() && toy.isSubscribed());
        // The level goes to the toy as the text command Vibrate:7; and sendVibrate reports true.
        assertTrue(BleHelper.sendVibrate(7));
        assertEquals("Vibrate:7;", toy.lastCommand());

        touch(row(activity, 0).findViewById(R.id.itvSwitcher));
        MainLooper.await(() -> !((ImageTextView) row(activity, 0).findViewById(R.id.itvSwitcher)).isChecked());
        // Both the toy and the service's connected list must agree that the second touch
        // disconnected it.
        assertFalse(toy.isConnected());
        assertTrue(BleService.instance.getConnectedDevices().isEmpty());
    }

    @Test
    public void renameThroughSetContentShowsAndKeepsTheNewName() {
        ConnectBleDeviceActivity activity = scanOnPairingScreen();
        row(activity, 0).findViewById(R.id.tvRename).performClick();
        // Rename opens SetContentActivity for a result instead of editing in place; that screen is
        // then built from the same intent.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(SetContentActivity.class.getName(), request.intent.getComponent().getClassName());

        SetContentActivity setContent = Robolectric.buildActivity(SetContentActivity.class, request.intent).setup().get();
        ((EditText) setContent.findViewById(R.id.etContent)).setText("Blue toy");
        setContent.findViewById(R.id.toolbarRight).performClick();
        // Results are not routed between separately built activities, so the result code and
        // intent are handed back by hand.
        shadowOf(activity).receiveResult(request.intent, shadowOf(setContent).getResultCode(), shadowOf(setContent).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Blue toy", rowName(activity, 0));
        // The name is also stored by MAC address; the null default makes a missing entry fail.
        assertEquals("Blue toy", UserPreferences.getDeviceMacName(toy.getAddress(), null));
    }

    @Test
    public void shakingSendsAVibrateLevelAndLeavingSendsZero() {
        connectToy();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The shadow sensor manager has no accelerometer until one is added, and it is added
        // before setup so the shake screen finds it.
        shadowOf(sensors).addSensor(accelerometer);
        ActivityController<ShakeActivity> shake = Robolectric.buildActivity(ShakeActivity.class).setup();

        // 20 m/s² with the bar at 3: level 6 of 12, sent as 6/12 of (29 - 9.6)
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0, 0, 20}).setTimestamp(1).build());
        // 6/12 of 19.4 is 9.7, yet 9 is expected, so the sent value is cut to a whole number.
        assertEquals("Vibrate:9;", toy.lastCommand());
        assertEquals("6", ((TextView) shake.get().findViewById(R.id.tvSensitive)).getText().toString());

        // The check runs after destroy, so any of these lifecycle steps may send the stop.
        shake.pause().stop().destroy();
        assertEquals("Vibrate:0;", toy.lastCommand());
    }

    @Test
    public void tappingAPresetSendsItAndTappingItAgainStops() {
        connectToy();
        PresetWaveActivity presets = Robolectric.buildActivity(PresetWaveActivity.class).setup().get();
        row(presets, 2).performClick();
        // Row index 2 sends preset number 3, one more than its index.
        assertEquals("Preset:3;", toy.lastCommand());
        row(presets, 2).performClick();
        // A second tap on the running preset sends a zero vibrate instead of repeating the preset.
        assertEquals("Vibrate:0;", toy.lastCommand());
    }

    @Test
    public void advertReadsAsTheServiceUuidAndShortUuidsAsBaseUuids() {
        List<ParcelUuid> uuids = ScanRecordParser.parseServiceUuids(toy.advertisingData());
        assertEquals(1, uuids.size());
        assertEquals(BleUuids.serviceUuid, uuids.get(0));
        // 16-bit 0x180D and 32-bit 0x0000FE59, little-endian
        List<ParcelUuid> shortUuids = ScanRecordParser.parseServiceUuids(
                new byte[]{3, 0x03, 0x0D, 0x18, 5, 0x05, 0x59, (byte) 0xFE, 0, 0});
        // Short UUIDs expand into the Bluetooth base UUID in record order.
        assertEquals(ParcelUuid.fromString("0000180d-0000-1000-8000-00805f9b34fb"), shortUuids.get(0));
        assertEquals(ParcelUuid.fromString("0000fe59-0000-1000-8000-00805f9b34fb"), shortUuids.get(1));
        // A record with no service UUID field gives null, not an empty list.
        assertNull(ScanRecordParser.parseServiceUuids(new byte[]{2, 0x01, 0x06}));
    }

    @Test
    public void onlyToysWithTheServiceAndAToyNameAreListed() {
        new StandInBleDevice("LVS-heart", "C0:FF:EE:00:00:02",
                UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb")).advertise();
        new StandInBleDevice("Speaker", "C0:FF:EE:00:00:03").advertise();
        ConnectBleDeviceActivity activity = scanOnPairingScreen();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // The count is the non-device row plus LVS-01: LVS-heart advertises another service UUID
        // and Speaker lacks the toy name.
        assertEquals(1 + 1, list.getAdapter().getItemCount());
        assertEquals("LVS-01", rowName(activity, 0));
    }

    @Test
    public void bluetoothOffClearsTheListAndStopsTheServiceAndOnStartsItAgain() {
        ConnectBleDeviceActivity activity = scanOnPairingScreen();
        BleHost.switchBluetooth(false);
        assertTrue(BleHelper.isServiceStopped());
        // Only the non-device row remains after Bluetooth goes off.
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());

        BleHost.switchBluetooth(true);
        // After power returns, the service start is requested again and has to be run by hand here
        // too.
        BleHost.startRequestedServices();
        assertFalse(BleHelper.isServiceStopped());
    }

    @Test
    public void aScanEndsAfterItsPeriodEvenWhenAConnectionStartsMeanwhile() {
        scanOnPairingScreen();
        assertTrue(BleService.instance.scanning);
        BleService.instance.connect(toy.getAddress());
        MainLooper.await(toy::isSubscribed);
        // Ten seconds of simulated time must end the scan even though a connection began during
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(BleService.instance.scanning);
    }
}
