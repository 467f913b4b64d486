package uts.sdk.modules.msCamera

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TQRCodeResult (
  @JsonNotNull
  open var isSuccess: Boolean = false,
  open var errMsg: String? = null,
  open var result: String? = null
) : UTSObject()
