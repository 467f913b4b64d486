/*
 * Payload handed to the recorder callback: data holds Base64 PCM or an error message, and dataLen
 * holds its byte count.
 */
package uts.sdk.modules.msRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

open class RecorderData(
    type: Number,
    data: Any,
    dataLen: Number
) : UTSObject() {
	// 类型，0表示初始化或启动时报错，1表示录音数据回调
	@JsonNotNull
    open var type: Number = type
	@JsonNotNull
    open var data: Any = data
	@JsonNotNull
    open var dataLen: Number = dataLen
}
