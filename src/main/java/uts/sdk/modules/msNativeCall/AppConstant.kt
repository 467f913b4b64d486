package uts.sdk.modules.msNativeCall

/**
 * 应用程序常量
 */
object AppConstant {
    /**应程序所有传值的键值
     *
     */
    object KEY {

        /**拍照/摄像后返回的图片资源
         *
         */
        const val IMG_PATH = "img_path"

        /**拍摄成功后的照片的宽
         *
         */
        const val PIC_WIDTH = "pic_width"

        /**拍摄成功后的照片的高
         *
         */
        const val PIC_HEIGHT = "pic_height"


    }

    /**应用程序启动Activity的返回码
     *
     */
    object RESULT_CODE {


        /**请求成功，返回ok标识
         *
         */
        const val RESULT_OK = -1




    }


}
