package uts.sdk.modules.msCamera

import android.graphics.BitmapFactory
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.ReaderException
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import io.dcloud.uts.UTSCallback
import java.io.File
import uts.sdk.modules.msNativeCall.gotoCameraPreview
import uts.sdk.modules.msNativeCall.gotoTakePhotoAQ
import uts.sdk.modules.msNativeCall.readExtendImage

/**
 * Copies the screen's photo into dirPath (made when missing) and gives the copy's path; an empty
 * dirPath keeps the screen's file.
 */
private fun copyInto(dirPath: String, path: String): String {
  val photo = File(path)
  val copy = if (dirPath == "") photo else File(dirPath, photo.name)
  if (copy.canonicalPath != photo.canonicalPath) photo.copyTo(copy, overwrite = true)
  return copy.path
}

/**
 * Takes the question photo through msNativeCall's camera screen; width and height are read from the
 * saved JPEG.
 */
val startTakePhotoAQ: (dirPath: String, callback: (data: TImageResult) -> Unit) -> Unit = { dirPath: String, callback: (data: TImageResult) -> Unit ->
  gotoTakePhotoAQ { _, photo ->
    val imagePath = (photo["imagePath"] as String?)?.let { copyInto(dirPath, it) }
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

/** Decodes the QR code in the picture at path with ZXing. */
private fun decodeQRCode(path: String): TQRCodeResult {
  val bitmap = BitmapFactory.decodeFile(path)
  val pixels = IntArray(bitmap.width * bitmap.height)
  bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
  val picture = BinaryBitmap(HybridBinarizer(RGBLuminanceSource(bitmap.width, bitmap.height, pixels)))
  return try {
    TQRCodeResult(isSuccess = true, result = QRCodeReader().decode(picture, mapOf(DecodeHintType.TRY_HARDER to true)).text)
  } catch (e: ReaderException) {
    TQRCodeResult(errMsg = "no QR code")
  }
}

/** The picture of the code comes from msNativeCall's camera screen (camera or album). */
val startScanQRCode: (callback: (data: TQRCodeResult) -> Unit) -> Unit = { callback: (data: TQRCodeResult) -> Unit ->
  gotoCameraPreview { _, path, _, _ ->
    callback(if (path == "") TQRCodeResult(errMsg = "cancel") else decodeQRCode(path))
  }
};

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

/** Takes the photo through msNativeCall's camera screen (camera or album); image is its data URL. */
val startTakePhotoTranslate: (dirPath: String, callback: (data: TTranslateResult) -> Unit) -> Unit = { dirPath: String, callback: (data: TTranslateResult) -> Unit ->
  gotoCameraPreview { _, path, width, height ->
    callback(if (path == "") TTranslateResult(errMsg = "cancel", width = 0, height = 0)
      else TTranslateResult(true, null, readExtendImage(path), copyInto(dirPath, path), width, height))
  }
};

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
