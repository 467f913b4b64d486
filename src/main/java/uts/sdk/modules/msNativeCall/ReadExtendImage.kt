/*
 * Returns a data URL for the file at path; an empty path yields only the "data:…;base64," prefix.
 */
package uts.sdk.modules.msNativeCall

import android.util.Base64

val readExtendImageFunction = fun(path: String): String {
		val mimeType =getMimeType(path)
		var baseURL = "data:"+mimeType+";base64,";
		if(path !=""){
    		baseURL += android.util.Base64.encodeToString( readBytes(path), Base64.NO_WRAP) ;
		}
		return baseURL;
}
