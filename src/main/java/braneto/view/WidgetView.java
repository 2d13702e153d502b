package braneto.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Base of the kit's compound views: the subclass inflates and binds its children in
 * {@link #init()}, which runs from the constructor.
 */
public abstract class WidgetView extends FrameLayout {
    public WidgetView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs inside the super constructor chain, before subclass field initializers, so init
        // must not rely on subclass fields set in declarations.
        init();
    }

    protected abstract void init();

    /**
     * Sets the view's size in px; 0 keeps that dimension as it is.
     */
    protected void setViewLayoutParams(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            // A view without params gets full width and wrapped height before the overrides.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Zero means keep; this method cannot set a size of 0, while negative constants such as
        // MATCH_PARENT are applied.
        if (width != 0) {
            params.width = width;
        }
        if (height != 0) {
            params.height = height;
        }
        view.setLayoutParams(params);
    }
}
