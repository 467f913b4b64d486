package uts.sdk.modules.msFilePicker

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * count is JsonNotNull, so it must be present when parsed.
 */
public open class TFilePickOption (
    @JsonNotNull
    open var count : Number
) : UTSObject() {

}
