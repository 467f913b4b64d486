/*
 * Starts the system document picker for text and office files once external-storage read
 * permission is confirmed, and registers openFilePickResult to handle the result together with the
 * shared filePath holder. Without permission it reports -1 with notReadExtendFilePermission at
 * once, and no picker opens.
 */
package uts.sdk.modules.msNativeCall

import android.Manifest
import android.content.Intent
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import kotlin.jvm.internal.Ref

val openSystemFilePickFunction = fun(option: TFilePickOption, callback: (err: Number, res: TFileResult) -> Unit): Unit {
	val main = UTSAndroid.getUniActivity()
	//检查读取权限
	val permissions = _uA(
		Manifest.permission.READ_EXTERNAL_STORAGE
	)
	// The !! throws here if no activity exists, before any permission check or picker starts.
	val checkPermission = UTSAndroid.checkSystemPermissionGranted(main!!, permissions)
	if (checkPermission) {
		//已经有了对应的权限
		console.log("当前已具备指定权限")
		val intent = Intent(Intent.ACTION_OPEN_DOCUMENT)
		// A mutable holder shared with the result listener, which overwrites it with the resolved
		// path.
		val filePath = Ref.ObjectRef<String>()
		filePath.element = ""
		intent.addCategory(Intent.CATEGORY_OPENABLE)
		intent.setType("*/*")

		val mimeType = arrayOf(
			"text/plain", // .txt文件
			"application/msword", // .doc文件
			"application/vnd.openxmlformats-officedocument.wordprocessingml.document", // .docx文件
			"application/vnd.ms-powerpoint", // .ppt文件
			"application/vnd.openxmlformats-officedocument.presentationml.presentation", // pptx文件
			"application/vnd.ms-excel", // .xls文件
			"application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", // .xlsx文件
		)
		//设置可选文件类型
		intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeType)
		//是否允许多选
		if (option.count > 1) {
			intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
		}
		//启动打开系统文件
		main.startActivityForResult(intent, 200)
		//监听打开系统文件
		UTSAndroid.onAppActivityResult(openFilePickResult(callback, filePath, main))
	} else {
		//没有权限
		val tFileResult = TFileResult(
			success = false,
			errMsg = "system.notReadExtendFilePermission",
		)
		callback(-1, tFileResult)
	}
}
