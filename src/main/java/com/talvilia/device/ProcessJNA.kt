/*
 * Loads process_lib.dll from the resources libs folder through JNA and exposes one native check,
 * isAppRunning, which answers with a C int.
 */
package com.talvilia.device

import com.sun.jna.Library
import com.sun.jna.Native
import java.io.File

object ProcessJNA {

    interface ProcessDll : Library {

        companion object {
            val instance: ProcessDll = Native.load(
                System.getProperty("compose.application.resources.dir")+ File.separator+"libs"+File.separator+"process_lib.dll",
                ProcessDll::class.java
            )
        }

        fun isAppRunning(): Int
    }
}
