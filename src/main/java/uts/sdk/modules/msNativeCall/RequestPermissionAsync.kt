/*
 * Requests the given permissions on the current uni activity and resolves with true only when all
 * of them are granted. A partial grant rejects with the granted list, and the do-not-ask callback
 * rejects with doNotAskList.
 */
package uts.sdk.modules.msNativeCall

import android.app.Activity
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise
import io.dcloud.uts.console

val requestPermissionAsyncFunction = fun(permissionNeed: UTSArray<String>): UTSPromise<Any?> {
	return UTSPromise({ resolve, reject ->
		val activity: Activity = UTSAndroid.getUniActivity()!!
		UTSAndroid.requestSystemPermission(
			activity,
			permissionNeed,
			{ allRight: Boolean, grantedList: UTSArray<String> ->
				if (allRight) {
					console.log(allRight)
					resolve(allRight);
				} else {
					// 未全部赋权
					reject(grantedList);
				}
			},
			{ doNotAsk: Boolean, doNotAskList: UTSArray<String> ->
				// 权限被禁止
				reject(doNotAskList);
			}
		)
	})
}
