package uts.sdk.modules.msFilePicker

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.provider.DocumentsContract
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.ScriptFunction
import testsupport.launchMain
import uts.sdk.modules.msNativeCall.TFileResult

@RunWith(RobolectricTestRunner::class)
class MsFilePickerTest {
    @Test
    fun openFilePickerIOSUsesTheSystemDocumentPicker() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val script = ScriptFunction()
        openFilePickerIOSByJs(TFilePickOptionJSONObject().apply { count = 1 }, script.callback)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)

        val picked = DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:Documents/plan.xlsx")
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        val (err, file) = script.calls.single()
        assertEquals(0, err)
        assertEquals("plan.xlsx", (file as TFileResult).name)
    }
}
