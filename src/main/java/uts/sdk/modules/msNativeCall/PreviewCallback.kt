package uts.sdk.modules.msNativeCall

/**
 * Accepts a preview result and returns at once, doing nothing with it.
 */
val previewCallbackFunction = fun(err: Number, imagePath: String, width: Number, height: Number): Unit {
	return
}
