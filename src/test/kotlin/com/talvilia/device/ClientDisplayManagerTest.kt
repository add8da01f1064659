/*
 * Tests what the display manager writes, using a temp file as its port so that each command
 * appears as a text line.
 */
package com.talvilia.device

import java.io.File
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals

class ClientDisplayManagerTest {
    /**
     * This is a shared singleton, so each test's init points it at that test's file.
     */
    private val display = ClientDisplayManager.getInstance()!!
    private val port = File.createTempFile("port", ".txt").apply { deleteOnExit() }

    @Test
    fun `traversePorts lists the serial ports that exist`() {
        // Expected ports are /dev entries named ttyS, ttyUSB or ttyACM plus digits; order is
        // ignored.
        val ports = File("/dev").list()!!.filter { it.matches(Regex("tty(S|USB|ACM)\\d+")) }.map { "/dev/$it" }
        assertEquals(ports.sorted(), display.traversePorts().sorted())
    }

    @Test
    fun `prices, total with light and clear reach the port, which opens again after close`() {
        display.init(port.path)
        display.showPrice("12.50")
        display.showTotalPrice("0")
        display.showTotalPrice("3.5")
        display.clear()
        display.close()
        display.showPrice("9.99")
        display.close()
        // Trace: 12.50 is sent as is. Total 0 is sent as 0.00, while 3.5 stays 3.5, and each total
        // is followed by LIGHT 2. The call after close reopens the port and appends rather than
        // truncating.
        assertEquals("DATA 12.50\nDATA 0.00\nLIGHT 2\nDATA 3.5\nLIGHT 2\nCLEAR\nDATA 9.99\n", port.readText())
    }

    @Test
    fun `cash drawer opens through the port`() {
        display.init(port.path)
        display.openCahsBox()
        display.close()
        assertEquals("CASHBOX\n", port.readText())
    }

    @Test
    fun `a port that failed to open is tried again on the next call`() {
        // The file is missing when init runs, so opening fails. The file is created only before
        // the first write.
        val late = File(createTempDirectory().toFile(), "late")
        display.init(late.path)
        late.createNewFile()
        display.showPrice("1.00")
        display.close()
        assertEquals("DATA 1.00\n", late.readText())
    }
}
