/*
 * Checks that the system info map gives the OS name under lib and the version under os_version, as
 * the JVM reports them.
 */
package com.talvilia.device

import kotlin.test.Test
import kotlin.test.assertEquals

class Win32APITest {

    @Test
    fun `system info holds the running os name and version`() {
        assertEquals(System.getProperty("os.name"), Win32API.windowsSystemInfo["lib"])
        assertEquals(System.getProperty("os.version"), Win32API.windowsSystemInfo["os_version"])
    }
}
