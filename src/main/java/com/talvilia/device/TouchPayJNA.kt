/*
 * Binds the touch_pay native library through JNA to init, start and stop a payment service.
 * Outcomes are not returned; the library reports them through a registered callback.
 */
package com.talvilia.device

import com.sun.jna.Callback
import com.sun.jna.Library
import com.sun.jna.Native
import java.io.File

object TouchPayJNA {

    interface JavaCallback : Callback {
        fun invoke(
            actionType: Int,
            code: Int,
            subCode: String?,
            subMsg: String?,
            result: String?
        )
    }

    interface TouchPayDll : Library {

        companion object {
            val instance: TouchPayDll = Native.load(
                System.getProperty("compose.application.resources.dir")+ File.separator+"libs"+File.separator+"touch_pay.dll",
                TouchPayDll::class.java
            )
        }

        fun init()
        fun stopABCPService()
        fun startABCPService(amount:String?):Int

        /**
         * The caller must keep the callback object referenced while native code can call it, or
         * JNA may let it be collected.
         */
        fun setJavaCallback(cb: JavaCallback?)
    }


}
