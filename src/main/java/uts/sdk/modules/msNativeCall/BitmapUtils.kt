package uts.sdk.modules.msNativeCall

import android.graphics.Bitmap
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.File

object BitmapUtils {

    /**
     * 将Bitmap转换为Base64编码的字符串。
     *
     * @param bitmap 要转换的Bitmap对象。
     * @return 转换后的Base64编码字符串。
     */
    fun bitmapToBase64(bitmap: Bitmap, compressPercent: Int): String {
        val byteArrayOutputStream = ByteArrayOutputStream()
        // Quality must lie in 0..100. JPEG output drops any alpha channel.
        bitmap.compress(Bitmap.CompressFormat.JPEG, compressPercent, byteArrayOutputStream)
        val byteArray = byteArrayOutputStream.toByteArray()
        // NO_WRAP keeps the Base64 text on one line with no line breaks.
        return Base64.encodeToString(byteArray, Base64.NO_WRAP)
    }

    /**
     * 将图片数据转换为Base64编码的字符串。
     *
     * @param imagePath 要转换的本地图片地址。
     * @return 转换后的Base64编码字符串。
     */
    fun imageToBase64(imagePath: String): String {
        val imageFile = File(imagePath)
        // Reads the whole file into memory; a missing or unreadable path throws.
        val imageBytes = imageFile.readBytes()
        return Base64.encodeToString(imageBytes, Base64.NO_WRAP)
    }
}
