package audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import util.ToastUtil;

/**
 * The microphone: start() records it on a worker thread into the file given (16-bit little-endian
 * mono PCM at 8 kHz, as read) and measures each 100 ms read by its loudness, the root mean square
 * of the samples (0..32767). The LevelListener gets it (on the worker thread) scaled to 0..252, so
 * that full scale is the voice screen's 56 dB (level / 4.5); after play(), the root mean square
 * goes into the given list, which keeps the latest levels and is changed on the main thread, where
 * the views read it. A microphone that cannot be opened or read is reported through
 * PlayerListener.onError.
 */
public class AudioPlayer {

    public interface PlayerListener {
        void onError();
    }

    public interface LevelListener {
        void onLevel(int level);
    }

    private static final int SAMPLE_RATE = 8000;
    private static final int SAMPLES_PER_READ = SAMPLE_RATE / 10;
    private static final int LISTENER_FULL_SCALE = 252;

    private final String outPath;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile PlayerListener playerListener;
    private volatile LevelListener levelListener;
    private volatile ArrayList<Integer> levels;
    private volatile int levelsKept;
    private volatile boolean recording;
    private AudioRecord recorder;
    private Thread worker;

    public AudioPlayer(String outPath) {
        this.outPath = outPath;
    }

    public void setPlayerListener(PlayerListener listener) {
        playerListener = listener;
    }

    /** null stops the reports to a listener. */
    public void setLevelListener(LevelListener listener) {
        levelListener = listener;
    }

    public synchronized void start() {
        if (recording) return;
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLES_PER_READ * 4);
        try {
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED) {
                throw new IllegalStateException("microphone not available");
            }
            recorder.startRecording();
        } catch (RuntimeException e) {
            ToastUtil.log("AudioPlayer start: %s", e);
            release();
            notifyError();
            return;
        }
        recording = true;
        worker = new Thread(this::record, "AudioPlayer");
        worker.start();
    }

    /** From now on the latest `kept` levels (at least one) are also kept in levels. */
    public void play(ArrayList<Integer> levels, int kept) {
        this.levelsKept = Math.max(1, kept);
        this.levels = levels;
    }

    /** Stops recording and closes the microphone; the file keeps what was recorded. */
    public void release() {
        Thread running;
        synchronized (this) {
            recording = false;
            running = worker;
            worker = null;
        }
        if (running != null && running != Thread.currentThread()) {
            try {
                running.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        synchronized (this) {
            if (recorder != null) {
                if (recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) recorder.stop();
                recorder.release();
                recorder = null;
            }
        }
    }

    private void record() {
        short[] samples = new short[SAMPLES_PER_READ];
        byte[] bytes = new byte[SAMPLES_PER_READ * 2];
        try (OutputStream out = new BufferedOutputStream(new FileOutputStream(outPath))) {
            while (recording) {
                int read = recorder.read(samples, 0, samples.length);
                if (read < 0) throw new IOException("microphone read failed: " + read);
                double squares = 0;
                for (int i = 0; i < read; i++) {
                    squares += (double) samples[i] * samples[i];
                    bytes[2 * i] = (byte) samples[i];
                    bytes[2 * i + 1] = (byte) (samples[i] >> 8);
                }
                out.write(bytes, 0, read * 2);
                if (read > 0) report((int) Math.min(Math.sqrt(squares / read), Short.MAX_VALUE));
            }
        } catch (IOException e) {
            ToastUtil.log("AudioPlayer record: %s", e);
            if (recording) {
                recording = false;
                notifyError();
            }
        }
    }

    private void report(final int level) {
        LevelListener listener = levelListener;
        if (listener != null) listener.onLevel(level * LISTENER_FULL_SCALE / Short.MAX_VALUE);
        final ArrayList<Integer> sink = levels;
        if (sink == null) return;
        final int kept = levelsKept;
        mainHandler.post(() -> {
            sink.add(level);
            while (sink.size() > kept) sink.remove(0);
        });
    }

    private void notifyError() {
        PlayerListener listener = playerListener;
        if (listener != null) listener.onError();
    }
}
