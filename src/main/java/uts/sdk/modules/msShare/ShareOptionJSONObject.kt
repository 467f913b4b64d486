package uts.sdk.modules.msShare

import io.dcloud.uts.UTSJSONObject

/**
 * The script side's share options; type must be set before it is read.
 */
public open class ShareOptionJSONObject : UTSJSONObject() {
    open var title: String? = null
    open lateinit var type: String
    open var label: String? = null
    open var url: String? = null
    open var content: String? = null
    open var fileExtension: String? = null
    open var imageUrl: String? = null
    open var path: String? = null
    open var summary: String? = null
    open var success: (() -> Unit)? = null
    open var fail: ((ShareFail) -> Unit)? = null
}
