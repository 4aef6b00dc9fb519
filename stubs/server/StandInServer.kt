// Stand-in for the app's backend (HTTP API + TCP message link), which is not available: a small
// in-memory server on loopback that tests and local runs start in-process.
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class StandInServer private constructor() {

    private val backend = Backend(::deliver) { apiUrl }
    private val files = Files()
    private val wallpapers = Wallpapers()
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val tcp = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
    private val pool: ExecutorService = Executors.newCachedThreadPool { r -> Thread(r, "stand-in-server").apply { isDaemon = true } }
    private val links = CopyOnWriteArrayList<Link>()
    private val sockets = CopyOnWriteArrayList<Socket>() // every accepted link, logged in or not

    val apiUrl: String get() = "http://127.0.0.1:${http.address.port}/"
    val tcpAddress: String get() = "127.0.0.1:${tcp.localPort}"

    /** One logged-in TCP connection of a user. */
    private class Link(val socket: Socket, val out: DataOutputStream) {
        @Volatile var uid: Long = 0
        @Volatile var auth: String = ""
        fun send(text: String) {
            val bytes = text.toByteArray(Charsets.UTF_8)
            synchronized(this) {
                out.writeShort(bytes.size)
                out.write(bytes)
                out.flush()
            }
        }
    }

    private fun open(): StandInServer {
        http.createContext("/") { ex -> serve(ex) }
        http.executor = pool
        http.start()
        pool.execute { acceptLinks() }
        return this
    }

    private fun serve(ex: HttpExchange) {
        val path = ex.requestURI.path
        if (ex.requestMethod == "GET" && path.startsWith("/file/")) {
            val bytes = files.download(path.removePrefix("/file/"))
            ex.sendResponseHeaders(if (bytes == null) 404 else 200, bytes?.size?.toLong() ?: -1)
            ex.responseBody.use { if (bytes != null) it.write(bytes) }
            return
        }
        if (ex.requestMethod == "GET" && path.startsWith("/wallpaper/")) {
            val answer = wallpapers.get(path.removePrefix("/wallpaper/"), apiUrl + "wallpaper/")
            if (answer != null) ex.responseHeaders.add("Content-Type", answer.first)
            ex.sendResponseHeaders(if (answer == null) 404 else 200, answer?.second?.size?.toLong() ?: -1)
            ex.responseBody.use { if (answer != null) it.write(answer.second) }
            return
        }
        val (code, json) = try {
            val body = ex.requestBody.readBytes()
            if (ex.requestMethod != "POST") 405 to Backend.errorJson(405, "only POST is served")
            else if (path.trimEnd('/') == "/file/upload") files.upload(ex.requestHeaders.getFirst("Content-Type"), body, apiUrl)
            else backend.handle(path, body.toString(Charsets.UTF_8))
        } catch (e: Exception) {
            500 to Backend.errorJson(500, "server error: $e")
        }
        val bytes = json.toByteArray(Charsets.UTF_8)
        ex.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.use { it.write(bytes) }
    }

    private fun acceptLinks() {
        while (!tcp.isClosed) {
            val socket = try { tcp.accept() } catch (e: Exception) { return }
            sockets.add(socket)
            pool.execute { readLink(socket) }
        }
    }

    /** Frames are a 2-byte big-endian length and UTF-8 JSON; the first must be the login (proto 1000). */
    private fun readLink(socket: Socket) {
        val link = Link(socket, DataOutputStream(socket.getOutputStream()))
        try {
            val input = DataInputStream(socket.getInputStream())
            while (true) {
                val bytes = ByteArray(input.readUnsignedShort())
                input.readFully(bytes)
                val text = String(bytes, Charsets.UTF_8)
                when {
                    text == "#ping#" -> link.send("#pong#")
                    text == "#pong" || text == "#pong#" -> {}
                    link.uid == 0L -> {
                        val uid = backend.linkLogin(text)
                        if (uid == null) {
                            println("[stand-in server] TCP login refused: $text")
                            socket.close()
                            return
                        }
                        link.uid = uid
                        link.auth = Backend.gson.fromJson(text, com.google.gson.JsonObject::class.java).get("auth").asString
                        links.add(link)
                    }
                    else -> println("[stand-in server] TCP frame ignored: $text")
                }
            }
        } catch (e: Exception) {
            // the peer closed the link or the server stops
        } finally {
            links.remove(link)
            sockets.remove(socket)
            try { socket.close() } catch (e: Exception) {}
        }
    }

    /** Sends a ServerMessage JSON to every link of the user; closes links whose session ended. */
    private fun deliver(uid: Long, json: String) {
        for (l in links) {
            if (l.uid != uid) continue
            if (!backend.isSession(l.auth)) {
                try { l.socket.close() } catch (e: Exception) {}
                continue
            }
            try { l.send(json) } catch (e: Exception) { links.remove(l) }
        }
    }

    /** Points the app's Retrofit base URL, message send URL, TCP link and wallpaper API at this server. */
    fun pointAppHere() {
        System.setProperty("solveno.api.url", apiUrl)
        System.setProperty("solveno.tcp.address", tcpAddress)
        System.setProperty("solveno.wallpaper.url", apiUrl + "wallpaper/")
    }

    fun stop() {
        // The app's link retries every second. Until another server points the app at itself, its retries go to
        // port 1, which no server here binds, rather than to a port that another test's server may reuse.
        System.setProperty("solveno.tcp.address", "127.0.0.1:1")
        http.stop(0)
        try { tcp.close() } catch (e: Exception) {}
        for (s in sockets) try { s.close() } catch (e: Exception) {}
        links.clear()
        pool.shutdownNow()
    }

    /** Registers a filled-in account; returns its uid. */
    fun addUser(phone: String, password: String, nick: String): Long = backend.addUser(phone, password, nick)

    /** The last SMS code made for the phone by /account/verificationCode, or null. */
    fun lastSmsCode(phone: String): String? = backend.lastSmsCode(phone)

    /** Whether the user has a logged-in TCP link open. */
    fun isLinkUp(uid: Long): Boolean = links.any { it.uid == uid && !it.socket.isClosed }

    /** The push client id the user's device registered by /account/registPush ("" if none). */
    fun pushId(uid: Long): String = backend.pushId(uid)

    /** The payout service pays out (or refuses, returning the beans) the user's pending withdrawals; returns how many. */
    fun settleWithdrawals(uid: Long, paid: Boolean): Int = backend.settleWithdrawals(uid, paid)

    /** The phone line reports the user's VOIP call over after the given seconds; the call is charged. */
    fun endVoipCall(uid: Long, seconds: Int) = backend.endVoipCall(uid, seconds)

    /** The payout service's channel: Alipay (true, the default) or a bank card (false); /pay/config tells the app. */
    fun setAliWithdraw(on: Boolean) = backend.setAliWithdraw(on)

    companion object {
        @JvmStatic
        fun start(): StandInServer = StandInServer().open()
    }
}
