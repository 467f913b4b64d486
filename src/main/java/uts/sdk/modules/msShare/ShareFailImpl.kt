/*
 * Builds a share error from a code, taking its message from MyAPIErrors, or an empty string for
 * unknown codes.
 */
package uts.sdk.modules.msShare

import io.dcloud.uniapp.UniError

open class ShareFailImpl(errCode: Number) : UniError(), ShareFail {
    init {
        this.errSubject = UniErrorSubject;
        this.errCode = errCode;
        this.errMsg = MyAPIErrors[errCode] ?: "";
    }
}
