package com.xiaomi.jr.web.delegate;

import android.view.ViewGroup;

/**
 * Encapsulate API methods to access {@code androidx.fragment.app.Fragment} hoder.
 */
public interface WebDelegate {
    void setLayoutParams(ViewGroup.LayoutParams layoutParams);

    void hide();

    void loadUrl(String url);

    void reload();

    void show();

    void setClipRect(float x, float y, float width, float height);
}
