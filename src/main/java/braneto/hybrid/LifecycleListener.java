package braneto.hybrid;

import android.content.Intent;

/**
 * The host activity's events, for features that wait on them; override what is needed.
 */
public class LifecycleListener {
    /**
     * Every method is a no-op, so subclasses override only the events they need.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public void onPageChange() {
    }

    public void onPause() {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onResume() {
    }

    public void onStart() {
    }

    public void onStop() {
    }
}
