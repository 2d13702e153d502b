/*
 * Supplies a view on demand, and callers must handle a null result.
 */
package app.ui;

import android.view.View;

import org.jetbrains.annotations.Nullable;

public interface ViewProvider {
    @Nullable
    View getView();
}
