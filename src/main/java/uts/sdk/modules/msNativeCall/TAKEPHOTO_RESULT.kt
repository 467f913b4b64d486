/*
 * Constants for reading a photo result's extras, and the expected result code.
 */
package uts.sdk.modules.msNativeCall

object TAKEPHOTO_RESULT {
    object KEY {
        //返回base64
        const val IMG_BASE64: String = "img_base64"

        //返回照片文件在内容定位的路径
        const val IMG_PATH: String = "img_path"
    }

    object RESULT_CODE {
        /**
         * -1 is the same value as Activity.RESULT_OK.
         */
        const val RESULT_OK: Int = -1
    }
}
