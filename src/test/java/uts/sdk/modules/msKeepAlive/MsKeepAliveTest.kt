/*
 * Checks that startKeepAliveByJs and stopKeepAliveByJs work through ForeService from the
 * record-monitor module, by reading the shadow application's queues of started and stopped
 * services.
 */
package uts.sdk.modules.msKeepAlive

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testsupport.launchMain
import uts.sdk.modules.msRecordMonitor.ForeService

@RunWith(RobolectricTestRunner::class)
class MsKeepAliveTest {
    @Test
    fun keepAliveStartsAndStopsTheForegroundService() {
        // nextStartedService and nextStoppedService each take one entry from queues the shadow
        // records, so each assertion consumes exactly one intent.
        val app = shadowOf(launchMain().application)
        startKeepAliveByJs()
        assertEquals(ForeService::class.java.name, app.nextStartedService.component!!.className)
        stopKeepAliveByJs()
        assertEquals(ForeService::class.java.name, app.nextStoppedService.component!!.className)
    }
}
