// Stand-in for the runtime's WeChat pay callback activity: the payment service is not rebuilt, so it
// answers unpaid (RESULT_CANCELED) and finishes.
package io.dcloud.feature.payment.weixin

import android.app.Activity
import android.os.Bundle

open class AbsWXPayCallbackActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        finish()
    }
}
