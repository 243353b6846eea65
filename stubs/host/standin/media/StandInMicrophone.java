/*
 * Stand-in for the phone's microphone, as Robolectric's AudioRecord source: it hears a sound of
 * the loudness the test sets (a 440 Hz tone with some noise; 0 is silence) and, like a real
 * microphone, a blocking read takes as long as the samples it returns last.
 */
package standin.media;

import android.media.AudioRecord;

import org.robolectric.shadows.ShadowAudioRecord;

public class StandInMicrophone implements ShadowAudioRecord.AudioRecordSource {
    private final int sampleRate;
    private long index;
    private static volatile float loudness;

    StandInMicrophone(AudioRecord record) {
        sampleRate = record.getSampleRate();
    }

    /** What the microphone hears from now on, 0 (silence) .. 1 (full scale). */
    public static void hear(float loudness) {
        StandInMicrophone.loudness = loudness;
    }

    @Override
    public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
        float level = loudness;
        for (int i = 0; i < size; i++, index++) {
            double tone = Math.sin(2 * Math.PI * 440 * index / sampleRate);
            double noise = ((index * 7919 + 104729) % 2001 - 1000) / 1000.0;
            data[offset + i] = (short) Math.round(level * (0.8 * tone + 0.2 * noise) * Short.MAX_VALUE);
        }
        if (blocking) pace(1000L * size / sampleRate);
        return size;
    }

    /** Real time, not Robolectric's clock: the recording thread waits as for a real microphone. */
    private static void pace(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
