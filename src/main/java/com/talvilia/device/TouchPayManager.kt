/*
 * Drives the touch-pay library as a singleton. init registers one callback and runs native init on
 * a background thread, while startService and stopService call straight into the library. Results
 * come back only through that callback, which routes them by action type to the last init, start
 * or stop listener given. A start made before init succeeds is parked and replayed once init
 * reports 1000; a stop before then is ignored.
 */
package com.talvilia.device

import com.talvilia.logging.fsLogger
import java.io.File

class TouchPayManager {

    /**
     * Written inside the native callback and read by startService and stopService, hence volatile.
     */
    @Volatile
    var isInited=false
    private var initCallBack: TouchPayCallBack? = null
    // Set by startService before a successful init, and run once init reports 1000.
    private var pendingStart: (() -> Unit)? = null
    private var startCallBack: TouchPayCallBack? = null
    private var stopCallBack: TouchPayCallBack? = null

    /**
     * Kept in a field so the same object stays reachable by the native library for the manager's
     * lifetime.
     */
    private val javaCallback: TouchPayJNA.JavaCallback = object : TouchPayJNA.JavaCallback {
        override fun invoke(actionType: Int, code: Int, subCode: String?, subMsg: String?, result: String?) {
            when (actionType) {
                // initCallBack hears every code; isInited is set only for 1000, and before, so that
                // a start from initCallBack does not init again. A waiting start runs after it.
                0, 1 -> {
                    if (1000 == code){
                        isInited=true
                    }
                    initCallBack?.onCall(code, result)
                    if (1000 == code){
                        pendingStart?.invoke()
                        pendingStart = null
                    }
                }

                2, 3 -> {
                    startCallBack?.onCall(code, result)
                }

                4, 5 -> {
                    stopCallBack?.onCall(code, result)
                }
            }
        }
    }

    fun init(callBack: TouchPayCallBack?) {
        // If the check fails, nothing is registered or started and the init listener is never
        // called.
        if (!checkTouchPayDll()) {
            fsLogger.error("apbc 依赖的驱动不存在")
            return
        }

        initCallBack = callBack
        try {
            TouchPayJNA.TouchPayDll.instance.setJavaCallback(javaCallback)
        } catch (e: Throwable) {
            fsLogger.error(e.message)
            // 设置失败时，可以尝试重新设置回调，确保回调的有效性
            try {
                TouchPayJNA.TouchPayDll.instance.setJavaCallback(javaCallback)
            } catch (e: Throwable) {
                fsLogger.error(e.message)
            }
        }

        // Native init runs on a new thread so the caller does not block. Its outcome arrives only
        // through the callback as action type 0 or 1.
        Thread {
            try {
                TouchPayJNA.TouchPayDll.instance.init()
            } catch (e: Throwable) {
                fsLogger.error(e.message)
            }
        }.start()

    }


    fun stopService(callBack: TouchPayCallBack?) {
        println("关闭碰一下支付")
        // Before init succeeds, this returns without storing callBack, so that listener never
        // hears anything.
        if (!isInited) return
        stopCallBack = callBack
        try {
            TouchPayJNA.TouchPayDll.instance.stopABCPService()
        } catch (e: Throwable) {
            fsLogger.error(e.message)
        }
    }

    fun startService(amount:String?,callBack: TouchPayCallBack?) {
        // init is asynchronous, so before it has succeeded the start waits for its 1000.
        if (!isInited) {
            // Example: startService("12.00", cb) before init parks a lambda. When init reports
            // 1000, the lambda calls startService again, which now sees isInited true and starts.
            // A second early call replaces the parked lambda, and init reuses the last init
            // listener.
            pendingStart = { startService(amount, callBack) }
            init(initCallBack)
            return
        }
        startCallBack = callBack
        try {
            TouchPayJNA.TouchPayDll.instance.startABCPService(amount)
        } catch (e: Throwable) {
            fsLogger.error(e.message)
        }
    }

    fun checkTouchPayDll(): Boolean {
        fsLogger.debug("checkTouchPayDll")
        val dll64File = File("C:/opt/ant-abcp/bpaas_api-x64.dll")
        val dll32File = File("C:/opt/ant-abcp/bpaas_api.dll")
        // Both paths must exist, and the 64-bit one must also be a regular file.
        return dll64File.exists() && dll64File.isFile && dll32File.exists()
    }


    interface TouchPayCallBack {
        fun onCall(code: Int, result: String?)
    }

    companion object {
        @Volatile
        private var instance: TouchPayManager? = null

        // 获取单例的公共方法
        fun getInstance(): TouchPayManager? {
            if (instance == null) {
                synchronized(TouchPayManager::class.java) {
                    if (instance == null) {
                        instance = TouchPayManager()
                    }
                }
            }
            return instance
        }
    }
}
