package uts.sdk.modules.msFilePicker

import io.dcloud.uts.UTSCallback
import uts.sdk.modules.msNativeCall.TFileResult
import uts.sdk.modules.msNativeCall.openSystemFilePickFunction

public val openFilePickerIOS: (opt: TFilePickOption, callback: (err: Number, data: TFileResult) -> Unit) -> Unit = {
    opt: TFilePickOption,
    callback: (err: Number, data: TFileResult) -> Unit ->
    openSystemFilePickFunction(uts.sdk.modules.msNativeCall.TFilePickOption(opt.count), callback)
}

/**
 * 打开文件选择器
 */
public fun openFilePickerIOSByJs(opt: TFilePickOptionJSONObject,callback: UTSCallback) {
    // Only count is copied from the JS options; the wrapper is stored on fnJS, so later calls
    // reuse one function instead of wrapping again.
    openFilePickerIOS(TFilePickOption(opt.count),
        (callback.fnJS ?:
                run {
                    callback.fnJS = { err: Number, data: TFileResult ->
                        callback.invoke(err,data)
                    }
                    callback.fnJS
                }) as (err: Number, data: TFileResult) -> Unit

    )
}
