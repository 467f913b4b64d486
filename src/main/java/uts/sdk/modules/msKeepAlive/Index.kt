package uts.sdk.modules.msKeepAlive

import uts.sdk.modules.msRecordMonitor.startService
import uts.sdk.modules.msRecordMonitor.stopService

/**
 * 开启保活服务
 **/
public val startKeepAlive: () -> Unit = {
    startService()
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
    stopService()
}

/**
 * JS entry point delegating to stopKeepAlive.
 */
public fun stopKeepAliveByJs() {
    stopKeepAlive()
}
