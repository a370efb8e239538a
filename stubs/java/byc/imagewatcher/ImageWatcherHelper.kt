// Stands in for ImageWatcherHelper (byc.imagewatcher). The app never creates one.
package byc.imagewatcher

class ImageWatcherHelper {
    /** Would close a shown image and return true; this stand-in never shows one, so it returns false. */
    fun handleBackPressed(): Boolean = false
}
