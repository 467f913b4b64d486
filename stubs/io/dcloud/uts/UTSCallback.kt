// Stand-in for the app runtime's handle on a script-layer function (the host program, served by no
// registry). fnJS is where the modules cache the native wrapper they build around it.
package io.dcloud.uts

open class UTSCallback(private val function: (Array<out Any?>) -> Unit) {
    var fnJS: Any? = null

    operator fun invoke(vararg args: Any?) {
        function(args)
    }
}
