package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSPromise

/**
 * The body object passed here decides when and how the promise settles.
 */
val requestPermissionAsync =
    fun(permissionNeed: UTSArray<String>): UTSPromise<Any> {
        return UTSPromise(RequestPermissionAsyncBody(permissionNeed))
    }
