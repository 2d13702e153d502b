/*
 * Keeps a stack of camera wrappers so that opening a camera with a different id sets the current
 * one aside, and closing the newer one later restores it. Callers hold a single dynamic proxy that
 * sends every call except close to the camera on top of the stack. obtain pushes onto the stack,
 * the proxy's close pops it and resumes the camera below, and close(id) only ends a top camera
 * that is in scan-code mode. State callbacks are kept in lists per camera id and fired on open,
 * resume and close.
 */
package com.syvonix.lib.applet.media

import android.content.Context
import androidx.collection.SparseArrayCompat
import com.syvonix.lib.applet.client.FinAppTrace
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method
import java.lang.reflect.Proxy
import java.util.LinkedList

object CameraManager {

    private val TAG = CameraManager::class.java.simpleName

    private class CameraStack {

        private val stack = LinkedList<ICameraWrapper>()

        fun push(camera: ICameraWrapper) {
            // The newest camera goes to index 0, so peek and pop always act on the most recently
            // pushed wrapper.
            stack.add(0, camera)
        }

        fun peek(): ICameraWrapper? {
            return if (stack.isEmpty()) null else stack.first
        }

        fun pop(): ICameraWrapper? {
            return if (stack.isEmpty()) null else stack.removeAt(0)
        }

        fun isEmpty(): Boolean = stack.isEmpty()
    }

    private val cameraStack = CameraStack()

    interface StateCallback {
        fun onOpened(cameraId: Int)

        fun onClosed(cameraId: Int)

        fun onResumed(cameraId: Int)
    }

    /**
     * Callback lists are keyed by camera id and created on first use by obtainCallbacks.
     */
    private val callbackMap: SparseArrayCompat<LinkedList<StateCallback>> = SparseArrayCompat()

    fun isWorking(): Boolean {
        return !cameraStack.isEmpty()
    }

    fun obtain(id: Int, context: Context): ICameraWrapper {

        // If the top camera already has this id, it is reused: nothing is pushed and no callback
        // fires.
        if (cameraStack.isEmpty()) {
            cameraStack.push(CameraWrapper(id, context))
        } else {
            val camera = cameraStack.peek()!!
            if (camera.getCameraId() != id) {
                // toggle() is called on the current top before the new wrapper is pushed above it.
                camera.toggle()
                cameraStack.push(CameraWrapper(id, context))

                // getCameraId() is read from the previous top camera after toggle(), so the
                // callbacks fired are those registered for that camera's position.
                onEachCallback(camera.getCameraId()) {
                    it.onOpened(camera.getCameraId())
                }
            }
        }

        // Returning the proxy rather than the wrapper lets a held reference follow later pushes
        // and pops.
        return proxyCamera
    }

    fun theCamera(): ICameraWrapper {
        return proxyCamera
    }

    fun theCamera(block: ICameraWrapper.() -> Unit) {
        theCamera().block()
    }

    /**
     * Forwards every call to the camera on top of the stack.
     * close() pops that camera and resumes the one below it.
     */
    val proxyCamera = Proxy.newProxyInstance(
        ICameraWrapper::class.java.classLoader,
        arrayOf(ICameraWrapper::class.java),
        ProxyHandler
    ) as ICameraWrapper

    private object ProxyHandler : InvocationHandler {

        override fun invoke(proxy: Any?, method: Method, args: Array<out Any>?): Any? {

            FinAppTrace.d(TAG, "onProxy method(${method.name})")

            // For example, after obtain(0) then obtain(1) the stack is [1, 0]; close pops camera
            // 1, closes it and drops its callbacks, then resumes camera 0 and fires onResumed for
            // id 0.
            if (method.name == "close") {
                cameraStack.pop()?.let {
                    it.close()
                    obtainCallbacks(it.getCameraId()).clear()
                    callbackMap.remove(it.getCameraId())
                }

                return cameraStack.peek()?.let {
                    it.resumeCamera(null)
                    onEachCallback(it.getCameraId()) {cb ->
                        cb.onResumed(it.getCameraId())
                    }
                }
            } else {

                // Every other method needs a camera, so calling through the proxy with an empty
                // stack throws.
                val camera =
                    cameraStack.peek()
                        ?: throw IllegalStateException("You must obtain a camera before use it.")

                // Proxy passes null args for methods without parameters, so those take the
                // no-argument invoke.
                return if (args?.isNotEmpty() == true) {
                    method.invoke(camera, *args)
                } else {
                    method.invoke(camera)
                }
            }

        }
    }


    /**
     * Returns true only when the top camera has this id and is in scan-code mode; a different top,
     * another mode or an empty stack gives false.
     */
    fun close(id: Int): Boolean {

        return cameraStack.peek()?.let {
            if (it.getCameraId() == id && it.isScanCodeMode()) {
                it.close()

                if (!cameraStack.isEmpty()) {
                    cameraStack.pop()
                }

                // onClosed fires before the list is cleared, so callbacks registered for this id
                // still receive it.
                onEachCallback(id) { callback ->
                    callback.onClosed(id)
                }
                obtainCallbacks(id).clear()
                true
            } else {
                false
            }
        } ?: false
    }


    fun registerStateCallback(id: Int, callback: StateCallback) {

        val callbackList = obtainCallbacks(id)
        // A callback already in the list, by equals, is not added a second time.
        if (callbackList.contains(callback)) {
            return
        }
        callbackList.add(callback)
    }

    private fun obtainCallbacks(cameraId: Int): LinkedList<StateCallback> {
        var list = callbackMap.get(cameraId)
        if (list == null) {
            list = LinkedList()
            callbackMap.put(cameraId, list)
        }
        return list
    }

    private fun onEachCallback(id: Int, onEach: (StateCallback) -> Unit) {
        // Iterating over a copy lets a callback register or clear callbacks while the loop runs;
        // an unknown id gets an empty list created in the map.
        val list = ArrayList(obtainCallbacks(id))
        list.forEach {
            onEach(it)
        }
    }
}
