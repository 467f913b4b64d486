/*
 * Opens TakePhotoAQActivity for a result and passes the returned photo to takephotoCallback. run
 * registers the activity-result listener first and only then starts the activity with request code
 * 1002. This order means a listener already exists when the result comes back.
 */
package uts.sdk.modules.msNativeCall

import android.content.Intent

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSJSONObject
import io.dcloud.uts._uO

class TakePhotoAQIntentRunable : Runnable {
    override fun run() {
        val intent: Intent = Intent(UTSAndroid.getUniActivity(), TakePhotoAQActivity::class.java);
        // 启动照相机程序
        UTSAndroid.onAppActivityResult(fun(requestCode: Int, resultCode: Int, data: Intent?){
            // 1002 must match the request code passed to startActivityForResult below; results for
            // other codes belong to other screens and are left alone.
            if (requestCode == 1002) {
                // If data or extras are missing, the code falls through to the empty-object
                // callback below, still with code 0.
                if (data != null) {
                    val extras = data.getExtras();
                    if (extras != null) {
                        var base64ImageData = extras.get(TAKEPHOTO_RESULT.KEY.IMG_BASE64) as String;
                        var pathImageData = extras.get(TAKEPHOTO_RESULT.KEY.IMG_PATH) as String;
                        // When no base64 text came back, it is filled in from the path through
                        // readExtendImage, so both keys are still sent.
                        if (base64ImageData == "") {//话说难道不可能出现返回path也为空的情况吗？
                            base64ImageData = readExtendImage(pathImageData);
                        }
                        takephotoCallback(0, _uO(
                            "imageBase64" to base64ImageData,
                            "imagePath" to pathImageData,
                        ))
                        // Returning here skips the empty-object callback, so a matching result is
                        // reported once.
                        return
                    }
                }
                takephotoCallback(0, UTSJSONObject())
            }
        });
        UTSAndroid.getUniActivity()!!.startActivityForResult(intent, 1002);
    }
}
