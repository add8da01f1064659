/*
 * Provides Windows details through a singleton object. A lazily built map holds the OS name and
 * version reported by the JVM, with empty placeholders for the other fields. The current
 * foreground window handle comes from a JNA binding to user32. Registry strings are gathered into
 * an ordered map through one helper that stores "N/A" when a read fails.
 */
package com.talvilia.device

import com.sun.jna.Native
import com.sun.jna.platform.win32.Advapi32Util
import com.sun.jna.platform.win32.WinReg
import com.sun.jna.win32.W32APIOptions
import java.util.HashMap
import java.util.LinkedHashMap

/**
 * Windows API 访问类，使用 JNA 库
 */
object Win32API {

    /**
     * Windows 系统信息缓存
     */
    val windowsSystemInfo: HashMap<String, String> by lazy {
        // Built once on first access, so later changes to system properties are not reflected, and
        // every caller shares this one mutable HashMap.
        HashMap<String, String>().apply {
            put("lib", System.getProperty("os.name"))
            put("lib_version", "")
            put("os_version", System.getProperty("os.version"))
            put("device_model", "")
        }
    }

    /**
     * 获取前台窗口句柄
     */
    fun getForegroundWindowHandle(): Long {
        // The library is loaded again on each call rather than being cached.
        val user32 = Native.load(
            "user32",
            User32Library::class.java,
            W32APIOptions.DEFAULT_OPTIONS
        )
        return user32.GetForegroundWindow()
    }

    /**
     * 使用 JNA 获取系统信息
     */
    private fun getSystemInfoWithJNA(): Map<String, String> {
        // LinkedHashMap keeps insertion order, so the entries come out as ProductName,
        // ServicePack, CurrentBuild, Manufacturer, Model.
        val systemInfo = LinkedHashMap<String, String>()
        val registryPath = "SOFTWARE\\Microsoft\\Windows NT\\CurrentVersion"

        getRegistryValueSafe(systemInfo, WinReg.HKEY_LOCAL_MACHINE, registryPath, "ProductName", "ProductName")
        // The registry name CSDVersion is stored under the map key "ServicePack".
        getRegistryValueSafe(systemInfo, WinReg.HKEY_LOCAL_MACHINE, registryPath, "CSDVersion", "ServicePack")
        getRegistryValueSafe(systemInfo, WinReg.HKEY_LOCAL_MACHINE, registryPath, "CurrentBuild", "CurrentBuild")
        getRegistryValueSafe(systemInfo, WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "SystemManufacturer", "Manufacturer")
        getRegistryValueSafe(systemInfo, WinReg.HKEY_LOCAL_MACHINE, "SYSTEM\\CurrentControlSet\\Control\\SystemInformation", "SystemProductName", "Model")

        return systemInfo
    }

    /**
     * 安全获取注册表值
     */
    private fun getRegistryValueSafe(
        map: MutableMap<String, String>,
        hive: WinReg.HKEY,
        path: String,
        key: String,
        mapKey: String
    ) {
        try {
            map[mapKey] = Advapi32Util.registryGetStringValue(hive, path, key)
        } catch (e: Exception) {
            // Any exception, such as a missing value, is caught here, so each requested mapKey is
            // always present in the map.
            map[mapKey] = "N/A"
        }
    }
}
