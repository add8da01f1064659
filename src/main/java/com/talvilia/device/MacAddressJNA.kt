/*
 * Loads MacAddress.dll from the resources libs folder through JNA and exposes get_mac_address,
 * whose C string result arrives as a nullable Kotlin String.
 */
package com.talvilia.device

import com.sun.jna.Library
import com.sun.jna.Native
import java.io.File

object MacAddressJNA {

    interface MacAddressDll : Library {

        companion object {
            val instance: MacAddressDll = Native.load(
                System.getProperty("compose.application.resources.dir")+ File.separator+"libs"+File.separator+"MacAddress.dll",
                MacAddressDll::class.java
            )
        }

        fun get_mac_address(): String?
    }
}
