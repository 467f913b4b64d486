package uts.sdk.modules.msCamera

/**
 * A photo taken for a question: the same fields as a photo taken for translation.
 */
typealias TImageResult = TTranslateResult
