/*
 * Adapts BluetoothProfile.ServiceListener to one callback, tagging each event with the strings
 * "onServiceConnected" or "onServiceDisconnected" and passing a null proxy when the service
 * disconnects.
 */
package uts.sdk.modules.msRecorder

import android.bluetooth.BluetoothProfile

public class MHeadsetListener : BluetoothProfile.ServiceListener {
	private var connectCallback : ((String,Int,BluetoothProfile?)->Unit)? = null
	constructor(callback : ((String,Int,BluetoothProfile?)->Unit)){
		connectCallback = callback
	}
	override fun onServiceConnected(profile : Int, proxy : BluetoothProfile) {
		receiverData("onServiceConnected", profile, proxy)
	}
	override fun onServiceDisconnected(profile : Int) {
		receiverData("onServiceDisconnected", profile, null)
	}
	private fun receiverData(type : String, profile : Int, proxy : BluetoothProfile?) {
		if (connectCallback == null) return
		connectCallback!!.invoke(type, profile, proxy)
	}
}
