/*
 * Keeps one TCP connection to the chat server open and turns incoming frames into ServerMessage
 * callbacks. start stores the callback and calls tcpInitIfNeed every second; a connect is queued
 * only when not stopped, not running or loading, and a user auth exists. The queued task on
 * sendExecutor connects, writes the login payload, marks the state running and hands the streams
 * to startReadData on readExecutor. Frames in both directions are a two-byte length followed by
 * that many bytes. Connect or read failures set STATUS_BROKEN and post NetworkChangeEvent(false),
 * so the next poll reconnects unless stopNow has set stop.
 */
package com.solveno.im.data.pipeline

import android.util.Log
import com.solveno.im.data.NetworkChangeEvent
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.GsonUtils
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.greenrobot.eventbus.EventBus

object TCPMessageManager {

    val STATUS_RUNNING = 1
    val STATUS_LOADING = 2
    val STATUS_BROKEN = 3

    val TAG = "TCPMessageManager"

    //发送多条请求排队顺序执行
    val sendExecutor: ExecutorService = Executors.newSingleThreadExecutor()
    //读取数据单线程处理
    val readExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    // Host and port come from the setting solveno.tcp.address ("host:port").
    val messageIP: String get() = tcpAddress().substringBeforeLast(':')
    /**
     * The port is the text after the final colon, so "host:9000" gives 9000; a non-numeric tail
     * makes toInt throw.
     */
    val messagePort: Int get() = tcpAddress().substringAfterLast(':').toInt()

    private fun tcpAddress() = System.getProperty("solveno.tcp.address", "im.chat-service.example:8080")

    /**
     * Starts broken so the first tcpInitIfNeed may connect; it becomes loading when a connect is
     * queued and running once login has been written.
     */
    var status = STATUS_BROKEN

    var callback: ((ServerMessage) -> Unit)? = null

    var globalSocket: Socket? = null

    var isStatusConnected = false

    /**
     * Read only by tcpInitIfNeed, so setting it pauses reconnection without ending the polling
     * thread.
     */
    var stop = false

    private var task: TimerTask? = null
    private var timer: Timer = Timer()

    /**
     * 建立连接
     */
    @Synchronized
    fun tcpInitIfNeed(): Boolean {
        // Status is set to loading inside this synchronized block before the task is queued, so
        // the next one-second poll cannot queue a second connect while one is pending.
        if (!stop && status != STATUS_RUNNING && status != STATUS_LOADING && UserCache.getUserAuth().isNotEmpty()) {
            Log.e(TAG, "开始连接")
            status = STATUS_LOADING
            sendExecutor.submit(Runnable {
                var socket: Socket? = null
                try {
                    // Stored globally before connecting so stopNow can close it while connect or a
                    // read is blocked.
                    globalSocket = Socket()
                    val serverAddress = InetAddress.getByName(messageIP)
                    var dataOutputStream: DataOutputStream? = null
                    var dataInputStream: DataInputStream? = null
                    socket = globalSocket
                    if (socket != null) {
                        socket.connect(InetSocketAddress(serverAddress, messagePort), 15000)
                        // The connect waits at most 15000 ms, while reads wait up to Int.MAX_VALUE
                        // ms, about 24.8 days, so an idle link is not dropped by a read timeout.
                        socket.soTimeout = Int.MAX_VALUE
                        socket.tcpNoDelay = true
                        socket.setSoLinger(false, 0)
                        socket.keepAlive = true
                        Log.e(TAG, "连接成功")
                        isStatusConnected = true
                        EventBus.getDefault().post(NetworkChangeEvent(true))
                        dataOutputStream = DataOutputStream(socket.getOutputStream())
                        val sign = TCPLoginPayload.getLoginJson()
                        // Written with sync true on this thread: queued instead, it would wait
                        // behind this very task on the single-thread sendExecutor, and a write
                        // failure reaches the catch that marks the link broken.
                        send(sign, dataOutputStream, true)
                        Log.e(TAG, "登陆请求发送成功:$sign")
                        Log.e(TAG, "开始读数据")
                        dataInputStream = DataInputStream(socket.getInputStream())
                        // Status becomes running before the reader is started, so a read failure
                        // is never overwritten.
                        status = STATUS_RUNNING
                        startReadData(dataInputStream, dataOutputStream)
                        Log.e(TAG, "开始Ping/Pong机制")
                        startPingData(dataOutputStream)
                    }
                } catch (e: Exception) {
                    status = STATUS_BROKEN
                    isStatusConnected = false
                    EventBus.getDefault().post(NetworkChangeEvent(false))
                    e.printStackTrace()
                    Log.e(TAG, "tcpInitIfNeed exception : " + e.toString())
                }
            })
            return true
        }
        return false
    }

