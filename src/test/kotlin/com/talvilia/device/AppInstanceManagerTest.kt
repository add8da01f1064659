/*
 * Tests the single-instance flow. This JVM takes the lock under a temporary home and starts the
 * wake listener. It then launches the example main in a child JVM that shares that home. The child
 * must exit 0, and its connection must reach the callback on the Swing event thread. A second test
 * starts a listener on a port that is already bound.
 */
package com.talvilia.device

import androidx.compose.ui.window.WindowState
import java.io.File
import java.net.ServerSocket
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import javax.swing.SwingUtilities
import kotlin.io.path.createTempDirectory
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout

class AppInstanceManagerTest {
    /**
     * Listeners launched here are never cancelled, so they run until the test JVM ends.
     */
    private val scope = CoroutineScope(Dispatchers.Default)

    @Test
    fun `first instance takes the lock and a second launch wakes it on the Swing thread and exits 0`() {
        val home = createTempDirectory().toFile()
        val userHome = System.getProperty("user.home")
        // The lock file is made under user.home, so the claim goes to the temp directory; the real
        // home is restored right after.
        System.setProperty("user.home", home.path)
        try {
            assertTrue(runBlocking { AppInstanceManager.isFirstInstance() })
        } finally {
            System.setProperty("user.home", userHome)
        }

        val wokenOnSwing = CompletableFuture<Boolean>()
        scope.startSignalListener(AppInstanceManager.serverPort, WindowState()) {
            // On desktop the Main dispatcher is the Swing event thread, and this records whether
            // the callback ran there.
            wokenOnSwing.complete(SwingUtilities.isEventDispatchThread())
        }
        // This gives the IO listener time to bind before the child connects. Without it, the wake
        // could hit a port that is not open yet.
        Thread.sleep(500)
        val java = File(System.getProperty("java.home"), "bin/java").path
        // The child uses this JVM, classpath and home, so it finds the lock held here. The two
        // arguments only satisfy main's destructuring.
        val second = ProcessBuilder(java, "-Duser.home=${home.path}", "-cp", System.getProperty("java.class.path"),
            "com.talvilia.example.ExampleKt", "none", "0").start()
        assertTrue(second.waitFor(60, TimeUnit.SECONDS))
        assertEquals(0, second.exitValue())
        assertTrue(wokenOnSwing.get(10, TimeUnit.SECONDS))
        // Read last: closing any descriptor of the file drops this process's lock on it.
        assertEquals("49152", File(home, ".myapp.lock").readText())
    }

    @Test
    fun `listener on a port in use ends without throwing`() {
        ServerSocket(0).use { busy ->
            val job = scope.startSignalListener(busy.localPort, WindowState()) {}
            // Binding fails, the error is logged and the job completes within the timeout.
            // isCancelled stays false because only the children are cancelled.
            runBlocking { withTimeout(5000) { job.join() } }
            assertFalse(job.isCancelled)
        }
    }
}
