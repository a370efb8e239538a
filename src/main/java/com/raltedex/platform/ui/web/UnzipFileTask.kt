/*
 * Extracts each entry of zipFile under targetDir. It returns true when the loop finishes and false
 * on any IOException. Entries whose resolved path falls outside targetDir are skipped.
 */
package com.raltedex.platform.ui.web

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipInputStream

/**
 * 文件解压缩任务
 */
class UnzipFileTask(private val zipFile: File, private val targetDir: File) {
  operator fun invoke(): Boolean {
    try {
      ZipInputStream(zipFile.inputStream()).use { zis ->
        val targetPath = targetDir.canonicalPath + File.separator
        var entry = zis.nextEntry
        while (entry != null) {
          // The canonical path resolves "..", so an entry named ../x.txt resolves outside
          // targetDir and fails the check below.
          val newFile = File(targetDir, entry.name)
          // 跳过会解压到目标目录之外的条目
          if (!newFile.canonicalPath.startsWith(targetPath)) {
            zis.closeEntry()
            entry = zis.nextEntry
            continue
          }
          if (entry.isDirectory) {
            newFile.mkdirs()
          } else {
            newFile.parentFile?.mkdirs()
            FileOutputStream(newFile).use { fos ->
              val buffer = ByteArray(4096)
              var len: Int
              // read returns -1 at the end of the current entry, so each copy loop stops at its
              // own entry's end, not at the end of the archive.
              while (zis.read(buffer).also { len = it } > 0) {
                fos.write(buffer, 0, len)
              }
            }
          }
          zis.closeEntry()
          entry = zis.nextEntry
        }
      }
      return true
    } catch (e: IOException) {
      e.printStackTrace()
      return false
    }
  }
}
