// Stand-in for the runtime's WeChat sign-in callback activity: the sign-in service is not rebuilt,
// so the activity that WeChat would return to simply finishes.
package io.dcloud.feature.oauth.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }
}
