/*
 * Listens on a local TCP port so that a later launch can wake the running one. The listener is an
 * IO coroutine in the caller's scope, and a helper child closes the server socket when the scope
 * is cancelled. Each accepted connection runs the callback on the Main dispatcher.
 */
package com.talvilia.device

import androidx.compose.ui.window.WindowState
import com.talvilia.logging.fsLogger
import java.net.ServerSocket
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch

/**
 * 端口监听驱动程序
 * @param port 端口号
 * @param windowState 窗口状态
 * @param onSocketReceive 接收回调
 */
fun CoroutineScope.startSignalListener(port: Int, windowState: WindowState, onSocketReceive: () -> Unit): Job =
    launch(Dispatchers.IO) {
        try {
            fsLogger.debug("[DEBUG] 启动端口监听: $port")
            // If the port is already bound, the exception is only logged and the listener ends.
            ServerSocket(port).use { server ->
                // Closing the socket on cancellation ends the blocking accept below.
                launch { try { awaitCancellation() } finally { server.close() } }
                // The loop never exits by itself; it ends only when accept throws, for example
                // once the socket is closed.
                while (true) {
                    // No data is read, so any accepted connection counts as a signal; the socket
                    // closes right after the callback is scheduled.
                    server.accept().use { socket ->
                        fsLogger.debug("[DEBUG] 收到唤醒信号")
                        // Runs on Main so the callback can touch UI state.
                        launch(Dispatchers.Main) {
                            onSocketReceive()
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // This is reached both when binding fails and when cancellation closes the socket. On
            // a busy port the job still completes normally and is not marked cancelled.
            fsLogger.debug("[ERROR] 端口监听失败: ${e.message}")
            // Ends the closer above, so that the listener completes.
            coroutineContext.cancelChildren()
        }
    }
