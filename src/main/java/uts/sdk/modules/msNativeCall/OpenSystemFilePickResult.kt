/*
 * Builds the activity-result listener that turns a picked document URI into a TFileResult.
 * Media-provider documents are resolved by querying the external MediaStore files table for the
 * row whose _id follows the colon in the document ID. External-storage documents are mapped from a
 * primary: or raw: ID to a path. Each branch checks the extension against the same
 * txt/doc/docx/ppt/pptx/xls/xlsx list and reports name, size and path with 0, or an errMsg key
 * with -1. Any exception ends as pathNotExist.
 */
package uts.sdk.modules.msNativeCall

import android.app.Activity
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import io.dcloud.uts.UTSArray
import io.dcloud.uts._uA
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.lastIndexOf
import io.dcloud.uts.numberEquals
import io.dcloud.uts.plus
import io.dcloud.uts.slice
import io.dcloud.uts.split
import io.dcloud.uts.toLowerCase
import java.io.File
import kotlin.jvm.internal.Ref

/**
 * 使用系统文件选择器拾取文件
 */
val openFilePickResult = fun(callback: (err: Number, res: TFileResult) -> Unit, filePath: Ref.ObjectRef<String>, main: Activity): (Int, Int, Intent?) -> Unit {
	// The returned listener sees every activity result. It acts only on request code 200, which
	// matches openSystemFilePick; a result without a URI, as a cancel gives, is chooseFileTips.
	return fun(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == 200 && data?.getData() == null) {
			callback(-1, TFileResult(success = false, errMsg = "system.chooseFileTips"))
		} else if (requestCode == 200) {
			val uri = data!!.getData()
			val authority = uri?.getAuthority()
			val path = uri?.getPath()
			console.log(uri)
			console.log("path", path)
			console.log("authority")
			console.log("authority", authority)

			//path为null，返回指示
			if (path == null) {
				val tFileResult = TFileResult(success = false, errMsg = "system.pathNotExist")
				callback(-1, tFileResult)
			} else {
				// Seeds the shared holder with the URI path; the branches below replace it with a
				// file path when they succeed.
				filePath.element = path
				try {
					// getDocumentId throws for a URI that is not a document URI; the catch at the
					// end turns that into pathNotExist.
					val docId = DocumentsContract.getDocumentId(uri)
					// Stays 0 when no SIZE value is read; the media branch then falls back to the
					// file length, while the external branches report 0.
					var size: Number = 0
					when (authority) {
						//1.1媒体文件
						"com.android.providers.media.documents" -> {
							//1.1.2通过ContentResolver获取真实路径。

							val split = docId.split(":")

							//1.1.3长度大于0，获取Uri
							if (UTSArray.fromNative(split).length > 0) {
								// For a docId such as "document:42", the first part is "document"
								// and split[1] is "42", the row _id queried below.
								val type = UTSArray.fromNative(split)[0]
								val contentUri: Uri
								val cursor: Cursor?

								val selection = "_id=?"
								// Throws when the ID has no colon, and the outer catch reports
								// that as pathNotExist.
								val selectionArgs = split[1]

								// 对于所有类型的媒体，共同的projections
								val projection = arrayOf(MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.SIZE)
								// 存储在外部存储器里
								contentUri = MediaStore.Files.getContentUri("external")
								// Returns at most the one row with that _id; every path below that
								// finishes without an exception closes the cursor.
								cursor = main.getContentResolver().query(
									contentUri,
									projection,
									selection,
									arrayOf(selectionArgs),
									null
								)

								//1.1.4获取相关数据
								if (cursor != null && cursor.moveToFirst()) {
									val dataIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA)
									if (dataIndex >= 0) {
										// The DATA column holds an absolute path, e.g.
										// "/storage/emulated/0/Documents/a.docx", giving the name
										// "a.docx" and the extension "docx".
										val fullPath = cursor.getString(dataIndex)
										filePath.element = fullPath

										val nameIndex = fullPath.lastIndexOf("/")
										if (nameIndex >= 0) {
											//得到文件名
											val name = fullPath.slice(nameIndex + 1)
											//判断文件类型
											val extIndex = name.lastIndexOf(".")
											// A name without a dot has no extension, which the allow list refuses.
											val fileEx = if (extIndex > -1) name.slice(extIndex + 1) else ""
											// The extension is lowercased before lookup, so "DOCX"
											// passes, while "a.tar.gz" yields "gz" and is refused.
											if (fileEx == "" || _uA("txt", "ppt", "pptx", "doc", "docx", "xlsx", "xls").indexOf(fileEx.toLowerCase()) == -1) {
												val tFileResult = TFileResult(success = false, errMsg = "system.fileFormatNotAllow")
												callback(-1, tFileResult)
												//关闭游标
												cursor.close()
												// Leaves only this listener call, after the failure
												// callback and the cursor close.
												return
											}
											//得到文件size
											val sizeIndex = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE)
											if (sizeIndex >= 0) {
												size = cursor.getLong(sizeIndex)
											}

											//size为0时从文件重新读取大小
											val sizeByFile = if (numberEquals(size, 0)) File(fullPath).length() else size
											//关闭游标
											cursor.close()

											// tempFilePath is the DATA path just stored into
											// filePath.
											val tFileResult = TFileResult(
												name = name,
												size = sizeByFile,
												tempFilePath = filePath.element,
												success = true,
												errMsg = "")
											callback(0, tFileResult)
										} else {
											// Reached when the DATA path contains no slash.
											val tFileResult = TFileResult(success = false, errMsg = "system.chooseFileTips")
											callback(-1, tFileResult)
											//关闭游标
											cursor.close()
										}
									} else {
										val tFileResult = TFileResult(success = false, errMsg = "system.pathNotExist")
										callback(-1, tFileResult)
										//关闭游标
										cursor.close()
									}
								} else {
									// A null cursor or an empty result, meaning no row with that
									// _id, ends as pickFileError.
									console.log(cursor)
									console.log(cursor?.moveToFirst())
									cursor?.close()
									val tFileResult = TFileResult(success = false, errMsg = "system.pickFileError")
									callback(-1, tFileResult)
								}
							} else {
								val tFileResult = TFileResult(success = false, errMsg = "system.pathNotExist")
								callback(-1, tFileResult)
							}
						}
						//1.2外部文件
						"com.android.externalstorage.documents" -> {
							console.log("外部文件：", docId)
							console.log(docId.startsWith("primary:"))
							// Only the primary volume and raw paths are turned into file paths;
							// any other volume ID falls to pathNotExist.
							if (docId.startsWith("primary:")) {
								// "primary:Documents/a.txt" leaves "Documents/a.txt", which is
								// appended to the external storage root.
								val fileDocPath = File(docId.slice(8))

								//获取文件名
								val fileName = fileDocPath.getName()
								//获取文件路径
								filePath.element = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + fileDocPath.getPath()
								//获取文件类型
								val fileEx = fileDocPath.extension

								//获取文件size
								if (fileEx != "" && _uA("txt", "ppt", "pptx", "doc", "docx", "xlsx", "xls").indexOf(fileEx.toLowerCase()) != -1) {
									// Size comes from the SIZE column the document URI itself
									// returns, not from the file; with no row it is reported as 0.
									val cursor = main.getContentResolver().query(uri!!, arrayOf(MediaStore.MediaColumns.SIZE), null, null, null)
									if (cursor != null && cursor.moveToFirst()) {
										size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
									}
									cursor?.close()
									console.log("文件大小: ", size)
									val tFileResult = TFileResult(
										name = fileName,
										size = size,
										tempFilePath = filePath.element,
										success = true,
										errMsg = "")
									callback(0, tFileResult)
								} else {
									val tFileResult = TFileResult(success = false, errMsg = "system.fileFormatNotAllow")
									callback(-1, tFileResult)
								}
							} else if (docId.startsWith("raw:")) {
								// For "raw:/storage/emulated/0/Download/a.txt", the text after the
								// four-character prefix is already an absolute path, with the name
								// "a.txt" and the extension "txt".
								val fileDocPath = File(docId.slice(4))
								//获取文件名
								val fileName = fileDocPath.getName()
								//获取文件路径
								filePath.element = fileDocPath.getAbsolutePath()
								console.log("raw:情况下的文件绝对路径", filePath.element)
								//获取文件类型
								val fileEx = fileDocPath.extension

								//获取文件size
								if (fileEx != "" && _uA("txt", "ppt", "pptx", "doc", "docx", "xlsx", "xls").indexOf(fileEx.toLowerCase()) != -1) {
									// As in the primary branch, the size is read from the URI's
									// SIZE column and stays 0 when there is no row.
									val cursor = main.getContentResolver().query(uri!!, arrayOf(MediaStore.MediaColumns.SIZE), null, null, null)
									if (cursor != null && cursor.moveToFirst()) {
										size = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.SIZE))
									}
									cursor?.close()
									console.log("文件大小: ", size)
									val tFileResult = TFileResult(
										name = fileName,
										size = size,
										tempFilePath = filePath.element,
										success = true,
										errMsg = "")
									callback(0, tFileResult)
								} else {
									val tFileResult = TFileResult(success = false, errMsg = "system.fileFormatNotAllow")
									callback(-1, tFileResult)
								}
							} else {
								// Another volume, such as an SD card, has no path known here.
								callback(-1, TFileResult(success = false, errMsg = "system.pathNotExist"))
							}
						}
						// Another provider, such as downloads, gives no file path here.
						else -> callback(-1, TFileResult(success = false, errMsg = "system.pathNotExist"))
					}
				} catch (err: Throwable) {
					// Any throwable, whether from ID parsing, the query or file access, is
					// reported as pathNotExist and is not rethrown.
					console.log(err)
					val tFileResult = TFileResult(success = false, errMsg = "system.pathNotExist")
					callback(-1, tFileResult)
				}
			}
		}
	}
}
