package uts.sdk.modules.msCamera

import android.graphics.BitmapFactory
import io.dcloud.uts.UTSCallback
import uts.sdk.modules.msNativeCall.gotoTakePhotoAQ

/**
 * Takes the question photo through msNativeCall's camera screen; width and height are read from the
 * saved JPEG.
 */
val startTakePhotoAQ: (dirPath: String, callback: (data: TImageResult) -> Unit) -> Unit = { dirPath: String, callback: (data: TImageResult) -> Unit ->
  gotoTakePhotoAQ { _, photo ->
    val imagePath = photo["imagePath"] as String?
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    if (imagePath != null) BitmapFactory.decodeFile(imagePath, bounds)
    callback(TImageResult(
      isSuccess = imagePath != null,
      errMsg = if (imagePath != null) null else "cancel",
      image = photo["imageBase64"] as String?,
      imagePath = imagePath,
      width = maxOf(bounds.outWidth, 0),
      height = maxOf(bounds.outHeight, 0)
    ))
  }
};

fun startTakePhotoAQByJs(
  dirPath: String,
  callback: UTSCallback
) {
  // Reuse the JS-side function cached on the callback, creating it on first use
  startTakePhotoAQ(dirPath, (callback.fnJS ?: run {
    callback.fnJS = fun(data: TImageResult) {
      callback.invoke(data);
    };
    // The run block yields the function it just stored, so the first call and every later one pass
    // the same object.
    callback.fnJS
  }) as (data: TImageResult) -> Unit);
}

val startScanQRCode: (callback: (data: TQRCodeResult) -> Unit) -> Unit = { callback: (data: TQRCodeResult) -> Unit -> };

fun startScanQRCodeByJs(
  callback: UTSCallback
) {
  // Same caching as the photo variant; the cast fails at run time if fnJS already holds a function
  // of another shape.
  startScanQRCode((callback.fnJS ?: run {
    callback.fnJS = fun(data: TQRCodeResult) {
      callback.invoke(data);
    };
    callback.fnJS
  }) as (data: TQRCodeResult) -> Unit);
}

val startTakePhotoTranslate: (dirPath: String, callback: (data: TTranslateResult) -> Unit) -> Unit = { dirPath: String, callback: (data: TTranslateResult) -> Unit -> };

fun startTakePhotoTranslateByJs(
  dirPath: String,
  callback: UTSCallback
) {
  startTakePhotoTranslate(dirPath, (callback.fnJS ?: run {
    callback.fnJS = fun(data: TTranslateResult) {
      callback.invoke(data);
    };
    callback.fnJS
  }) as (data: TTranslateResult) -> Unit);
}
