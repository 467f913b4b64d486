package uts.sdk.modules.msNativeCall

import android.graphics.Bitmap
import android.graphics.Matrix
import android.hardware.camera2.CameraCharacteristics
import android.util.Size

class CameraUtil private constructor() {

    companion object {
        @Volatile
        private var instance: CameraUtil? = null

        /**
         * The Volatile field plus the second null check inside synchronized make every thread
         * share one instance.
         */
        fun getInstance(): CameraUtil {
            return instance ?: synchronized(this) {
                instance ?: CameraUtil().also { instance = it }
            }
        }
    }
    /**
     * 获取相机的最佳预览尺寸。
     *
     * @param sizes 相机支持的预览尺寸列表
     * @param width 屏幕宽度
     * @param height 屏幕高度
     */
    fun getOptimalPreviewSize(sizes: Array<Size>, width: Int, height: Int): Size {
        // E.g. a 1080x1920 screen gives 0.5625. A 720x1280 size has ratio 0.5625, diff 0, and
        // matches.
        val aspectRatio = width.toFloat() / height.toFloat()
        println("屏幕宽度：" + width.toFloat())
        println("屏幕高度：" + height.toFloat())
        // 宽高比容差范围
        val ASPECT_RATIO_TOLERANCE = 0.1
        var minDiff = Float.MAX_VALUE
        var optimalSize: Size? = null

        println("minDiff: " + minDiff)

        val sortedSizes = sizes.sortedByDescending { size -> size.width.toFloat() / size.height }
        for (size in sortedSizes) {
            val ratio = size.width.toFloat() / size.height.toFloat()
            println("相机支持的宽度：" + size.width.toFloat())
            println("相机支持的高度：" + size.height.toFloat())
            val diff = Math.abs(ratio - aspectRatio)
            println("diff: " + diff)
            // Each size within tolerance overwrites the earlier match, so the last match in sorted
            // order is returned.
            if (diff < ASPECT_RATIO_TOLERANCE) {
                optimalSize = size
            }
        }

        // 如果没有合适的尺寸，返回默认尺寸
        return optimalSize ?: sortedSizes[0]
    }

    /**
     * 获取相机的最佳拍照尺寸。
     *
     * @param sizes 相机支持的拍照尺寸列表
     * @param width 屏幕宽度
     * @param height 屏幕高度
     */
    fun getOptimalPictureSize(sizes: Array<Size>, width: Int, height: Int): Size {
        val aspectRatio = width.toFloat() / height.toFloat()

        // 宽高比容差范围
        val ASPECT_RATIO_TOLERANCE = 0.1
        var optimalSize: Size? = null

        val sortedSizes = sizes.sortedByDescending { size -> size.width.toFloat() / size.height }
        for (size in sortedSizes) {
            val ratio = size.width.toFloat() / size.height.toFloat()
            val diff = Math.abs(ratio - aspectRatio)
            println("diff: " + diff)
            // Same matching rule as getOptimalPreviewSize: the last size within tolerance wins.
            if (diff < ASPECT_RATIO_TOLERANCE) {
                optimalSize = size
            }
        }

        // 如果没有合适的尺寸，返回默认尺寸
        return optimalSize ?: sortedSizes[0]
    }


    /**
     * 将原始 Bitmap 根据相机方向进行左右翻转，并根据屏幕旋转角度进行旋转。
     *
     * @param source 原始 Bitmap
     * @param cameraId 摄像头 ID
     * @param rotateOrientation 屏幕旋转角度
     * @return 旋转后的 Bitmap 对象
     */
    fun rotateBitmap(source: Bitmap, cameraId: Int, rotateOrientation: Int): Bitmap {
        // Rejects a recycled bitmap before any matrix work.
        if (source.isRecycled) {
            throw IllegalStateException("Cannot rotate a recycled bitmap")
        }

        val matrix = Matrix()
        matrix.postRotate(rotateOrientation.toFloat())

        // The front camera is also mirrored horizontally; postScale applies the mirror after the
        // rotation.
        if (cameraId == CameraCharacteristics.LENS_FACING_FRONT) {
            matrix.postScale(-1f, 1f)
        }

        // Filter is true, so rotated pixels are smoothed rather than nearest-sampled.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, matrix, true)
    }

}
