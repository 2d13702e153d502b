package com.syvonix.lib.applet.cover

import android.content.Context
import android.graphics.Bitmap
import android.view.ViewGroup
import android.webkit.URLUtil
import android.widget.FrameLayout
import android.widget.ImageView
import com.syvonix.lib.applet.main.AppletRuntime
import com.syvonix.lib.applet.modules.imageloader.BitmapCallback
import com.syvonix.lib.applet.modules.imageloader.ImageLoader
import com.syvonix.lib.applet.page.components.coverview.model.CoverParams

/**
 * The content of a cover image: its image (a network URL, a "finfile://" file or a file of the
 * applet's package) fills the cover; once loaded, the cover image reports the image's size.
 */
class CoverImageAdapter(context: Context, private val coverImage: CoverImage) :
    CoverAdapter(context, coverImage, coverImage) {

    /**
     * Created lazily, on first use. FIT_XY stretches the image to the cover's bounds without
     * keeping its aspect ratio.
     */
    private val imageView: ImageView by lazy {
        ImageView(context).apply { scaleType = ImageView.ScaleType.FIT_XY }
    }

    /**
     * The path of the last image asked for. It stops a repeat load of the same path and lets late
     * results of older loads be dropped.
     */
    private var loadedPath: String? = null

    override fun addContent(contentView: FrameLayout) {
        contentView.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun onCoverParamsChanged(coverParams: CoverParams) {
        val path = iCover.coverParams.iconPath
        // A blank path, or the path already asked for, starts no load.
        if (path.isNullOrBlank() || path == loadedPath) return
        loadedPath = path
        // Network URLs load as they are; any other path is turned into a local file path by the
        // app config.
        val source = if (URLUtil.isNetworkUrl(path)) {
            path
        } else {
            AppletRuntime.instance.getAppConfig().getLocalFileAbsolutePath(context, path)
        }
        ImageLoader.get(context).load(source, object : BitmapCallback {
            override fun onLoadSuccess(bitmap: Bitmap) {
                // Posted to the view's thread, so the view and the size report are touched only
                // there.
                imageView.post {
                    // a later update may have asked for another image meanwhile
                    if (loadedPath == path) {
                        imageView.setImageBitmap(bitmap)
                        coverImage.notifyCoverImageLoaded(bitmap.width, bitmap.height)
                    }
                }
            }

            override fun onLoadFailure() {
            }
        })
    }
}
