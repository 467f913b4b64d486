package uts.sdk.modules.msCamera

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class TImageResult (
  @JsonNotNull
  open var isSuccess: Boolean = false,
  open var errMsg: String? = null,
  open var image: String? = null,
  open var imagePath: String? = null,
  @JsonNotNull
  open var width: Number,
  @JsonNotNull
  open var height: Number
) : UTSObject()
