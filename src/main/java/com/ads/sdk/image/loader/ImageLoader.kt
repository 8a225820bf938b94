/*
 * A Builder gathers the url, target size and placeholder. into shows the placeholder and records
 * this loader as the view's pending owner in a shared WeakHashMap. It then downloads and decodes
 * on a background thread and posts the result to the main thread. The posted step applies the
 * image only if the view still maps to this loader, so a newer into or a loadInto on the same view
 * wins. Weak keys let a discarded ImageView drop out of the map without cleanup.
 */
package com.ads.sdk.image.loader

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.android.absbase.utils.concurrent.TaskExecutor
import java.net.URL
import java.util.WeakHashMap

/**
 * Loads an ad's image from its url into an ImageView: the placeholder first, then the image fetched
 * in the background (scaled down to about size pixels), reported to the listener. loadInto clears a
 * target and drops its pending load.
 */
class ImageLoader private constructor(private val builder: Builder) {
    /**
     * Read only when the posted step runs, so set it before the download finishes.
     */
    private var listener: LoadListener<Any>? = null

    fun listener(listener: LoadListener<Any>): ImageLoader {
        this.listener = listener
        return this
    }

    fun into(target: ImageView) {
        // Zero means no placeholder, and the view keeps what it already showed.
        if (builder.placeholder != 0) {
            target.setImageResource(builder.placeholder)
        }
        // Registering replaces any earlier loader for this view, so the earlier load's result will
        // be discarded.
        synchronized(pending) { pending[target] = this }
        val url = builder.url
        TaskExecutor.runInBackground(Runnable {
            val bitmap = try {
                URL(url).openStream().use { input ->
                    val bytes = input.readBytes()
                    val options = BitmapFactory.Options()
                    // The first decode reads only the image dimensions and allocates no pixels.
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                    var sample = 1
                    // Doubles the sample while halving once more would still leave the longer side
                    // at or above size. Example: for 1000 px and size 200, 1000/2=500 and
                    // 1000/4=250 pass and 1000/8=125 fails, so sample is 4 and the image decodes
                    // to 250 px. A size of 0 keeps sample 1.
                    while (builder.size > 0 && Math.max(options.outWidth, options.outHeight) / (sample * 2) >= builder.size) {
                        sample *= 2
                    }
                    options.inJustDecodeBounds = false
                    options.inSampleSize = sample
                    // Returns null when the bytes are not an image, and the posted step reports
                    // that as a failure.
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.size, options)
                }
            } catch (e: Exception) {
                // Any error, including a null or malformed url, becomes a null bitmap and so a
                // failure.
                null
            }
            TaskExecutor.postToMain(Runnable {
                // A target cleared or given another load meanwhile is left alone.
                val current = synchronized(pending) { if (pending[target] === this) pending.remove(target) else null }
                if (current != null) {
                    if (bitmap != null) {
                        val drawable = BitmapDrawable(target.resources, bitmap)
                        target.setImageDrawable(drawable)
                        // The listener's Boolean return value is ignored.
                        listener?.handleResult(drawable)
                    } else {
                        listener?.handleFailure()
                    }
                }
            })
        })
    }

    /**
     * Both hooks do nothing by default and return false.
     */
    abstract class LoadListener<T> {
        open fun handleFailure(): Boolean = false
        open fun handleResult(resource: T): Boolean = false
    }

    class Builder {
        internal var context: Context? = null
        internal var url: String? = null
        internal var size = 0
        internal var placeholder = 0

        fun context(context: Context): Builder = apply { this.context = context }
        fun load(url: String?): Builder = apply { this.url = url }
        fun size(size: Int): Builder = apply { this.size = size }
        fun placeholder(resId: Int): Builder = apply { this.placeholder = resId }
        fun build(): ImageLoader = ImageLoader(this)
    }

    companion object {
        /**
         * Shared by all loaders. into writes it on the caller's thread and the posted step reads
         * it on main, so every access takes its lock.
         */
        private val pending = WeakHashMap<ImageView, ImageLoader>()

        @JvmStatic
        fun newBuilder(): Builder = Builder()

        @JvmStatic
        fun loadInto(context: Context, target: ImageView) {
            synchronized(pending) { pending.remove(target) }
            target.setImageDrawable(null)
        }
    }
}
