/*
 * A UTS object with one count field, marked @JsonNotNull.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TFilePickOption(
    @JsonNotNull
    open var count: Number,
) : UTSObject()
