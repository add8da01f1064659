/*
 * Runs the device library end to end from the command line: it claims single-instance status,
 * starts the wake listener, syncs and prints the device ID, drives the customer display on the
 * given serial port, then starts tap-to-pay for the given amount. Payment starts only after init
 * has answered, and the listener keeps the program alive afterwards.
 */
package com.talvilia.example

import androidx.compose.ui.window.WindowState
import com.talvilia.device.AppInstanceManager
import com.talvilia.device.CPUUtils
import com.talvilia.device.ClientDisplayManager
import com.talvilia.device.TouchPayManager
import com.talvilia.device.startSignalListener
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.runBlocking

/**
 * Starts the device library as the point-of-sale program does: arguments are the display's serial
 * port and the amount to show and to pay. Runs until stopped; a second start wakes this one.
 */
fun main(args: Array<String>) = runBlocking {
    // Needs at least two arguments; with fewer, destructuring the array throws before anything
    // starts.
    val (port, amount) = args
    // A second launch signals the first and exits inside isFirstInstance.
    if (!AppInstanceManager.isFirstInstance()) return@runBlocking
    val windowState = WindowState()
    // The listener is a child of runBlocking, so main does not return after its last line and
    // lives as long as the listener does.
    startSignalListener(AppInstanceManager.serverPort, windowState) {
        windowState.isMinimized = false
        println("App woken by a second launch")
    }

    CPUUtils.syncUUID()
    println("Device ID: ${CPUUtils.uuid}")

    // The !! makes a missing instance fail here rather than at the first display call.
    val display = ClientDisplayManager.getInstance()!!
    println("Serial ports: ${display.traversePorts()}")
    display.init(port)
    display.showTotalPrice(amount)
    display.openCahsBox()

    val pay = TouchPayManager.getInstance()!!
    // Only code 1000 completes this; if init never reports it, main stays suspended at the await
    // below.
    val inited = CompletableDeferred<Unit>()
    pay.init(object : TouchPayManager.TouchPayCallBack {
        override fun onCall(code: Int, result: String?) {
            println("Tap-to-pay init: $code")
            if (code == 1000) inited.complete(Unit)
        }
    })
    inited.await()
    pay.startService(amount, object : TouchPayManager.TouchPayCallBack {
        override fun onCall(code: Int, result: String?) = println("Tap-to-pay waiting for $result: $code")
    })
    println("Listening on port ${AppInstanceManager.serverPort}; Ctrl-C stops")
}
