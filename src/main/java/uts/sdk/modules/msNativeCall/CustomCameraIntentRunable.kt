package uts.sdk.modules.msNativeCall

import android.content.Intent
import android.os.Bundle
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

/**
 * Opens CustomCameraActivity and passes its result to previewCallback.
 */
open class  CustomCameraIntentRunable() : Runnable {
    override public fun run() {
        val context = UTSAndroid.getUniActivity();
        var intent : Intent = Intent(context, CustomCameraActivity::class.java);

        // The listener is registered before the activity starts. Code 1001 must match the one
        // passed at launch; results for other codes belong to other screens and are left alone.
        UTSAndroid.onAppActivityResult { requestCode, resultCode, data ->
            if (requestCode == 1001) {
                if (data != null && data.getExtras() != null) {
                    var extras: Bundle = data.getExtras() as Bundle;
                    var imagePath = extras.get(AppConstant.KEY.IMG_PATH) as String ;
                    console.log(imagePath)
                    var width = extras.get(AppConstant.KEY.PIC_WIDTH) as Number;
                    console.log(width)
                    var height = extras.get(AppConstant.KEY.PIC_HEIGHT) as Number;
                    console.log(height);
                    previewCallback.invoke(0,imagePath,width,height)
                    return@onAppActivityResult;
                }

                // An empty path with zero sizes is passed when no extras come back.
                previewCallback.invoke(0,"",0,0);
            }
        }
        UTSAndroid.getUniActivity()!!.startActivityForResult(intent, 1001);
    }
}
