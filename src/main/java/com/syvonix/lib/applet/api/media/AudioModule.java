package com.syvonix.lib.applet.api.media;

import android.webkit.URLUtil;

import com.syvonix.lib.applet.api.BaseApi;
import com.syvonix.lib.applet.api.CallbackHandlerKt;
import com.syvonix.lib.applet.display.JsonUtils;
import com.syvonix.lib.applet.interfaces.ICallback;
import com.syvonix.lib.applet.main.FinAppHomeActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Metadata;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

@Metadata(bv = {1, 0, 3}, d1 = {"\u0000>\n\u0002\u0018\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0002\n\u0002\u0010\u000e\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0005\n\u0002\u0010\u0011\n\u0002\b\u0004\n\u0002\u0010\u0002\n\u0002\b\u0002\n\u0002\u0018\u0002\n\u0000\n\u0002\u0018\u0002\n\u0002\b\u0006\u0018\u0000 \u001d2\u00020\u0001:\u0001\u001dB\r\u0012\u0006\u0010\u0002\u001a\u00020\u0003\u00a2\u0006\u0002\u0010\u0004J\u0013\u0010\r\u001a\b\u0012\u0004\u0012\u00020\u00060\u000eH\u0016\u00a2\u0006\u0002\u0010\u000fJ\u0014\u0010\u0010\u001a\u0004\u0018\u00010\u00062\b\u0010\u0011\u001a\u0004\u0018\u00010\u0006H\u0002J!\u0010\u0012\u001a\u00020\u00132\u0006\u0010\u0014\u001a\u00020\u00062\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0018H\u0096\u0002J\b\u0010\u0019\u001a\u00020\u0013H\u0016J\u0010\u0010\u001a\u001a\u00020\u00132\u0006\u0010\u0017\u001a\u00020\u0018H\u0002J\u0018\u0010\u001b\u001a\u00020\u00132\u0006\u0010\u0015\u001a\u00020\u00162\u0006\u0010\u0017\u001a\u00020\u0018H\u0002J\u0010\u0010\u001c\u001a\u00020\u00132\u0006\u0010\u0017\u001a\u00020\u0018H\u0002R\u0010\u0010\u0005\u001a\u0004\u0018\u00010\u0006X\u0082\u000e\u00a2\u0006\u0002\n\u0000R\u001b\u0010\u0007\u001a\u00020\b8BX\u0082\u0084\u0002\u00a2\u0006\f\n\u0004\b\u000b\u0010\f\u001a\u0004\b\t\u0010\n\u00a8\u0006\u001e"}, d2 = {"Lcom/syvonix/lib/applet/api/media/AudioModule;", "Lcom/syvonix/lib/applet/api/BaseApi;", "activity", "Lcom/syvonix/lib/applet/main/FinAppHomeActivity;", "(Lcom/syvonix/lib/applet/main/FinAppHomeActivity;)V", "currentSrc", "", "innerAudioContextManager", "Lcom/syvonix/lib/applet/api/media/InnerAudioContextManager;", "getInnerAudioContextManager", "()Lcom/syvonix/lib/applet/api/media/InnerAudioContextManager;", "innerAudioContextManager$delegate", "Lkotlin/Lazy;", "apis", "", "()[Ljava/lang/String;", "getSrc", "path", "invoke", "", "event", "param", "Lorg/json/JSONObject;", "callback", "Lcom/syvonix/lib/applet/interfaces/ICallback;", "onPause", "pauseVoice", "playVoice", "stopVoice", "Companion", "finapplet_release"}, k = 1, mv = {1, 1, 16})
public final class AudioModule extends BaseApi {
    static final KProperty[] $$delegatedProperties = new KProperty[]{Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(AudioModule.class), "innerAudioContextManager", "getInnerAudioContextManager()Lcom/syvonix/lib/applet/api/media/InnerAudioContextManager;"))};
    private String currentSrc;
    private final Lazy innerAudioContextManager$delegate;

    static {
        new Companion(null);
    }

    public AudioModule(@NotNull FinAppHomeActivity activity) {
        super(activity);
        Intrinsics.checkParameterIsNotNull(activity, "activity");
        this.innerAudioContextManager$delegate = LazyKt.lazy(new InnerAudioContextManagerProvider(activity));
    }

    public static final InnerAudioContextManager access$getInnerAudioContextManager$p(AudioModule $this) {
        return $this.getInnerAudioContextManager();
    }

    private final void stopVoice(ICallback callback) {
        String src = this.currentSrc;
        boolean isBlank;
        if (src != null && !StringsKt.isBlank((CharSequence)src)) {
            isBlank = false;
        } else {
            isBlank = true;
        }

        if (isBlank) {
            callback.onFail();
        } else {
            this.getInnerAudioContextManager().stop(this.currentSrc);
            this.currentSrc = null;
            callback.onSuccess(null);
        }

    }

    @Override
    @NotNull
    public String[] apis() {
        return new String[]{"playVoice", "pauseVoice", "stopVoice"};
    }

    @Override
    public void invoke(@NotNull String event, @NotNull JSONObject param, @NotNull ICallback callback) {
        Intrinsics.checkParameterIsNotNull(event, "event");
        Intrinsics.checkParameterIsNotNull(param, "param");
        Intrinsics.checkParameterIsNotNull(callback, "callback");
        byte action = -1;
        switch(event.hashCode()) {
            case -1885976994:
                if (event.equals("playVoice")) {
                    action = 0;
                }
                break;
            case -55634724:
                if (event.equals("pauseVoice")) {
                    action = 1;
                }
                break;
            case 1621662288:
                if (event.equals("stopVoice")) {
                    action = 2;
                }
        }

        switch(action) {
            case 0:
                this.playVoice(param, callback);
                break;
            case 1:
                this.pauseVoice(callback);
                break;
            case 2:
                this.stopVoice(callback);
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        String src = this.currentSrc;
        if (src != null) {
            this.getInnerAudioContextManager().pause(src);
        }

    }

    private final void playVoice(JSONObject param, final ICallback callback) {
        if (JsonUtils.isEmpty(param)) {
            callback.onFail();
        } else {
            final String it = this.resolveFilePath(param.optString("filePath"));
            boolean isBlank;
            if (it != null && !StringsKt.isBlank((CharSequence)it)) {
                isBlank = false;
            } else {
                isBlank = true;
            }

            if (isBlank) {
                callback.onFail();
            } else {
                final long duration = param.optLong("duration");
                if (duration <= 0L) {
                    CallbackHandlerKt.fail(callback, "duration invalid");
                } else {
                    AudioPlayer player = this.getInnerAudioContextManager().getPlayer(it);
                    if (player == null) {
                        String previousSrc = this.currentSrc;
                        if (previousSrc != null) {
                            this.getInnerAudioContextManager().stop(previousSrc);
                        }

                        this.currentSrc = it;
                        this.getInnerAudioContextManager().create(it, it, 0.0D, false, false, 1.0F, 1.0F, duration, new AudioPlayer.OnEndListener() {
                            @Override
                            public void onEnd() {
                                AudioModule.access$getInnerAudioContextManager$p(AudioModule.this).stop(it);
                            }
                        });
                        this.getInnerAudioContextManager().play(it, it, 0.0D, false, 1.0F, 1.0F, duration);
                        callback.onSuccess(null);
                    } else {
                        this.currentSrc = it;
                        player.play(it, 0.0D, false, 1.0F, 1.0F, duration);
                        callback.onSuccess(null);
                    }

                }
            }
        }
    }

    private final void pauseVoice(ICallback callback) {
        String src = this.currentSrc;
        boolean isBlank;
        if (src != null && !StringsKt.isBlank((CharSequence)src)) {
            isBlank = false;
        } else {
            isBlank = true;
        }

        if (isBlank) {
            callback.onFail();
        } else {
            this.getInnerAudioContextManager().pause(this.currentSrc);
            callback.onSuccess(null);
        }

    }

    private final String resolveFilePath(String path) {
        boolean isBlank;
        if (path != null && !StringsKt.isBlank((CharSequence)path)) {
            isBlank = false;
        } else {
            isBlank = true;
        }

        if (isBlank) {
            return null;
        } else if (URLUtil.isNetworkUrl(path)) {
            return null;
        } else if (!path.startsWith("finfile://")) {
            return null;
        } else {
            return com.syvonix.lib.applet.main.AppletRuntime.Companion.getInstance().getAppConfig().getLocalFileAbsolutePath(this.getContext(), path);
        }
    }

    private final InnerAudioContextManager getInnerAudioContextManager() {
        Lazy delegate = this.innerAudioContextManager$delegate;
        KProperty property = $$delegatedProperties[0];
        return (InnerAudioContextManager)delegate.getValue();
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
