package uts.sdk.modules.msNativeCall

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.util.Base64
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.compareTo

/**
 * 使用系统选择器拾取图片、视频或任意文件; each picked document reaches the callback as (0, its bytes
 * in Base64), at most count of them. A cancel or a document that can't be read gives (-1, "").
 */
val pickFileFunction = fun(type: String, count: Number, callback: (err: Number, res: String) -> Unit): Unit {
	val main = UTSAndroid.getUniActivity()!!
	val intent = Intent(Intent.ACTION_GET_CONTENT)
	intent.addCategory(Intent.CATEGORY_OPENABLE)
	intent.setType(when (type) {
		"image" -> "image/*"
		"video" -> "video/*"
		else -> "*/*"
	})
	//是否允许多选
	if (count > 1) {
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
	}
	// Registered before the picker starts; 201 must match the request code passed below.
	UTSAndroid.onAppActivityResult(fun(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode != 201) return
		val clip = data?.clipData
		val uris = if (clip != null) List(clip.itemCount) { clip.getItemAt(it).uri } else listOfNotNull(data?.data)
		if (resultCode != Activity.RESULT_OK || uris.isEmpty()) {
			callback(-1, "")
			return
		}
		for (uri: Uri in uris.take(count.toInt())) {
			val bytes = try {
				main.contentResolver.openInputStream(uri)?.use { it.readBytes() }
			} catch (e: Exception) {
				null
			}
			if (bytes != null) callback(0, Base64.encodeToString(bytes, Base64.NO_WRAP)) else callback(-1, "")
		}
	})
	main.startActivityForResult(intent, 201)
}
