package uts.sdk.modules.msNativeCall

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.console

val writeClipBoardFunction = fun(text: String, html: String, callback: (Number, String) -> Unit) {
    try {
        // The !! throws when no app context exists; the catch reports that as -1.
        val clipboard = UTSAndroid.getAppContext()!!.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val htmlText = """
			<!DOCTYPE html>
				<html>
				  <head>
					<meta charset="UTF-8">
					<style>
					  body { 
						  font-family: Arial, sans-serif;
					  }
					  h1, h2, h3 { 
						  color: #333;
					  }
					  pre { 
							background: #f5f5f5;
							padding: 10px; 
					  }
					  table { 
						  border-collapse: collapse;
					  }
					  td, th { 
						  border: 1px solid #ddd; padding: 8px;
					  }
					</style>
				  </head>
				  <body>
					$html
				  </body>
				</html>
			"""
        // The plain text serves paste targets that cannot read HTML; the html argument is stored
        // inside the document above, with its charset and styles.
        clipboard.setPrimaryClip(
            ClipData.newHtmlText("html", text, htmlText)
        )
        callback(0, "success")
    } catch(e: Throwable) {
        // Any throwable, including a failed ClipboardManager cast, ends here with code -1.
        console.log(e)
        callback(-1, "error")
    }
}
