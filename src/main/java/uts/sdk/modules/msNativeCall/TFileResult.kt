package uts.sdk.modules.msNativeCall

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * A picked file: name, size and path on success, errMsg on failure.
 */
open class TFileResult (
  open var name: String? = null,
  open var size: Number? = null,
  open var tempFilePath: String? = null,
  @JsonNotNull
  open var success: Boolean = false,
  open var errMsg: String? = null
) : UTSObject()
