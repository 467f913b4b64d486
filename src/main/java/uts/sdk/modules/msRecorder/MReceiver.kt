/*
 * Forwards each received broadcast to a single callback; a later addCallback replaces the earlier
 * one, and broadcasts that arrive before any callback is set are dropped.
 */
package uts.sdk.modules.msRecorder

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

public class MReceiver : BroadcastReceiver() {
	private var broadcastCallback : ((Context,Intent)->Unit)? = null
	override fun onReceive(context : Context, intent : Intent) {
		receiverIntent(context, intent)
	}
	//设置回调
	public fun addCallback(callback : ((Context,Intent)->Unit)) {
		broadcastCallback = callback
	}
	private fun receiverIntent(context : Context, intent : Intent) {
		if (broadcastCallback == null) return
		broadcastCallback!!.invoke(context, intent)
	}
}
