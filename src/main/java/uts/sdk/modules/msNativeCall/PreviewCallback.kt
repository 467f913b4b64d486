package uts.sdk.modules.msNativeCall

/**
 * Every argument is ignored and nothing happens.
 */
val previewCallback = fun(err: Number, imagePath: String, width: Number, height: Number): Unit {
	return
}
