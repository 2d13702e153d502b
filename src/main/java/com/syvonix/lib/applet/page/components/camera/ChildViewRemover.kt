package com.syvonix.lib.applet.page.components.camera

import android.view.ViewGroup
import com.syvonix.lib.applet.media.CameraManager

/**
 * Takes a camera layout's preview views away when the camera they show is closed.
 */
internal class ChildViewRemover(private val layout: ViewGroup) : CameraManager.StateCallback {

    override fun onOpened(cameraId: Int) {}

    override fun onClosed(cameraId: Int) {
        layout.post { layout.removeAllViews() }
    }

    override fun onResumed(cameraId: Int) {}
}