    /**
     * 发送
     */
    fun send(data: String, outputStream: DataOutputStream, sync: Boolean = false) {
        // When sync is false the write is queued on sendExecutor, keeping writes in order and only
        // logging exceptions; when true it runs on the caller's thread and exceptions propagate to
        // the caller.
        val runnable = Runnable {
            Log.e(TAG, "发送报文：$data")
            val bytes = data.toByteArray(charset("utf-8"))
            outputStream.writeShort(bytes.size)
            outputStream.write(bytes)
            outputStream.flush()
        }
        if (!sync) {
            sendExecutor.submit(Runnable {
                try {
                    runnable.run()
                } catch (e: Exception) {
                    e.printStackTrace()
                    Log.e(TAG, "send exception : " + e.toString())
                }
            })
        } else {
            runnable.run()
        }
    }

    /**
     * 启动
     */
    fun start(callback: (ServerMessage) -> Unit) {
        this.callback = callback
        tcpInitIfNeed()
        // Loops for the life of the process; whether it reconnects is decided by tcpInitIfNeed's
        // checks, not by leaving this loop.
        Thread {
            while (true) {
                Thread.sleep(1000)
                tcpInitIfNeed()
            }
        }.start()
    }

    fun stopNow() {
        stop = true
        // Closing the socket makes the blocked read throw, which sends the reader into its failure
        // path and marks the status broken.
        globalSocket?.close()
    }

    fun startNow() {
        // Only clears the flag; the next one-second poll does the reconnect.
        stop = false
    }

    /**
     * 开始读取数据
     */
    fun startReadData(inputStream: DataInputStream, outputStream: DataOutputStream) {
        readExecutor.submit(Runnable {
            try {
                while (true) {
                    // Reads a length from 0 to 65535, then readFully blocks until exactly that
                    // many bytes arrive.
                    val length = inputStream.readUnsignedShort()
                    val bytes = ByteArray(length)
                    inputStream.readFully(bytes)
                    val receive = String(bytes)
                    // Control frames are answered or dropped here and never reach JSON parsing or
                    // the callback.
                    if (receive == "#ping#") {
                        Log.e(TAG, "receive ping:$receive")
                        send("#pong", outputStream, false)
                        continue
                    }
                    if (receive == "#pong#") {
                        Log.e(TAG, "receive poing:$receive")
                        continue
                    }
                    Log.e(TAG, "receive message:$receive")
                    // A frame that fails to parse is skipped without closing the connection; only
                    // stream errors reach the outer catch.
                    try {
                        val message = GsonUtils.gson.fromJson(receive, ServerMessage::class.java)
                        if (message != null) {
                            callback?.invoke(message)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
                try {
                    inputStream.close()
                } catch (ignored: Exception) {
                }
                status = STATUS_BROKEN
                isStatusConnected = false
                EventBus.getDefault().post(NetworkChangeEvent(false))
                e.printStackTrace()
                Log.e(TAG, "readData exception : " + e.toString())
            }
        })
    }

    /**
     * Ping/Pong机制入口，目前客户端不主动发送心跳
     */
    fun startPingData(outputStream: DataOutputStream) {
    }
}
