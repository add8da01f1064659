/*
 * Wraps the native display binding in a process-wide singleton that remembers one port name and
 * whether that port opened. Each display call except close and port listing first reopens the
 * remembered port if it is not marked open, then sends its command. Close releases the port and
 * clears the flag. Port listing is separate: it parses a bracketed, comma-separated string from
 * native memory, then frees that memory.
 */
package com.talvilia.device

import com.sun.jna.Pointer

/**
 * 断电 初始化 关闭 价格  应付金额   清屏
 *
 * 断电    close
 *
 * 初始化   init
 *
 * 关闭 用完 清屏 clear
 *
 * 关闭 一次使用完关闭端口  close
 *
 * 用完 close
 *
 * 应付金额  showTotalPrice
 *
 */
class ClientDisplayManager {

    /**
     * Remembered so that any display call after close, or after a failed open, can reopen the same
     * port.
     */
    private var portName: String = ""
    //只是表示 ，程序启动后 ，init 了个串口。init initcompport
    private var isInited: Boolean = false

    /**
     * init init port 只会做 close close 和 init init 设备的 是两个
     */
    fun init(portName: String) {
        // 尝试关闭现有的串口
        ClientDisplayJNA.ClientDisplayDLL.instance.closeComPort()
        this.portName = portName
        // The flag holds initComPort's result, so a failed open leaves it false and the next
        // display call retries init.
        isInited = ClientDisplayJNA.ClientDisplayDLL.instance.initComPort(portName)
        if (isInited) {
            println("Port== initComPort 成功")
        }
    }

    fun openCahsBox() {
        if (!isInited) {
            init(portName)
        }
        ClientDisplayJNA.ClientDisplayDLL.instance.openCashBox()
    }

    /**
     * 获取串口列表
     */
    fun traversePorts(): List<String> {
        val ptr = ClientDisplayJNA.ClientDisplayDLL.instance.getComPortList()
        var comPorts: List<String> = mutableListOf()
        if (ptr != null) {
            // Reads a NUL-terminated C string starting at offset 0 and copies it into a Kotlin
            // String.
            val jsonStr = ptr.getString(0) // Convert byte pointer to string
            // Example: ["COM1", "COM3"] becomes COM1 and COM3. For "[]", split yields one empty
            // entry, which the filter drops, so the list is empty.
            comPorts = jsonStr.removePrefix("[").removeSuffix("]")
                .split(",").map { it.trim().removeSurrounding("\"") }
                .filter { it.isNotEmpty() }

            // Freed through the library's own routine, only after the text has been copied out.
            ClientDisplayJNA.ClientDisplayDLL.instance.freeNativeMemory(ptr) // Free memory after usage
        }
        return comPorts
    }

    /**
     * 关闭串口
     */
    fun close() {
        ClientDisplayJNA.ClientDisplayDLL.instance.closeComPort()
        isInited = false
    }

    fun showPrice(price: String) {
        if (!isInited) {
            init(portName)
        }
        ClientDisplayJNA.ClientDisplayDLL.instance.sendDisplayData(price)
    }

    fun showTotalPrice(price: String) {
        if (!isInited) {
            init(portName)
        }
        // Only the exact string "0" is replaced. Values such as "0.0" or "" are sent as given.
        if ("0" == price) {
            ClientDisplayJNA.ClientDisplayDLL.instance.sendDisplayData("0.00");
        } else {
            ClientDisplayJNA.ClientDisplayDLL.instance.sendDisplayData(price)
        }
        // Light state 2 is set after every total, whatever the price.
        ClientDisplayJNA.ClientDisplayDLL.instance.setLightStatus(2)
    }

    /**
     * 不关闭串口 ，只清屏
     */
    fun clear() {
        if (!isInited) {
            init(portName)
        }
        ClientDisplayJNA.ClientDisplayDLL.instance.clearDisplay()
    }


    companion object {
        @Volatile
        private var instance: ClientDisplayManager? = null

        // 获取单例的公共方法
        fun getInstance(): ClientDisplayManager? {
            // Double-checked locking: @Volatile lets threads that skip the lock see a fully built
            // instance.
            if (instance == null) {
                synchronized(ClientDisplayManager::class.java) {
                    if (instance == null) {
                        instance = ClientDisplayManager()
                    }
                }
            }
            return instance
        }
    }
}
