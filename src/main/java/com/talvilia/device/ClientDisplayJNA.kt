/*
 * Binds a native serial-display library through JNA. Kotlin code uses it to open and close a port,
 * send raw bytes or text, clear the screen, open the cash box, set a light state, and list ports.
 */
package com.talvilia.device

import com.sun.jna.Library
import com.sun.jna.Native
import com.sun.jna.Pointer
import java.io.File

object ClientDisplayJNA {

    interface ClientDisplayDLL : Library {

        companion object {
            /**
             * The library path is built from the compose.application.resources.dir system property
             * plus libs. Loading happens when the companion is first used, and a missing file
             * makes that load throw.
             */
            val instance: ClientDisplayDLL = Native.load(
                System.getProperty("compose.application.resources.dir")+ File.separator+"libs"+File.separator+"client_display_port.dll",
                ClientDisplayDLL::class.java
            )
        }

        fun initComPort(comPort: String): Boolean
        fun sendData(data: ByteArray, length: Int): Boolean
        fun initDisplay()
        fun clearDisplay()
        fun openCashBox()
        fun sendDisplayData(data: String)
        fun setLightStatus(lightType: Int)
        fun closeComPort()
        fun getComPortList(): Pointer // Return type for String from C
        fun freeNativeMemory(ptr: Pointer) // Free memory for the returned String
    }
}
