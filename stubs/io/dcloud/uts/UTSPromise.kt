// Stand-in for the app runtime's script-layer Promise (the host program, served by no registry):
// the function runs at once, the promise settles once, and a throw in the function rejects it.
package io.dcloud.uts

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred

class UTSPromise<T>(executor: (resolve: (T) -> Unit, reject: (Any?) -> Unit) -> Unit) {
    private val result = CompletableDeferred<T>()

    init {
        try {
            executor({ value -> result.complete(value) }, { reason -> reject(reason) })
        } catch (e: Throwable) {
            reject(e)
        }
    }

    private fun reject(reason: Any?) {
        result.completeExceptionally(reason as? Throwable ?: UTSPromiseRejection(reason))
    }

    internal fun deferred(): Deferred<T> = result
}

/** The reason of a promise rejected with a value that is not a Throwable. */
class UTSPromiseRejection(val reason: Any?) : Exception("Promise rejected: $reason")

fun <T> UTSPromise<T>.toDeferred(): Deferred<T> = deferred()
