/*
 * Handler base that holds its target only through a WeakReference, so pending messages do not keep
 * the target reachable; messages arriving after it is collected are dropped silently. Subclasses
 * handle messages in onMessage, which always receives a non-null target.
 */
package widget;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

public abstract class WeakHandler<T> extends Handler {
    private final WeakReference<T> reference;

    /**
     * Binds to the calling thread's Looper, as the no-argument Handler constructor does.
     */
    public WeakHandler(T referent) {
        this.reference = new WeakReference<>(referent);
    }

    public WeakHandler(T referent, Looper looper) {
        super(looper);
        this.reference = new WeakReference<>(referent);
    }

    @Override
    public void handleMessage(Message message) {
        T referent = this.reference.get();
        if (referent != null) {
            this.onMessage(message, referent);
        }

    }

    protected abstract void onMessage(Message message, @NonNull T referent);
}
