/*
 * A component that accepts decorators and exposes its lifecycle, saved-state and activity-result
 * callbacks for them to hook into.
 */
package com.norlatix.common.base;

import android.content.Intent;
import android.os.Bundle;

public interface Decoratable extends BaseComponent {
    void addDecorator(Decorator decorator);

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle savedInstanceState);

    void onDestroy();

    void onPause();

    void onResume();

    void onSaveInstanceState(Bundle outState);

    void onStart();

    void onStop();
}
