package com.jalvirex.fxc.open.base.tools;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Checks the microphone before a recording starts.
 */
public class AudioRecordUtils {
    public static final int STATE_OK = 0;
    /** the microphone permission is disabled: recording gives no data */
    public static final int STATE_NO_PERMISSION = 1;
    /** the microphone could not be opened (in use, or no device) */
    public static final int STATE_OPEN_FAILED = 2;

    private static final int SAMPLE_RATE = 44100;

    public static int getRecordState() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        if (bufferSize <= 0) {
            // getMinBufferSize returns a negative error code for an unsupported format; 4096 is
            // used then.
            bufferSize = 4096;
        }
        AudioRecord record = null;
        try {
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                return STATE_OPEN_FAILED;
            }
            record.startRecording();
            if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
                return STATE_OPEN_FAILED;
            }
            short[] buffer = new short[bufferSize];
            int read = record.read(buffer, 0, buffer.length);
            // A started recorder that delivers no samples is taken as blocked permission, not as a
            // device fault.
            if (read <= 0) {
                return STATE_NO_PERMISSION;
            }
            return STATE_OK;
        } catch (SecurityException e) {
            return STATE_NO_PERMISSION;
        } catch (RuntimeException e) {
            return STATE_OPEN_FAILED;
        } finally {
            if (record != null) {
                try {
                    // stop throws if recording never started; that is ignored so release still
                    // runs.
                    record.stop();
                } catch (IllegalStateException ignored) {
                }
                record.release();
            }
        }
    }
}
