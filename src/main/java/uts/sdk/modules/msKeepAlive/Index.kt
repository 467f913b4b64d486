package uts.sdk.modules.msKeepAlive

/**
 * 开启保活服务
 **/
public val startKeepAlive: () -> Unit = {

}

/**
 * JS entry point delegating to startKeepAlive.
 */
public fun startKeepAliveByJs() {
    startKeepAlive()
}

/**
 * 停止保活服务
 **/
public val stopKeepAlive: () -> Unit = {

}

/**
 * JS entry point delegating to stopKeepAlive.
 */
public fun stopKeepAliveByJs() {
    stopKeepAlive()
}
