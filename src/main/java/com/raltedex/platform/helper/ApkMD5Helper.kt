/*
 * Computes a file's MD5 as a 32-character lowercase hex string by streaming the file through an 8
 * KB buffer, and returns null on any failure.
 */
package com.raltedex.platform.helper

import android.util.Log

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest

/***
 * Describe: 取本地APK文件的MD5值
 */
object ApkMD5Helper {
    private const val TAG = "ApkMD5Helper"
    fun getMD5(apkPath: String): String? {
        return try {
            val file = File(apkPath)
            val digest = MessageDigest.getInstance("MD5")
            val inputStream = FileInputStream(file)
            val buffer = ByteArray(8192)
            var bytesRead: Int
            while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                digest.update(buffer, 0, bytesRead)
            }
            inputStream.close()
            val md5Array = digest.digest()
            // BigInteger with signum 1 reads the digest as positive, but toString(16) drops
            // leading zeros, so a digest starting with byte 0x0a yields only 31 digits until the
            // loop pads it.
            var md5 = BigInteger(1, md5Array).toString(16)
            while (md5.length < 32) {
                md5 = "0$md5"
            }
            md5
        } catch (e: Exception) {
            Log.e(TAG, "Error calculating MD5: ${e.message}")
            null
        }
    }
}
