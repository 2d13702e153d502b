/*
 * Tracks the device's physical rotation and tells registered callbacks each time it moves into a
 * new quarter-turn, along with whether system auto-rotate is on. getInstance keeps one helper. Its
 * inner sensor listener reads that helper's callback list on every sensor event, but the listener
 * is only created and enabled once the privacy agreement is signed. Callbacks registered before
 * then are carried over when the helper is rebuilt.
 */
package com.android.jalvirex.framework.util;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.provider.Settings;
import android.view.OrientationEventListener;

import com.android.thinkive.framework.JalvirexInitializer;

import java.util.ArrayList;

public class OrientationChangedHelper {

    /**
     * isAutoSwitch is true when the accelerometer-rotation setting reads 1, and orientation is one
     * of the four ActivityInfo screen-orientation constants.
     */
    public interface OrientationChangedListener {
        void onOrientationChanged(boolean isAutoSwitch, int orientation);
    }

    private static OrientationChangedHelper mSensorHelper;
    /**
     * Static and shared by every helper instance; it stays null until the privacy agreement is
     * signed, which makes getInstance build a fresh helper on each call until then.
     */
    private static MyOrientoinListener mOrientoinListener;
    private ArrayList<OrientationChangedListener> rotationVectorListeners = new ArrayList<OrientationChangedListener>();

    private OrientationChangedHelper(){
        // Before the agreement is signed, no sensor listener is created or enabled, so a helper
        // built then notifies nobody.
        if(JalvirexInitializer.getInstance().isSignPrivacyAgreement()){
            if (mOrientoinListener == null) {
                mOrientoinListener = new MyOrientoinListener(JalvirexInitializer.getInstance().getContext());
            }
            mOrientoinListener.enable();
        }
    }

    public static OrientationChangedHelper getInstance(){
        // Rebuilding while the sensor listener is still null lets the first call after consent
        // create and enable it.
        if(mSensorHelper == null || mOrientoinListener == null){
            synchronized (OrientationChangedHelper.class){
                if(mSensorHelper == null || mOrientoinListener == null){
                    OrientationChangedHelper helper = new OrientationChangedHelper();
                    // Hands the old callback list to the new helper, so registrations made before
                    // consent keep receiving events.
                    if (mSensorHelper != null) {
                        helper.rotationVectorListeners = mSensorHelper.rotationVectorListeners;
                    }
                    mSensorHelper = helper;
                }
            }
        }
        return mSensorHelper;
    }

    /**
     * 检测屏幕是否自动旋转
     *
     * @return 是否自动旋转
     */
    public int getRotationStatus() {
        int status = 0;

        try {
            // A value of 1 means auto-rotate is on and 0 means off; a missing setting leaves the
            // default 0.
            status = Settings.System.getInt(JalvirexInitializer.getInstance().getContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return status;
    }

    private class MyOrientoinListener extends OrientationEventListener {
        /**
         * Starts at portrait, so a first reading in the portrait range notifies no one.
         */
        private int currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        private MyOrientoinListener(Context context) {
            super(context);
        }

        @Override
        public void onOrientationChanged(int orientation){
            // Read on every sensor event, even when no orientation change is reported.
            int rotationStatus = getRotationStatus();
            // The angle is in degrees; ORIENTATION_UNKNOWN (-1) matches no branch and is ignored.
            // Example: a reading of 10 or 330 counts as portrait.
            if ((orientation >= 0 && orientation < 45) || orientation > 315) {
                //设置竖屏
                if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                    for(int index = 0; index < rotationVectorListeners.size(); index++){
                        rotationVectorListeners.get(index).onOrientationChanged(rotationStatus == 1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Updated after notifying, so further readings in the same range stay silent.
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            } else if (orientation > 225 && orientation < 315) {
                //设置横屏
                if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                    // Example: a reading of 300 lies between 225 and 315, so a change from
                    // portrait reports LANDSCAPE.
                    for(int index = 0; index < rotationVectorListeners.size(); index++){
                        rotationVectorListeners.get(index).onOrientationChanged(rotationStatus == 1, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                }
            } else if (orientation > 45 && orientation < 135) {
                // 设置反向横屏
                if (currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                    // Example: a reading of 90 lies between 45 and 135 and reports
                    // REVERSE_LANDSCAPE.
                    for(int index = 0; index < rotationVectorListeners.size(); index++){
                        rotationVectorListeners.get(index).onOrientationChanged(rotationStatus == 1, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    }
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
            } else if (orientation > 135 && orientation < 225) {
                //设置反向竖屏
                if(currentOrientation != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT){
                    // Example: a reading of 180 lies between 135 and 225 and reports
                    // REVERSE_PORTRAIT.
                    for(int index = 0; index < rotationVectorListeners.size(); index++){
                        rotationVectorListeners.get(index).onOrientationChanged(rotationStatus == 1, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    }
                    currentOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
            }
        }
    }

    public void registerRotationListener(OrientationChangedListener listener){
        // There is no duplicate check, so a listener added twice is called twice per change.
        rotationVectorListeners.add(listener);
    }

    public void unRegisterRotationListener(OrientationChangedListener listener){
        // ArrayList.remove(Object) drops only the first equal entry.
        rotationVectorListeners.remove(listener);
    }
}
