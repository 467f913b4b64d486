package uts.sdk.modules.msRecorder

import io.dcloud.uts.JsonNotNull
import io.dcloud.uts.UTSObject

/**
 * 蓝牙返回数据
 * */
open class BluetoothData(
    /** 命令类型 */
    @JsonNotNull
    var type: Number,
    @JsonNotNull
    var data: Any,

    ) : UTSObject() {
}
