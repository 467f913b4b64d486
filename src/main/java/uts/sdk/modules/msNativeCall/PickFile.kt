package uts.sdk.modules.msNativeCall

val pickFileFunction = fun(type: String, count: Number, callback: (err: Number, res: String) -> Unit): Unit {
}
