/*
 * Keeps one copy of the app running by taking an exclusive lock on a file in the user's home
 * directory. The process that gets the lock writes its port into the file and registers a shutdown
 * hook that frees the lock and deletes the file. A process that finds the lock held sends one byte
 * to localhost on that port and exits.
 */
package com.talvilia.device

import com.talvilia.logging.fsLogger
import java.io.File
import java.io.IOException
import java.net.ServerSocket
import java.net.Socket
import java.nio.ByteBuffer
import java.nio.channels.FileChannel
import java.nio.file.StandardOpenOption
import kotlin.system.exitProcess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object AppInstanceManager {
    private const val LOCK_FILE = ".myapp.lock"
    var serverPort = 49152
        private set

    suspend fun isFirstInstance(): Boolean = withContext(Dispatchers.IO) {
        val lockFile = File(System.getProperty("user.home"), LOCK_FILE)
        try {
            val channel = FileChannel.open(lockFile.toPath(), StandardOpenOption.WRITE, StandardOpenOption.CREATE)
            // tryLock returns null when another process holds the lock. If this JVM already holds
            // it, tryLock throws instead, and the catch reports false.
            val lock = channel.tryLock()

            if (lock == null) {
                // Another instance holds the lock: wake it up and exit
                sendActivationSignal(49152)
                false
            } else {
                serverPort = 49152
                // Truncating first stops longer earlier content from trailing after the new
                // number.
                channel.truncate(0)
                channel.write(ByteBuffer.wrap(serverPort.toString().toByteArray()))

                Runtime.getRuntime().addShutdownHook(Thread {
                    runCatching {
                        lock.release()
                        channel.close()
                        lockFile.delete()
                    }
                })
                true
            }
        } catch (e: Exception) {
            false
        }
    }

    private fun findAvailablePort(): Int {
        // Probes each port in order by binding and closing a ServerSocket. The first port that
        // binds is returned; if none binds, error throws IllegalStateException.
        return (49152..65535).firstOrNull {
            try {
                ServerSocket(it).close()
                true
            } catch (e: IOException) {
                false
            }
        } ?: error("No available port")
    }

    private fun sendActivationSignal(port: Int) {
        try {
            fsLogger.debug("[DEBUG] 尝试发送唤醒信号到端口: $port")
            Socket("localhost", port).use {
                it.soTimeout = 1000
                it.getOutputStream().write(1)
                fsLogger.debug("[DEBUG] 信号发送成功")
            }
        } catch (e: Exception) {
            fsLogger.debug("[ERROR] 信号发送失败: ${e.message}")
        }
        // Reached whether the send succeeded or not, so this call never returns.
        exitProcess(0)
    }
}
