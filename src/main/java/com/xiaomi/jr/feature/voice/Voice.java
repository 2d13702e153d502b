package com.xiaomi.jr.feature.voice;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.xiaomi.jr.hybrid.FeaturePermissionAspect;
import com.xiaomi.jr.hybrid.HybridMode;
import com.xiaomi.jr.hybrid.HybridPlugin;
import com.xiaomi.jr.hybrid.HybridRequest;
import com.xiaomi.jr.hybrid.HybridResponse;
import com.xiaomi.jr.hybrid.HybridUtils;
import com.xiaomi.jr.hybrid.annotation.HybridFeature2;
import com.xiaomi.jr.hybrid.annotation.HybridMethod;
import com.xiaomi.jr.hybrid.annotation.HybridParams;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Voice input for web pages: records from the microphone for the given seconds (default 10) and
 * answers with the AAC recording as base64. Asks for the microphone first.
 */
@HybridFeature2("Voice")
public class Voice extends HybridPlugin {
    /**
     * Used when the request gives no seconds, or zero or fewer.
     */
    private static final int DEFAULT_SECONDS = 10;
    private static final FeaturePermissionAspect PERMISSIONS = new FeaturePermissionAspect();
    private static JoinPoint.StaticPart startRecordPoint;

    static {
        Factory factory = new Factory("Voice.java", Voice.class);
        startRecordPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "startRecord",
                "com.xiaomi.jr.feature.voice.Voice", "com.xiaomi.jr.hybrid.HybridRequest", "request", "",
                "com.xiaomi.jr.hybrid.HybridResponse"), 40);
    }

    private MediaRecorder recorder;

    @HybridMethod(mode = HybridMode.Mode.CALLBACK, paramClazz = Integer.class)
    @HybridParams({Manifest.permission.RECORD_AUDIO})
    public HybridResponse startRecord(HybridRequest<Integer> request) throws NoSuchMethodException {
        // The recording body runs only as the closure handed to the permission aspect, with the
        // RECORD_AUDIO list read from this method's HybridParams. Renaming startRecord or changing
        // its parameter type breaks the getDeclaredMethod lookup below.
        JoinPoint joinPoint = Factory.makeJP(startRecordPoint, this, this, request);
        return PERMISSIONS.aroundExecFeatureNeedPermissionMethod(
                new VoiceStartRecordClosure(new Object[]{this, request, joinPoint}).linkClosureAndJoinPoint(69648),
                Voice.class.getDeclaredMethod("startRecord", HybridRequest.class).getAnnotation(HybridParams.class));
    }

    /**
     * Only one recording runs at a time: a call made while the recorder is set gets an error at
     * once. Every answer goes through sendResponse, so the return value is always NO_RESPONSE.
     */
    static final Object startRecord_aroundBody0(final Voice voice, final HybridRequest request, JoinPoint joinPoint) {
        if (voice.recorder != null) {
            HybridUtils.sendResponse(request, new HybridResponse(HybridResponse.CODE_ERROR, "already recording"));
            return HybridResponse.NO_RESPONSE;
        }
        Integer seconds = (Integer) request.getData();
        // The same cache file is used each time, so a new recording overwrites the last one.
        final File file = new File(HybridUtils.getContext(request).getCacheDir(), "voice_record.m4a");
        MediaRecorder recorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: source, format, encoder, file, then prepare and
            // start. Any other order throws IllegalStateException, which the RuntimeException
            // branch catches.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(file.getPath());
            recorder.prepare();
            recorder.start();
        } catch (IOException | RuntimeException e) {
            // Releases the recorder so a failed start doesn't keep the microphone. The field stays
            // null, so a later call can try again.
            recorder.release();
            HybridUtils.sendResponse(request, new HybridResponse.ExceptionResponse(request, e.toString()));
            return HybridResponse.NO_RESPONSE;
        }
        // The recorder is stored only once start has succeeded.
        voice.recorder = recorder;
        // The answer comes from the main looper after the delay: 5 seconds gives 5000 ms; null or
        // 0 gives 10000 ms.
        new Handler(Looper.getMainLooper()).postDelayed(() -> HybridUtils.sendResponse(request, voice.finish(file)),
                1000L * (seconds != null && seconds > 0 ? seconds : DEFAULT_SECONDS));
        return HybridResponse.NO_RESPONSE;
    }

    /**
     * Returns "not recording" if cleanup already released the recorder. The finally block releases
     * the recorder and clears the field whether stop works or throws.
     */
    private HybridResponse finish(File file) {
        if (recorder == null) {
            return new HybridResponse(HybridResponse.CODE_ERROR, "not recording");
        }
        try {
            // stop throws if no valid audio was captured.
            recorder.stop();
        } catch (RuntimeException e) {
            return new HybridResponse(HybridResponse.CODE_ERROR, "nothing recorded");
        } finally {
            recorder.release();
            recorder = null;
        }
        // A single read may return fewer bytes than asked for, so the loop reads until the buffer
        // is full or the stream ends.
        byte[] bytes = new byte[(int) file.length()];
        try (FileInputStream in = new FileInputStream(file)) {
            int off = 0;
            for (int n; off < bytes.length && (n = in.read(bytes, off, bytes.length - off)) > 0; ) {
                off += n;
            }
        } catch (IOException e) {
            return new HybridResponse(HybridResponse.CODE_ERROR, "cannot read recording");
        }
        // NO_WRAP produces one line of base64 with no line breaks.
        return new HybridResponse(Base64.encodeToString(bytes, Base64.NO_WRAP));
    }

    @Override
    public void cleanup() {
        // A delayed finish that is still pending will then answer "not recording".
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }
}
