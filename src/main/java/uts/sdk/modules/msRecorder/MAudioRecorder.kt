/*
 * Bridges a Bluetooth headset and microphone capture to two callbacks, one for Bluetooth status
 * and one for audio. initRecorder registers a broadcast receiver, checks the adapter, then after a
 * 1 s delay asks for the headset profile proxy; refreshHeadset stores the first connected headset
 * and reports it. start turns on headset voice recognition (SCO) before starting capture, and stop
 * undoes these steps in reverse order. readData, driven every 40 ms by startRecorderInterval,
 * sends Base64 audio chunks to the audio callback. destroy stops, releases, clears the interval
 * and unregisters the receiver.
 */
package uts.sdk.modules.msRecorder

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothHeadset
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioManager
import android.media.AudioRecord
import android.os.Build
import android.util.Base64

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.clearInterval
import io.dcloud.uts.compareTo
import io.dcloud.uts.console
import io.dcloud.uts.numberEquals
import io.dcloud.uts.setInterval
import io.dcloud.uts.setTimeout

public class MAudioRecorder {

	/**
	 * Stays null until initRecorder runs, so refreshHeadset does nothing before then.
	 */
	private var adapter : BluetoothAdapter? = null
	private val audioManager : AudioManager
	/**
	 * Set and cleared together with mBluetoothDevice by refreshHeadset; SCO start and stop need
	 * both to be non-null.
	 */
	internal var mBluetoothHeadset : BluetoothHeadset? = null
	internal var mBluetoothDevice : BluetoothDevice? = null
	/**
	 * -1 means no timer is pending; both timers are compared with numberEquals before being
	 * cleared.
	 */
	private var connectTimer : Number = -1
	private var recorderTimer : Number = -1
	private var mRecorder : AudioRecord? = null
	private var recorderCallback : ((RecorderData) -> Unit)? = null

	internal var deviceName : String = ""
	private var bluetoothCallback : ((BluetoothData)->Unit)? = null

	constructor() {
		// A no-op default, so audio errors reported before start reach no caller code.
		recorderCallback = fun(_){}
		// Needs an app context, because the non-null cast throws if none is available.
		audioManager = (UTSAndroid.getAppContext()?.getSystemService(Context.AUDIO_SERVICE) ) as AudioManager
	}

