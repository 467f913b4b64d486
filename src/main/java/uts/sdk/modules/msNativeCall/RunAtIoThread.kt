/*
 * Runs the callback asynchronously on the UTS "io" dispatcher, without waiting.
 */
package uts.sdk.modules.msNativeCall

import io.dcloud.uts.UTSAndroid

val runAtIoThreadFunction = fun(callback: () -> Unit) {
    UTSAndroid.getDispatcher("io").async(fun(_: Any?) {
        callback()
    }, null)
}
