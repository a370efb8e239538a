/*
 * Process-wide holder for a shared ImageWatcherHelper; it starts as null.
 */
package com.raltedex.platform.helper

import byc.imagewatcher.ImageWatcherHelper

object ImageWatcherUtils {
   var imageWatcher: ImageWatcherHelper?=null
}
