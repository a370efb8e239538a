/*
 * Downloads fileUrl through Api.instance and passes the response body stream to the script's
 * saveToDisk, returning true only after that call completes and false on any exception.
 */
package com.raltedex.platform.ui.web

import com.raltedex.platform.api.Api
import java.io.File
import java.io.InputStream

/**
 * 文件下载并保存任务
 */
class DownloadFileAndSaveTask(
  private val fileUrl: String,
  private val script: ConsumerWebActivity.WebJavaScript,
  private val outputFile: File
) {
  suspend operator fun invoke(): Boolean {
    return try {
      val response = Api.instance.downloadFile(fileUrl)
      if (response.isSuccessful) {
        // A successful response with no body returns false here, before anything is saved.
        val inputStream: InputStream = response.body()?.byteStream() ?: return false
        // 将输入流保存到磁盘
        script.saveToDisk(inputStream, outputFile)
        true
      } else {
        // Thrown only so the catch below prints it and returns false.
        throw Exception("Download failed with code: ${response.code()}")
      }
    } catch (e: Exception) {
      e.printStackTrace()
      false
    }
  }
}
