// Stands in for ImageWatcher (byc.imagewatcher): only the image-loading contract the app implements.
package byc.imagewatcher

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri

object ImageWatcher {
    /** Loads the image at a uri and reports its progress to the callback. */
    interface Loader {
        fun load(context: Context?, uri: Uri?, lc: LoadCallback?)
    }

    interface LoadCallback {
        fun onResourceReady(resource: Drawable?)

        fun onLoadFailed(errorDrawable: Drawable?)

        fun onLoadStarted(placeholder: Drawable?)
    }
}