	//初始化 返回蓝牙设备状态
	public fun initRecorder(callback : ((BluetoothData)->Unit)){
		// Stored before the receiver is registered, so later Bluetooth broadcasts can report
		// through it.
		bluetoothCallback = callback

		//注册广播接收者 用于监听蓝牙的变化
		initReceiver()

		//获取BluetoothAdapter
		adapter = BluetoothAdapter.getDefaultAdapter()
		if (adapter == null) {
			console.log("当前设备不支持蓝牙")
			// Status 0 with a reason, and the headset lookup is skipped; the receiver is still
			// registered, so a later STATE_ON broadcast still reaches the callback.
			callbackBluetooth(BluetoothData(0, "当前设备不支持蓝牙"), this)
			return
		}
		if (!adapter!!.isEnabled()) {
			console.log("当前设备蓝牙已关闭")
			callbackBluetooth(BluetoothData(0, "当前设备蓝牙已关闭"), this)
			return
		}

		//获取蓝牙连接设备
		clearConnectTimer()
		// Any pending lookup is cleared first, so repeated calls leave at most one refreshHeadset
		// scheduled.
		connectTimer = setTimeout(fun(){
			refreshHeadset()
		}, 1000)
	}
	//开始录音
	public fun start(callback : ((RecorderData)->Unit)) {
		recorderCallback = callback
		try {
			// SCO is requested before capture; with no headset, startSco returns quietly and
			// capture still starts.
			startSco()
			recorder.start(callback)
		}catch(e : Throwable){
			console.log("=startRecorder=>", e)
			// Any throw from start, such as a missing audio permission, is reported as status 0
			// with length 0.
			callbackVoice(RecorderData(0, "开启语音发生错误，请检查音频权限是否添加！", 0), this)
		}
	}
	//停止录音
	public fun stop() {
		try {
			recorder.stop()
			stopSco()
		}catch(e : Throwable){
			console.log("=stopRecorder=>", e)
			callbackVoice(RecorderData(0, "关闭录音发生错误", 0), this)
		}
	}
	//释放内存
	public fun destroy() {
		try {
			// Stops the shared recorder that start began, and SCO with it.
			stop()
			// Runs after stop, so capture and SCO are already ended before the recorder is freed.
			releaseRecorder()
			if (!numberEquals(recorderTimer, -1)) {
				clearInterval(recorderTimer)
				recorderTimer = -1
			}
			UTSAndroid.getUniActivity()?.unregisterReceiver(mBroadcastReceiver)
		}catch(e : Throwable){
			console.log("=destroy=>", e)
		}
	}
	private fun clearConnectTimer() {
		if (!numberEquals(connectTimer, -1)) {
			clearInterval(connectTimer)
			connectTimer = -1
		}
	}
	//刷新蓝牙
	internal fun refreshHeadset() {
		if (adapter == null) {
			return
		}
		// The proxy arrives later through MHeadsetListener; only onServiceConnected for HEADSET is
		// handled, and disconnection is ignored.
		adapter!!.getProfileProxy(UTSAndroid.getAppContext(), MHeadsetListener(fun(type : String, i : Int, profile : BluetoothProfile?){
			try {
				if ("onServiceConnected" == type) {
					if (i == BluetoothProfile.HEADSET) {
						if (profile == null) return
						val mHeadset : BluetoothHeadset = profile as BluetoothHeadset
						val connectedList = UTSArray.fromNative(mHeadset.getConnectedDevices() as MutableList<BluetoothDevice>)
						if (connectedList.length > 0) {
							// Only the first connected device is used; with two headsets
							// connected, the one at index 0 wins.
							val mDevice = connectedList[0]
							mBluetoothHeadset = mHeadset
							mBluetoothDevice  = mDevice
							deviceName = mDevice.getName()
							console.log("蓝牙设备已连接")
							callbackBluetooth(BluetoothData(1, deviceName), this)
						} else {
							mBluetoothHeadset = null
							mBluetoothDevice = null
							deviceName = ""
							console.log("未连接到蓝牙耳机设备")
							// Both branches report status 1; an empty name means no headset is
							// connected.
							callbackBluetooth(BluetoothData(1, ""), this)
						}
					}
				}
			}catch(e : Throwable){
				console.log("==headset connect=>", e)
			}
		}), BluetoothProfile.HEADSET)
	}
	//开启sco
	private fun startSco() {
		try {
			if (mBluetoothHeadset == null || mBluetoothDevice == null) return
			mBluetoothHeadset!!.startVoiceRecognition(mBluetoothDevice!!)
			console.log("====开启sco===>")
		}catch(e : Throwable){
			console.log("====startSco===>", e)
		}
	}
	private fun stopSco() {
		try {
			if (mBluetoothHeadset == null || mBluetoothDevice == null) return
			mBluetoothHeadset!!.stopVoiceRecognition(mBluetoothDevice!!)
			console.log("====关闭sco===>")
		}catch(e : Throwable){
			console.log("====stopSco===>", e)
		}
	}
	private fun startRecorderInterval() {
		// Starts only when no interval exists, so repeated calls do not stack readers.
		if (numberEquals(recorderTimer, -1)) {
			recorderTimer = setInterval(fun(){
				readData(this)
			}, 40)
		}
	}
	//本地采集音频
	private fun readData(that : MAudioRecorder) {
		// Each tick posts its work to the "io" dispatcher, so the blocking read stays off the
		// timer's thread.
		UTSAndroid.getDispatcher("io").async(fun(_){
			try {
				//开始采集数据
				if (that.mRecorder == null) return
				if (AudioRecord.RECORDSTATE_RECORDING == that.mRecorder!!.getRecordingState()) {
					// Always 1280 bytes per tick, and the callback's length field reports this
					// fixed size.
					val audioData = ByteArray(1280)
					that.mRecorder!!.read(audioData, 0, audioData.size)
					//转换成 String类型
					val str = Base64.encodeToString(audioData, Base64.NO_WRAP)
					callbackVoice(RecorderData(1, str, 1280), that)
				}


			}catch(e : Throwable){
				console.log("=readData=>", e)
				callbackVoice(RecorderData(0, "音频采集错误", 0), that)
			}
		}, null)
	}
	private fun releaseRecorder() {
		try {
			if (mRecorder != null) {
				// Stops only if it is still recording, then releases; setting it to null makes
				// readData return early afterwards.
				if (AudioRecord.RECORDSTATE_RECORDING == mRecorder!!.getRecordingState()) mRecorder!!.stop()
				mRecorder!!.release()
				mRecorder = null
			}
		}catch(e : Throwable){
			console.log("=releaseRecorder=>", e)
		}
	}
	/**
	 * The instance is passed explicitly so lambdas and dispatcher tasks report to the right
	 * callbacks.
	 */
	private fun callbackVoice(data : RecorderData, that : MAudioRecorder) {
		if (that.recorderCallback == null) return
		that.recorderCallback!!.invoke(data)
	}
	internal fun callbackBluetooth(data : BluetoothData, that : MAudioRecorder) {
		if (that.bluetoothCallback == null) return
		that.bluetoothCallback!!.invoke(data)
	}



