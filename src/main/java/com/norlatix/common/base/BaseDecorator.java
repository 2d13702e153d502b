package com.norlatix.common.base;

import android.content.Intent;
import android.os.Bundle;

/**
 * A decoration that does nothing in each lifecycle step until a subclass says otherwise; it is
 * attached to the activity or fragment that it decorates.
 */
public abstract class BaseDecorator implements Decoratable {

    /**
     * Receives the host passed to addDecorator. Every lifecycle callback here is empty, so a
     * subclass overrides only the steps it needs.
     */
    public abstract void attach(Decorator decoratable);

    @Override
    public void addDecorator(Decorator decorator) {
        attach(decorator);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onStop() {
    }
}
