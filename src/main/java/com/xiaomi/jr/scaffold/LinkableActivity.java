package com.xiaomi.jr.scaffold;

import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.xiaomi.jr.common.utils.FragmentHelper;
import com.xiaomi.jr.web.WebFragment;

/**
 * The page of any deep link that has no screen of its own: the link's web page ("url" extra,
 * with "title") in a web fragment.
 */
public class LinkableActivity extends BaseActivity {
    private static final String WEB_TAG = "web";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The container needs its id before the fragment is added into it by that id.
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.linkable_container);
        setContentView(container);
        String title = getIntent().getStringExtra("title");
        if (title != null) {
            setTitle(title);
        }
        // After recreation, the fragment manager restores the web fragment itself, so adding it
        // again would duplicate it.
        if (savedInstanceState == null) {
            FragmentHelper.instantiateFragment(getSupportFragmentManager(), R.id.linkable_container,
                    WebFragment.class, getIntent().getExtras(), WEB_TAG);
        }
    }

    @Override
    public void reloadPage() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(WEB_TAG);
        if (fragment != null) {
            // The detach is committed at once so the attach comes after it and the fragment's view
            // is rebuilt. Allowing state loss avoids an exception when this runs after the state
            // is saved.
            getSupportFragmentManager().beginTransaction().detach(fragment).commitNowAllowingStateLoss();
            getSupportFragmentManager().beginTransaction().attach(fragment).commitAllowingStateLoss();
        }
    }
}
