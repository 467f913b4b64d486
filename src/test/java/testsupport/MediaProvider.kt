package testsupport

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.provider.MediaStore
import org.robolectric.shadows.ShadowContentResolver

/**
 * The media store as a picked media document or the gallery's newest picture is looked up in: one
 * file, by its _id or as the only row. Like Android 11's, it refuses a LIMIT in the sort order.
 */
class MediaProvider(private val id: String, private val path: String, private val size: Long) : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
        require(sort?.contains("LIMIT") != true) { "Invalid token LIMIT" }
        val cursor = MatrixCursor(arrayOf(MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE))
        if (args == null || args.firstOrNull() == id) cursor.addRow(arrayOf<Any>(id, path, size))
        return cursor
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0

    fun register() = ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, this)
}
