package uts.sdk.modules.msNativeCall

val pickFile = fun(type: String, count: Number, callback: (err: Number, res: String) -> Unit): Unit {
}
