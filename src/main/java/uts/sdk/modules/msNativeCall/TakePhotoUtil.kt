/*
 * Camera helpers. Two pickers choose a size whose aspect ratio matches a given width and height,
 * and a third method rotates a bitmap, mirroring it for the front lens.
 */
package uts.sdk.modules.msNativeCall

import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.util.Size
import kotlin.math.abs

object TakePhotoUtil {

    /**
     * Keeps the last size, in sorted order, whose ratio is within 0.1 of width/height. For
     * example, a 1920x1080 target (1.778) accepts 1280x720 (diff 0) but rejects 640x480 (diff
     * 0.44). If nothing matches, the first sorted size is returned, and an empty array makes that
     * index throw.
     */
    fun getOptimalPreviewSize(sizes: Array<Size>, width: Int, height: Int): Size {
        val screenHeight = height.toFloat()// 屏幕高度
        val screenWidth = width.toFloat()// 屏幕宽度
        val targetRatio =  screenWidth / screenHeight// 屏幕比例

        println("屏幕宽度：$screenWidth")
        println("屏幕高度：$screenHeight")

        var optimalSize: Size? = null
        var minDiff = Float.MAX_VALUE

        println("minDiff: $minDiff")

        // The sort key uses Int division, so 1920x1080 and 1280x960 both have key 1 and keep their
        // input order.
        val sortedSizes = sizes.sortedByDescending { it.width / it.height }
        for (size in sortedSizes) {
            val ratio = size.width.toFloat() / size.height
            println("相机支持的宽度："+size.width.toFloat())
            println("相机支持的高度："+size.height.toFloat())
            val diff = abs(ratio - targetRatio)
            println("diff: $diff")
            if (diff < 0.1) {
                optimalSize = size
            }
        }
        return optimalSize ?: sortedSizes[0]
    }

    /**
     * Uses the same selection as getOptimalPreviewSize, with less logging.
     */
    fun getOptimalPictureSize(sizes: Array<Size>, width: Int, height: Int): Size {
        val screenHeight = height.toFloat()// 屏幕高度
        val screenWidth = width.toFloat()// 屏幕宽度
        val targetRatio =  screenWidth / screenHeight// 屏幕比例

        var optimalSize: Size? = null

        val sortedSizes = sizes.sortedByDescending { it.width / it.height }
        for (size in sortedSizes) {
            val ratio = size.width.toFloat() / size.height
            val diff = abs(ratio - targetRatio)
            println("diff: $diff")
            if (diff < 0.1) {
                optimalSize = size
            }
        }
        return optimalSize ?: sortedSizes[0]
    }

    fun rotateBitmap(source: Bitmap, cameraId: Int, rotateOrientation: Int): Bitmap {
        if (source.isRecycled) {
            throw IllegalStateException("Cannot rotate a recycled bitmap")
        }
        val matrix = Matrix()
        // The rotation comes before the horizontal flip, so the mirror acts on the image after it
        // has been rotated.
        matrix.postRotate(rotateOrientation.toFloat())
        if (cameraId == CameraCharacteristics.LENS_FACING_FRONT) {
            matrix.postScale(-1f, 1f)
        }
        // true asks for filtering of the transformed pixels.
        val newBitmap = Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
        return newBitmap
    }
}
