/*
 * JNA mapping of a native GetForegroundWindow call that returns its handle as a Long.
 */
package com.talvilia.device

import com.sun.jna.Library

interface User32Library : Library {
    fun GetForegroundWindow(): Long
}
