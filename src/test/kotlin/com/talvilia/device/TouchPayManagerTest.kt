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
    private val heard = LinkedBlockingQueue<Pair<Int, String?>>()
    private val callBack = object : TouchPayManager.TouchPayCallBack {
        override fun onCall(code: Int, result: String?) {
            heard.add(code to result)
        }
    }

    private fun next() = heard.poll(5, TimeUnit.SECONDS)

    @Test
    fun `init, start for an amount and stop are answered, start waits for init, stop before init is dropped`() {
        val pay = TouchPayManager.getInstance()!!
        pay.init(callBack)
        assertEquals(1000 to null, next())
        repeat(100) { if (!pay.isInited) Thread.sleep(20) }
        assertTrue(pay.isInited)
        pay.startService("12.50", callBack)
        assertEquals(1000 to "12.50", next())
        pay.stopService(callBack)
        assertEquals(1000 to null, next())
        // A stop before init is dropped: had it reached the terminal, this callback would hear it again.
        TouchPayManager().stopService(callBack)
        assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
        // A start before init has succeeded waits for it.
        val fresh = TouchPayManager()
        fresh.startService("1.00", object : TouchPayManager.TouchPayCallBack {
            override fun onCall(code: Int, result: String?) {
                heard.add(code to "${fresh.isInited} $result")
            }
        })
        assertEquals(1000 to "true 1.00", next())
    }

    @Test
    fun `init without the payment SDK files does not reach the terminal`() {
        val sdk = File("C:")
        val moved = File("C-moved")
        assertTrue(sdk.renameTo(moved))
        try {
            val pay = TouchPayManager()
            pay.init(callBack)
            assertNull(heard.poll(200, TimeUnit.MILLISECONDS))
            assertFalse(pay.isInited)
        } finally {
            moved.renameTo(sdk)
        }
    }
}
