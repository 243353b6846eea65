/*
 * Stand-in for the phone's audio effects engine behind android.media.audiofx.Visualizer, as a
 * Robolectric shadow (a test names it in @Config(shadows = StandInVisualizer.class)). Robolectric's
 * own shadow answers no capture sizes or rates and captures only when asked; this one reports a
 * phone's ranges (128..1024 samples, up to 20 captures a second) and, while enabled, captures at
 * the rate the app asked for on the main looper: the waveform and FFT of what the MediaPlayer of
 * the visualizer's audio session is playing (MediaHost's song at the player's position), computed
 * from the 8-bit samples as the platform does (fft[0] DC, fft[1] Nyquist, then Re/Im pairs).
 */
package standin.media;

import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

@Implements(Visualizer.class)
public class StandInVisualizer extends ShadowVisualizer {
    private static final int MAX_CAPTURE_RATE = 20000; // mHz

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Runnable capture = this::capture;
    private int audioSession;
    private long periodMs = 1000;
    private boolean capturing;

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return MAX_CAPTURE_RATE;
    }

    @Implementation
    protected int native_setup(Object weakSelf, int audioSession, int[] id, Parcel attributionSource) {
        this.audioSession = audioSession;
        setSource(new VisualizerSource() {
            @Override
            public int getSamplingRate() {
                return Song.SAMPLE_RATE * 1000;
            }

            @Override
            public int getWaveForm(byte[] waveform) {
                byte[] pcm = samples(waveform.length);
                for (int i = 0; i < pcm.length; i++) waveform[i] = (byte) (pcm[i] + 128);
                return Visualizer.SUCCESS;
            }

            @Override
            public int getFft(byte[] fft) {
                fft(samples(fft.length), fft);
                return Visualizer.SUCCESS;
            }
        });
        return Visualizer.SUCCESS;
    }

    @Override
    @Implementation
    protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft) {
        if (rate > 0) periodMs = Math.max(1, 1000000L / Math.min(rate, MAX_CAPTURE_RATE));
        return super.setDataCaptureListener(listener, rate, waveform, fft);
    }

    @Override
    @Implementation
    protected int native_setEnabled(boolean enabled) {
        int result = super.native_setEnabled(enabled);
        capturing = enabled;
        main.removeCallbacks(capture);
        if (enabled) main.postDelayed(capture, periodMs);
        return result;
    }

    @Override
    @Implementation
    protected void native_release() {
        capturing = false;
        main.removeCallbacks(capture);
        super.native_release();
    }

    private void capture() {
        if (!capturing) return;
        triggerDataCapture();
        if (capturing) main.postDelayed(capture, periodMs);
    }

    /** The last n samples before the session's player position, 8-bit signed; silence when nothing plays. */
    private byte[] samples(int n) {
        byte[] pcm = new byte[n];
        MediaPlayer player = MediaHost.player(audioSession);
        Song song = player == null || !player.isPlaying() ? null : MediaHost.song(player);
        if (song == null) return pcm;
        long end = (long) player.getCurrentPosition() * Song.SAMPLE_RATE / 1000;
        for (int i = 0; i < n; i++) {
            pcm[i] = (byte) Math.max(-128, Math.min(127, Math.round(song.sample(end - n + i) * 127)));
        }
        return pcm;
    }

    private static void fft(byte[] pcm, byte[] out) {
        int n = pcm.length;
        for (int k = 0; k <= n / 2; k++) {
            double re = 0, im = 0;
            for (int j = 0; j < n; j++) {
                double angle = 2 * Math.PI * k * j / n;
                re += pcm[j] * Math.cos(angle);
                im -= pcm[j] * Math.sin(angle);
            }
            // a full-scale sine gives 127 in its bin
            byte r = clamp(re * 2 / n), i = clamp(im * 2 / n);
            if (k == 0) out[0] = r;
            else if (k == n / 2) out[1] = r;
            else {
                out[2 * k] = r;
                out[2 * k + 1] = i;
            }
        }
    }

    private static byte clamp(double v) {
        return (byte) Math.max(-128, Math.min(127, Math.round(v)));
    }
}
