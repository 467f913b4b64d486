package uts.sdk.modules.msFilePicker

import io.dcloud.uts.UTSJSONObject

public open class TFilePickOptionJSONObject : UTSJSONObject() {
    /**
     * lateinit: reading count before it is assigned throws.
     */
    open lateinit var count: Number
}
