/*
 * Options for shareWithSystem, where type is required and must be image, video, file or text. Text
 * shares read summary, and the other types read path, then imageUrl. title sets the chooser
 * heading, and success and fail are optional callbacks.
 */
package uts.sdk.modules.msShare

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class ShareOption(
    title: String? = null,
    type: String,
    label: String? = null,
    url: String? = null,
    content: String? = null,
    fileExtension: String? = null,
    imageUrl: String? = null,
    path: String? = null,
    summary: String? = null,
    success: (() -> Unit)? = null,
    fail: ((ShareFail) -> Unit)? = null
) : UTSObject() {
    open var title: String? = title
    @JsonNotNull
    open var type: String = type
    open var label: String? = label
    open var url: String? = url
    open var content: String? = content
    open var fileExtension: String? = fileExtension
    open var imageUrl: String? = imageUrl
    open var path: String? = path
    open var summary: String? = summary
    open var success: (() -> Unit)? = success
    open var fail: ((ShareFail) -> Unit)? = fail
}
