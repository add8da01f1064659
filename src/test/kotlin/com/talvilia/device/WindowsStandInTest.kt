/*
 * Checks the native helpers' outputs: a lowercase colon-separated MAC, a running count of zero, a
 * foreground handle of zero, and an uppercase UUID.
 */
package com.talvilia.device

import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertTrue

class WindowsStandInTest {

    @Test
    fun `mac address is six hex pairs joined by colons`() {
        val mac = MacAddressJNA.MacAddressDll.instance.get_mac_address()!!
        assertTrue(mac.matches(Regex("([0-9a-f]{2}:){5}[0-9a-f]{2}")), mac)
    }

    @Test
    fun `app is not running while no other process has this command line`() {
        assertEquals(0, ProcessJNA.ProcessDll.instance.isAppRunning())
    }

    @Test
    fun `foreground window is 0 when no display opens`() {
        assertEquals(0L, Win32API.getForegroundWindowHandle())
    }

    @Test
    fun `windows uuid is the value below the header`() {
        // Hex groups of 8-4-4-4-12, upper case only.
        assertTrue(CPUUtils.getWindowsUUId().matches(Regex("[0-9A-F]{8}(-[0-9A-F]{4}){3}-[0-9A-F]{12}")))
    }
}
