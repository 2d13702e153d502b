package com.syvonix.lib.applet.modules.mediaviewer

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import com.syvonix.lib.applet.modules.imageloader.BitmapCallback
import com.syvonix.lib.applet.modules.imageloader.ImageLoader

/**
 * Shows the media an applet previews, one at a time from the current one: images from their
 * file or web url, videos in a video view; a tap shows the next item, "n/total" says which one shows.
 */
class MediaViewerActivity : Activity() {

    private lateinit var medias: List<MediaViewerData>
    private lateinit var container: FrameLayout
    private lateinit var indicator: TextView

    var current = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST", "DEPRECATION")
        medias = (intent.getSerializableExtra(EXTRA_MEDIAS) as? ArrayList<MediaViewerData>).orEmpty()
        if (medias.isEmpty()) {
            finish()
            return
        }
        current = intent.getIntExtra(EXTRA_INDEX, 0).coerceIn(0, medias.size - 1)
        container = FrameLayout(this)
        container.setBackgroundColor(Color.BLACK)
        indicator = TextView(this)
        indicator.setTextColor(Color.WHITE)
        val root = FrameLayout(this)
        root.addView(container)
        root.addView(indicator, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.CENTER_HORIZONTAL))
        root.setOnClickListener { show((current + 1) % medias.size) }
        setContentView(root)
        show(current)
    }

    private fun show(index: Int) {
        current = index
        val media = medias[index]
        container.removeAllViews()
        val view: View = if (media.isImage) {
            ImageView(this).apply {
                scaleType = ImageView.ScaleType.FIT_CENTER
                ImageLoader.get(context).load(media.url, object : BitmapCallback {
                    override fun onLoadSuccess(bitmap: Bitmap) {
                        post { setImageBitmap(bitmap) }
                    }

                    override fun onLoadFailure() {
                    }
                })
            }
        } else {
            VideoView(this).apply {
                setVideoPath(media.url)
                start()
            }
        }
        view.tag = media.url
        container.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER))
        indicator.text = "${index + 1}/${medias.size}"
    }

    companion object {
        const val EXTRA_MEDIAS = "medias"
        const val EXTRA_INDEX = "index"
        const val EXTRA_FROM_PATH = "fromPath"

        /** Opens the viewer at medias[index]; extras go into its intent too. */
        @JvmStatic
        fun start(activity: Activity, medias: ArrayList<MediaViewerData>, index: Int, extras: Bundle?, fromPath: String?) {
            val intent = Intent(activity, MediaViewerActivity::class.java)
                .putExtra(EXTRA_MEDIAS, medias)
                .putExtra(EXTRA_INDEX, index)
                .putExtra(EXTRA_FROM_PATH, fromPath)
            if (extras != null) {
                intent.putExtras(extras)
            }
            activity.startActivity(intent)
        }
    }
}
