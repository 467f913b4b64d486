/*
 * Tests the intent openSystemFilePickByJs starts and the TFileResult it builds from the picked
 * uri. pick launches the activity, grants read permission, opens the picker, answers with a uri or
 * a cancel, and returns the error code and result of the single script call. Media documents
 * resolve through a registered MediaProvider row; external-storage documents resolve from primary:
 * and raw: ids. File uris, unregistered media ids, other volumes, the downloads authority and
 * image formats end with -1 and a message key.
 */
package uts.sdk.modules.msNativeCall

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.MediaProvider
import testsupport.ScriptFunction
import testsupport.launchMain

@RunWith(RobolectricTestRunner::class)
class OpenSystemFilePickTest {
    /** Opens the picker with read permission granted and answers it with [picked], or cancels it. */
    private fun pick(picked: Uri?): Pair<Number, TFileResult> {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val script = ScriptFunction()
        openSystemFilePickByJs(TFilePickOption(1), script.callback)
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, started.intent.action)
        assertEquals(200, started.requestCode)
        // A null uri is sent as RESULT_CANCELED with no data; any other uri is sent as RESULT_OK
        // with the uri as data.
        shadowOf(main).receiveResult(started.intent, if (picked == null) Activity.RESULT_CANCELED else Activity.RESULT_OK,
            picked?.let { Intent().setData(it) })
        val (err, result) = script.calls.single()
        // single fails the test if the callback ran zero times or more than once.
        return err as Number to result as TFileResult
    }

    /**
     * Builds a documents-provider uri from an authority and a document id such as
     * "primary:Documents/a.txt".
     */
    private fun document(authority: String, id: String) = DocumentsContract.buildDocumentUri(authority, id)

    @Test
    fun pickerAsksForOfficeAndTextFiles() {
        val main = launchMain()
        shadowOf(main.application).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        openSystemFilePickByJs(TFilePickOption(1), ScriptFunction().callback)
        val intent = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals("*/*", intent.type)
        assertEquals("application/msword", intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!![1])
    }

    @Test
    fun pickedMediaDocumentGivesItsFile() {
        // Registers media row 42, so the id "document:42" resolves to this path and size; the
        // upper-case .DOCX is accepted.
        MediaProvider("42", "/storage/emulated/0/Download/b.DOCX", 2048).register()
        val (err, file) = pick(document("com.android.providers.media.documents", "document:42"))
        assertEquals(0, err)
        assertEquals(listOf("b.DOCX", 2048L, "/storage/emulated/0/Download/b.DOCX", true),
            listOf(file.name, file.size, file.tempFilePath, file.success))
    }

    @Test
    fun pickedExternalStoragePrimaryAndRawDocumentsGiveTheirFiles() {
        val (err, file) = pick(document("com.android.externalstorage.documents", "primary:Documents/a.txt"))
        assertEquals(0, err)
        assertEquals("a.txt", file.name)
        // A primary: id is resolved against the external storage directory; a raw: id is used as
        // the path as it stands.
        assertEquals(Environment.getExternalStorageDirectory().absolutePath + "/Documents/a.txt", file.tempFilePath)

        val (rawErr, raw) = pick(document("com.android.externalstorage.documents", "raw:/storage/emulated/0/Download/c.xls"))
        assertEquals(listOf(0, "c.xls", "/storage/emulated/0/Download/c.xls"), listOf(rawErr, raw.name, raw.tempFilePath))
    }

    @Test
    fun pickErrorsAreReportedWithMinusOne() {
        val script = ScriptFunction()
        launchMain()
        // Read permission is not granted here, so the call answers at once with -1 and the
        // permission key.
        openSystemFilePickByJs(TFilePickOption(1), script.callback)
        assertEquals(listOf(-1, "system.notReadExtendFilePermission"),
            script.calls.single().let { listOf(it[0], (it[1] as TFileResult).errMsg) })

        // In order: a PNG under primary and a JPG under raw are refused as formats, a file uri
        // gives pathNotExist, unregistered media id 7 gives pickFileError, a non-primary volume
        // and a downloads document give pathNotExist, and a cancel gives the choose-file tip.
        val results = listOf(
            pick(document("com.android.externalstorage.documents", "primary:DCIM/a.png")),
            pick(document("com.android.externalstorage.documents", "raw:/storage/emulated/0/DCIM/b.jpg")),
            pick(Uri.parse("file:///sdcard/a.txt")),
            pick(document("com.android.providers.media.documents", "document:7")),
            pick(document("com.android.externalstorage.documents", "1234-ABCD:Documents/a.txt")),
            pick(document("com.android.providers.downloads.documents", "msf:12")),
            pick(null)
        )
        assertArrayEquals(arrayOf("system.fileFormatNotAllow", "system.fileFormatNotAllow", "system.pathNotExist", "system.pickFileError",
            "system.pathNotExist", "system.pathNotExist", "system.chooseFileTips"), results.map { it.second.errMsg }.toTypedArray())
        assertEquals(List(7) { -1 }, results.map { it.first })
    }
}
