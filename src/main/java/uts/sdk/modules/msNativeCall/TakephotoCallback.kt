/*
 * A no-op function value taking an error number and an image object.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSJSONObject

val takephotoCallbackFunction = fun(err: Number, image: UTSJSONObject){}
