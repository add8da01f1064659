/*
 * Tests the order of tap-to-pay calls through one queue of callbacks, each tagged with isInited at
 * the moment it arrives. Init, start and stop each answer 1000. A stop before init is heard by no
 * one, and a start before init still answers once init is done. A second test renames the entry
 * named C: away and expects silence and no init.
 */
package com.talvilia.device

import java.io.File
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class TouchPayManagerTest {
    /**
     * Shared by both tests; polling with a timeout makes a missing answer fail instead of hang.
     */
    private val heard = LinkedBlockingQueue<Pair<Int, String?>>()

    // Each code is heard with whether the manager counts as inited by then.
    private fun callBackOf(pay: TouchPayManager) = object : TouchPayManager.TouchPayCallBack {
        override fun onCall(code: Int, result: String?) {
            heard.add(code to "${pay.isInited} $result")
        }
    }

    /**
     * Returns null after 5 seconds, which then fails the equality check.
     */
    private fun next() = heard.poll(5, TimeUnit.SECONDS)

    @Test
    fun `init, start for an amount and stop are answered, start waits for init, stop before init is dropped`() {
        val pay = TouchPayManager.getInstance()!!
        val callBack = callBackOf(pay)
        // Already inited when init's 1000 is heard, so a start from there does not init again.
        pay.init(callBack)
        // Each entry reads "isInited result"; init passes no result, so it reads "true null".
        assertEquals(1000 to "true null", next())
        pay.startService("12.50", callBack)
        assertEquals(1000 to "true 12.50", next())
        pay.stopService(callBack)
        assertEquals(1000 to "true null", next())
        // A stop before init is dropped: had it reached the terminal, this callback would hear it again.
        TouchPayManager().stopService(callBack)
        // 200 ms with nothing queued counts as no answer.
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
        // A start before init has succeeded waits for it.
        val fresh = TouchPayManager()
        fresh.startService("1.00", callBackOf(fresh))
        // Exactly one answer is expected, carrying the amount and already showing isInited true.
        assertEquals(1000 to "true 1.00", next())
    }

    @Test
    fun `init without the payment SDK files does not reach the terminal`() {
        val sdk = File("C:")
        val moved = File("C-moved")
        assertTrue(sdk.renameTo(moved))
        try {
            val pay = TouchPayManager()
            pay.init(callBackOf(pay))
            assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
            assertFalse(pay.isInited)
        } finally {
            moved.renameTo(sdk)
        }
    }
}
