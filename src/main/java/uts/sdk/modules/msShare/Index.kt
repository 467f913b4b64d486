/*
 * Shares text or a local file through Android's system chooser. shareWithSystem first checks the
 * option type. Text shares put the summary in as plain text. Other types resolve path, or imageUrl
 * when path is null, to a local file with getResourcePath and attach it as a content URI with a
 * MIME type chosen by the share type. Any failed check calls fail with a ShareFailImpl code from
 * MyAPIErrors and returns. The ByJs functions forward JavaScript-side objects to these functions.
 */
package uts.sdk.modules.msShare

import android.content.Intent

import io.dcloud.uts.Map
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts._uA

import java.io.File

val UniErrorSubject = "os-share"
val MyAPIErrors = Map<Number, String>(
    _uA(
        _uA(9010001, "分享失败：类型不对"),
        _uA(9010002, "分享失败：缺少文件路径"),
        _uA(9010003, "分享失败：文件路径不正确"),
        _uA(9010004, "分享失败：文本内容为空"),
        _uA(-1, "当前不支持")
    )
)

fun getResourcePath(path: String): String? {
    // 网络、svg或base64图片路径不返回本地路径
    if(path.startsWith("http")
        || path.startsWith("<svg")
        || path.startsWith("data:image/")) {
        return null
    }else if(path.startsWith("file://")) {
        return path.substring(7)
    }else if(path.startsWith("unifile://")) {
        return UTSAndroid.convert2AbsFullPath(path)
    }else {
        return UTSAndroid.convert2AbsFullPath(path)
    }
}


fun getResourcePathByJs(path: String): String? {
    return getResourcePath(path)
}

val shareWithSystem: (ShareOption) -> Unit = fun(options: ShareOption) {
    val uniActivity = UTSAndroid.getUniActivity()!!
    val shareIntent = Intent();
    shareIntent.action = Intent.ACTION_SEND;
    if(!_uA("image","video","file","text").includes(options.type)) {
        options.fail?.invoke(ShareFailImpl(9010001))
        return;
    }
    if(options.type == "text") {
        if(options.summary == null || options.summary == "") {
            options.fail?.invoke(ShareFailImpl(9010004))
            return;
        }
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_TEXT, options.summary);
    }else {
        // imageUrl is used only when path is null, so an empty path is not replaced by it.
        var path = options.path
        if(path == null) {
            path = options.imageUrl
        }
        if(path == null) {
            options.fail?.invoke(ShareFailImpl(9010002))
            return;
        }
        val resPath = getResourcePath(path)
        if(resPath == null) {
            options.fail?.invoke(ShareFailImpl(9010003))
            return;
        }
        val res = File(resPath)
        
        if(!res.exists()) {
            options.fail?.invoke(ShareFailImpl(9010003))
            return;
        }
        if(options.type == "image") {
            shareIntent.type = "image/*"
        }else if(options.type == "video") {
            shareIntent.type = "video/*"
        }else {
            shareIntent.type = "*/*"
        }
        // The file is passed as a file provider URI rather than a raw path, so the receiving app
        // can read it.
        shareIntent.putExtra(Intent.EXTRA_STREAM, UTSAndroid.getFileProviderUri(res))
    }
    uniActivity.startActivity(Intent.createChooser(shareIntent, options.title ?: "分享到"));
    // success fires as soon as the chooser is launched, whatever target the user then picks.
    options.success?.let {
        it()
    }
}

fun shareWithSystemByJs(shareOptions: ShareOptionJSONObject){
    shareWithSystem(ShareOption(
        shareOptions.title,
        shareOptions.type,
        shareOptions.label,
        shareOptions.url,
        shareOptions.content,
        shareOptions.fileExtension,
        shareOptions.imageUrl,
        shareOptions.path,
        shareOptions.summary,
        fun(){
            shareOptions.success?.invoke()
        },
        fun(err: ShareFail){
            shareOptions.fail?.invoke(err)
        }
    ))
}
