/*
 * A Flutter plugin that answers "getTotalMemory" on the "memory_info" channel with this process's
 * total PSS in kilobytes, read from ActivityManager. Any other method gets notImplemented. The
 * binding stored in onAttachedToEngine supplies the application context, so readTotalPss depends
 * on that call having run first.
 */
package memoryinfo

import android.app.ActivityManager
import android.content.Context
import android.os.Build
import android.os.Process
import androidx.annotation.NonNull
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

class MemoryInfoPlugin: FlutterPlugin, MethodCallHandler {
    private lateinit var mBinding: FlutterPlugin.FlutterPluginBinding

    // Total PSS of this process; 0 below API 21.
    private fun readTotalPss(): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return 0
        val activityManager = mBinding.applicationContext.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Only the current pid is queried, so the returned array has one entry and index 0 is this
        // process.
        return activityManager.getProcessMemoryInfo(intArrayOf(Process.myPid()))[0].totalPss
    }

  override fun onAttachedToEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
      mBinding = binding
    MethodChannel(binding.flutterEngine.dartExecutor, "memory_info").setMethodCallHandler(this)
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "getTotalMemory") {
        result.success(readTotalPss())
    } else {
      result.notImplemented()
    }
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPlugin.FlutterPluginBinding) {
  }
}
