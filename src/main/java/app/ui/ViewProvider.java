package app.ui;

import android.view.View;

import k.g.a.e_2;

/**
 * Implementations hand back the view this provider stands for.
 */
public interface ViewProvider {
    @e_2
    View getView();
}
