/* Stand-in for the skin library of the securities framework (com.jalvirex.skin, not served by Maven
 * Central): a view that follows the skin, re-read on updateSkin and on a theme change. */
package com.jalvirex.skin.widget;

import android.content.res.Resources;
import android.view.View;

public interface SkinningInterface {
    void setSkinning(Resources.Theme theme);

    void updateSkin();

    View getView();
}
