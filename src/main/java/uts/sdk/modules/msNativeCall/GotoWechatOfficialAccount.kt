package uts.sdk.modules.msNativeCall

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import io.dcloud.uts.UTSAndroid

val gotoWechatOfficialAccountFunction = fun(officialAccountID: String, callback: (err: Number, res: String) -> Unit): Unit {
	val wechatPackageName = "com.tencent.mm"
	val context = UTSAndroid.getAppContext()!!
	val packageManager = context.getPackageManager()

	try {
		// 未安装微信时抛出 NameNotFoundException
		packageManager.getPackageInfo(wechatPackageName, PackageManager.GET_ACTIVITIES)
		val intent = Intent()
		intent.setAction(Intent.ACTION_VIEW)
		val uri = Uri.parse("weixin://dl/officialaccount?officialAccountID=" + officialAccountID)
		intent.setData(uri)

		// The !! throws if no activity is available, and only NameNotFoundException is caught.
		val uniActivity = UTSAndroid.getUniActivity()!!
		uniActivity.startActivity(intent)
	} catch (e: PackageManager.NameNotFoundException) { }
}