	/****BroadcastReceiver广播相关的***/

	private fun initReceiver() {
		// 监听蓝牙开关、ACL 连接状态与 sco 状态的变化
		mBroadcastReceiver.addCallback(fun(context : Context, intent : Intent){
			try {
				if (BluetoothAdapter.ACTION_STATE_CHANGED == intent.getAction()) {
					val blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)
					// (1.1)蓝牙开启完成
					if (BluetoothAdapter.STATE_ON == blueState) {
						console.log("===蓝牙已开启===>")
						// On and off both report status 0; the turning states are only logged.
						callbackBluetooth(BluetoothData(0, "蓝牙已开启"), this)
					}else if (BluetoothAdapter.STATE_OFF == blueState) {
						// (2.1)蓝牙关闭已完成
						console.log("===蓝牙已关闭===>")
						callbackBluetooth(BluetoothData(0, "蓝牙已关闭"), this)
					}else if (BluetoothAdapter.STATE_TURNING_ON == blueState) {
						// (1.2)蓝牙开启中..
						console.log("===蓝牙正在开启===>")
					}else if (BluetoothAdapter.STATE_TURNING_OFF == blueState) {
						// (2.2)蓝牙关闭中..
						console.log("===蓝牙正在关闭===>")
					}
				}else if (BluetoothDevice.ACTION_FOUND == intent.getAction()) {
					// (2.3)发现新设备
					console.log("===发现新设备===>")
				}else if (BluetoothDevice.ACTION_ACL_CONNECTED == intent.getAction()) {
					// (2.3)设备ACL已连接
					console.log("===设备ACL已连接===>")
					// Connect and disconnect events both restart the 1 s timer, so a burst of ACL
					// events leads to one refreshHeadset.
					clearConnectTimer()
					connectTimer = setTimeout(fun(){
						refreshHeadset()
					}, 1000)
				}else if (BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED == intent.getAction()) {
					// (2.3)设备ACL即将断开连接
					console.log("===设备ACL即将断开连接===>")
				}else if (BluetoothDevice.ACTION_ACL_DISCONNECTED == intent.getAction()) {
					// (2.3)设备ACL已断开连接
					console.log("===设备ACL已断开连接===>")
					clearConnectTimer()
					connectTimer = setTimeout(fun(){
						refreshHeadset()
					}, 1000)
				}
				else if (AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED == intent.getAction()) {
					console.log("===sco模式切换===>")
				}

			}catch(e : Throwable){
				console.log("=蓝牙广播处理=>", e)
			}
		})
		// 动态注册广播接收器
		var intentFilter = IntentFilter()
		// This custom action passes the filter, but the callback has no branch for it.
		intentFilter.addAction("ACTION_TO_NATIVE")
		intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
		intentFilter.addAction(BluetoothDevice.ACTION_FOUND)
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
		intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED)
		intentFilter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED)
		// From API 33 registration takes an export flag; here the receiver is marked exported.
		if (Build.VERSION.SDK_INT >= 33) {
			//Android 13 及以上使用下面的处理类型：
			UTSAndroid.getUniActivity()?.registerReceiver(mBroadcastReceiver, intentFilter, Context.RECEIVER_EXPORTED)
		} else {
			//Android 13 以下用法：
			UTSAndroid.getUniActivity()?.registerReceiver(mBroadcastReceiver, intentFilter)
		}
	}

}
