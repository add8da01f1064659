/*
 * Tests device-ID creation from the processor ID in dmi/processor-id and the value stored under
 * device_id. CPUUtils and RegistryUtil state is shared across the tests, so each test first clears
 * or forces what it needs.
 */
package com.talvilia.device

import java.io.File
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotEquals
import kotlin.test.assertTrue

class CPUUtilsTest {

    private val processorId = File("dmi/processor-id")

    @Test
    fun `device id is made from the processor ID once, kept, and replaced only when forced`() {
        // An empty stored ID makes the next sync build a fresh one.
        RegistryUtil.put("device_id", "")
        CPUUtils.isGenerateNewUUID = false
        CPUUtils.syncUUID()
        val first = CPUUtils.uuid
        val id = processorId.readText().trim().replace(" ", "")
        // Expected form is win, then the processor ID with spaces removed, then 1 to 6 digits. For
        // example, ID "AB CD" gives winABCD followed by digits.
        assertTrue(first.matches(Regex("win$id\\d{1,6}")), first)
        assertEquals(first, CPUUtils.registryUUID)
        assertTrue(CPUUtils.isGenerateNewUUID)

        // The ID is now stored, so a plain sync keeps it unchanged.
        CPUUtils.syncUUID()
        assertEquals(first, CPUUtils.uuid)

        CPUUtils.syncUUID(forceUpdate = true)
        assertNotEquals(first, CPUUtils.uuid)
        assertEquals(CPUUtils.uuid, CPUUtils.registryUUID)
    }

    @Test
    fun `device id falls back to a random code when no processor ID is found`() {
        val moved = File("dmi/processor-id.moved")
        assertTrue(processorId.renameTo(moved))
        try {
            CPUUtils.syncUUID(forceUpdate = true)
            // With no processor ID, a 12-character random code takes its place before the trailing
            // digits.
            assertTrue(CPUUtils.uuid.matches(Regex("win[A-Z0-9]{12}\\d{1,6}")), CPUUtils.uuid)
        } finally {
            moved.renameTo(processorId)
        }
    }

    @Test
    fun `random code has 12 characters, 3 or 4 of them letters`() {
        val code = CPUUtils.generateRandomCode()
        assertTrue(code.matches(Regex("[A-Z0-9]{12}")), code)
        assertTrue(code.count { it in 'A'..'Z' } in 3..4, code)
    }
}
