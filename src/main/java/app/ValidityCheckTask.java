/*
 * Plays a list of progress values to the connected BLE device as vibration levels on one
 * background thread, one value every 150 ms, and stops vibration at the end. check decodes the
 * values from the path with FloatListCodec and queues a run. Calling check with the same path
 * while a run is active cancels it instead, so it acts as a toggle. stop cancels and shuts down
 * the executor. running and cancelled are accessed under the object's lock because both threads
 * use them.
 */
package app;

import android.os.SystemClock;

import com.belnofen.tais.R;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.ble.BleHelper;
import util.Dimens;
import util.ToastUtil;

public class ValidityCheckTask implements Runnable {
    private boolean running;
    private boolean cancelled;
    private ArrayList<Float> progressValues;
    private ExecutorService executor;
    private String currentPath;

    private boolean getCancelled() {
        synchronized (this) {
            return cancelled;
        }
    }

    private boolean getRunning() {
        synchronized (this) {
            return running;
        }
    }

    private void setCancelled(boolean cancelled1) {
        synchronized (this) {
            cancelled = cancelled1;
        }
    }

    private void setRunning(boolean isRunning) {
        synchronized (this) {
            running = isRunning;
        }
    }

    public void stop() {
        setCancelled(true);
        BleHelper.stopVibrate();
        // A queued run is dropped, the running one stops at the flag; the executor is dropped,
        // so the next check creates a new one.
        if (executor != null) executor.shutdownNow();
        executor = null;
    }

    public void check(String path) {
        if (getRunning()) {
            setCancelled(true);
            // Same path while running: the flag set above ends the current run and nothing new is
            // queued. A different path cancels the current run and queues the new one behind it on
            // the single thread.
            if (path.equals(currentPath)) {
                currentPath = null;
                return;
            }
        }
        currentPath = path;
        progressValues = FloatListCodec.decode(path);
        if (executor == null) executor = Executors.newSingleThreadExecutor();
        executor.execute(this);
    }

    @Override
    public void run() {
        setRunning(true);
        // A flag left by stop() or by a check that came as the last run ended is not for this run.
        setCancelled(false);
        int preValue = -1;
        boolean suppo = true;
        for (Float progress : progressValues) {
            if (getCancelled()) {
                cancelled = false;
                setRunning(false);
                BleHelper.stopVibrate();
                return;
            }

            // Progress is multiplied by 10 and truncated, so 0.37 becomes 3. Repeated levels are
            // sent only once, but each value still waits 150 ms.
            int value = (int) (progress * 10);
            if (value != preValue) {
                // A false return ends the loop without updating preValue, and the toast below
                // reports it.
                suppo = BleHelper.sendVibrate(value);
                if (suppo) {
                    preValue = value;
                } else {
                    break;
                }
            }

            SystemClock.sleep(150);
        }
        setRunning(false);
        // 设备未接受振动值时提示
        if (!suppo) {
            ToastUtil.show(Dimens.getString(R.string.do_check_is_valid));
        }
        BleHelper.stopVibrate();
    }

}
