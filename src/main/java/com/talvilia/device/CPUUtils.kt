/*
 * Builds, stores and exposes a device identifier. syncUUID reads the stored "device_id" through
 * RegistryUtil, and makes and saves a new one when the stored value is blank or an update is
 * forced; either way the result lands in the observable uuid. A new id is "win", then a hardware
 * string or a random 12-character code, then a random number. The Windows helpers run wmic or
 * PowerShell and parse the first usable value from the output.
 */
package com.talvilia.device

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.talvilia.logging.fsLogger
import java.io.BufferedReader
import java.io.InputStreamReader
import java.util.Locale
import java.util.Random
import java.util.Scanner

/**
 * @ Description: CPUUtils
 */
object CPUUtils {
    /**
     * Compose state, so composables that read it recompose when syncUUID assigns it.
     */
    var uuid by mutableStateOf("")
    /**
     * Set only when this process generated a new id, and nothing here clears it.
     */
    var isGenerateNewUUID = false
    fun syncUUID(forceUpdate: Boolean = false) {
        val registrySn = RegistryUtil.get("device_id", "")
        if (forceUpdate || registrySn.isBlank()) {
            val newSN = getGenerateNewUUID()
            RegistryUtil.put("device_id", newSN)
            isGenerateNewUUID = true

            uuid = newSN
        } else {
            uuid = registrySn
        }
    }

    val registryUUID: String
        get() {
            return RegistryUtil.get("device_id", "")
        }

    private fun getGenerateNewUUID(): String {
        var cpuId: String? = null
        val os = System.getProperty("os.name").uppercase(Locale.getDefault())
        fsLogger.debug(os)
        try {
            // Only an upper-cased name of exactly LINUX takes the dmidecode path. Every other OS
            // uses the native MAC lookup.
            if (os == "LINUX") {
                cpuId = getLinuxCpuId("dmidecode -t processor", "ID", ":")
            } else {
                cpuId = MacAddressJNA.MacAddressDll.instance.get_mac_address()?.replace(":", "")
            }
        } catch (e: Exception) {
            // Any failure in either lookup falls back to a random code. That includes a matching
            // dmidecode line with no colon, where sn[1] throws.
            cpuId = generateRandomCode()  // rebuild mac address
        }

        // A null id from either lookup is replaced by a random code. For example, MAC
        // 00:1a:2b:3c:4d:5e gives "win001A2B3C4D5E" followed by the random number.
        cpuId = "win" + (cpuId ?: generateRandomCode()).uppercase(Locale.getDefault()).replace(" ", "").replace("-", "") + generateSixDigitRandom()
        return cpuId
    }

    /**
     * Six random digits are folded into an Int, so leading zeros drop out. Digits 0,4,2,1,9,7 give
     * 42197, and the range is 0 to 999999.
     */
    private fun generateSixDigitRandom(): Int {
        val random = Random()
        var number = 0
        for (i in 1..6) {
            number = number * 10 + random.nextInt(10)
        }
        return number
    }

    private fun getLinuxCpuId(cmd: String, record: String, symbol: String): String? {
        val execResult = executeLinuxCmd(cmd)
        val infos = "\n".toRegex().split(execResult).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (info in infos) {
            val temp = info.trim { it <= ' ' }
            // The first line that contains the record wins, and the text between the first and
            // second symbol is returned. For "ID: 57 06 03 00" that is " 57 06 03 00", and
            // getGenerateNewUUID strips its spaces.
            if (temp.indexOf(record) != -1) {
                temp.replace(" ", "")
                val sn = symbol.toRegex().split(temp).dropLastWhile { it.isEmpty() }.toTypedArray()
                return sn[1]
            }
        }
        return null
    }

    /**
     * Reads the command's standard output in 8 KB chunks until end of stream and decodes each
     * chunk with the platform charset.
     */
    private fun executeLinuxCmd(cmd: String): String {
        val process = Runtime.getRuntime().exec(cmd)
        val inputStream = process.inputStream
        val out = StringBuffer()
        val buff = ByteArray(8192)
        var bufflen = 0
        while (inputStream.read(buff).also { bufflen = it } != -1) {
            out.append(String(buff, 0, bufflen))
        }
        inputStream.close()
        process.destroy()
        return out.toString()
    }
    // rebuild mac address

    fun generateRandomCode(): String {
        // Makes 12 characters: 3 or 4 capital letters at shuffled positions and digits everywhere
        // else. Letter positions {1,5,9} give a shape like 4K073X281Q30.
        val letterCount = (3..4).random() // 保证有3-4位是字母
        val allPositions = (0 until 12).toMutableList()
        allPositions.shuffle() // 随机打乱位置
        val letterPositions = allPositions.take(letterCount).toSet() // 选前letterCount个为字母位置

        return buildString {
            for (i in 0 until 12) {
                if (i in letterPositions) append(('A'..'Z').random())
                else append(('0'..'9').random())
            }
        }
    }

    // For Windows
    fun getWindowsUUId(): String {
        val process = Runtime.getRuntime().exec(arrayOf("wmic", "csproduct", "get", "UUID"))
        process.outputStream.close()
        // The first token is the UUID column header, so the second token is the value.
        Scanner(process.inputStream).use { sc ->
            sc.next()
            return sc.next()
        }
    }


    @Deprecated("win10之后wmic命令可能不支持")
    private fun getWindowMacAddress(): String? {
        val process = Runtime.getRuntime().exec("wmic nic get MACAddress")

        BufferedReader(
            InputStreamReader(
                process.inputStream,
                Charsets.UTF_8
            )
        ).use { br ->
            val output = br.readLines()

            // MAC地址通常在第二行
            if (output[0].startsWith("MACAddress")) {
                // Returns the first non-blank line after the MACAddress header, untrimmed, or null
                // when the header is missing.
                for (i in 1..<output.size) {
                    val line = output[i]
                    if (line.trim().isNotEmpty()) {
                        // 返回第一个有效的MAC地址
                        return line
                    }
                }
            }
        }
        return null
    }

    @Deprecated("杀毒软件可能会报毒")
    private fun getWindowsPhysicalMac(): String? {
        return runCatching {
        val command = arrayOf(
            "powershell",
            "-Command",
            "(Get-NetAdapter -Physical | Where-Object { \$_.Status -eq 'Up' } | Select-Object -First 1 -ExpandProperty MacAddress) -replace '-',''"
        )

        val process = ProcessBuilder(*command)
            .redirectOutput(ProcessBuilder.Redirect.PIPE)
            .start()

            BufferedReader(InputStreamReader(process.inputStream, Charsets.UTF_8)).use { reader ->
                reader.readLine()?.takeIf {
                    // Output counts only if it is 12 hex digits. Anything else, or any exception,
                    // yields null.
                    it.length == 12 && it.matches(Regex("[0-9A-Fa-f]+"))
                }
            }
        }.getOrNull()
    }

}
