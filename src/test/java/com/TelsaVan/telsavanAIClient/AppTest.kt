package com.TelsaVan.telsavanAIClient

import android.app.Activity
import android.content.Intent
import android.view.TextureView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.TelsaVan.telsavanAIClient.wxapi.WXEntryActivity
import com.TelsaVan.telsavanAIClient.wxapi.WXPayEntryActivity
import io.dcloud.uts.UTSAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import uts.sdk.modules.msNativeCall.CustomCameraActivity
import uts.sdk.modules.msNativeCall.TakePhotoAQActivity
import com.TelsaVan.telsavanAIClient.ms_native_call.R as CameraR

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @Test
    fun mainActivityIsTheLauncherAndTheRuntimesActivity() {
        val app = RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        assertSame(main, UTSAndroid.getUniActivity())
        assertEquals(main.getString(R.string.app_name), (shadowOf(main).contentView as TextView).text)
    }

    @Test
    fun cameraPreviewOpensWithItsLayout() {
        val camera = Robolectric.buildActivity(CustomCameraActivity::class.java).setup().get()
        assertTrue(camera.findViewById<View>(CameraR.id.textureView) is TextureView)
        assertEquals(View.VISIBLE, camera.findViewById<ImageView>(CameraR.id.flashOnBtn).visibility)
        assertEquals(View.GONE, camera.findViewById<ImageView>(CameraR.id.flashOffBtn).visibility)
        camera.findViewById<ImageView>(CameraR.id.iv_back).performClick()
        assertTrue(camera.isFinishing)
    }

    @Test
    fun questionPhotoOpensWithItsLayout() {
        val screen = Robolectric.buildActivity(TakePhotoAQActivity::class.java).setup().get()
        assertTrue(screen.findViewById<View>(CameraR.id.textureView) is TextureView)
        assertEquals(screen.getString(CameraR.string.tkphoto_1), screen.findViewById<TextView>(CameraR.id.textView1).text)
        assertEquals(screen.getString(CameraR.string.tkphoto_2), screen.findViewById<TextView>(CameraR.id.textView2).text)
        screen.findViewById<ImageView>(CameraR.id.iv_back).performClick()
        assertTrue(screen.isFinishing)
    }

    @Test
    fun wechatCallbacksFinishAndPayAnswersUnpaid() {
        assertTrue(Robolectric.buildActivity(WXEntryActivity::class.java).create().get().isFinishing)
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).create().get()
        assertTrue(pay.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
    }
}
