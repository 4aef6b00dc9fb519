// Stand-in for the app's backend: the in-memory state and the HTTP endpoints of the API the app
// calls (data/User.kt and MessageManager's message/send/). Answers are computed from this state.
package server

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import java.util.UUID
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

internal class Backend(private val deliver: (uid: Long, json: String) -> Unit, private val baseUrl: () -> String) {

    class Fail(val code: Int, message: String) : Exception(message)

    class Account(val id: Long, var phone: String, var pwd: String, var nick: String) {
        var username = "u$id"
        var sex = 0
        var birthday = ""
        var headImg = ""
        var isFill = 0
        var invitation = id.toString(36)
        var invitedBy = 0L // the user whose invitation code this one registered with
        var bean = 0L
        var voipTime = 0L // minutes of phone calls bought with beans
        var privacyPwd = ""
        var sosPwd = ""
        var privacyInfoMode = 0
        var burn = "Forever"
        var pushId = ""
        var lat: Double? = null
        var lng: Double? = null
        val myPhotos = mutableListOf<String>()
        val contacts = HashSet<String>()
        val loginDays = HashSet<String>()
        var device: JsonObject? = null
        val onoff = linkedMapOf("stranger" to 1, "voip" to 1, "notify" to 1, "addmePhone" to 1,
            "addmeUsername" to 1, "addmeNick" to 1, "addmeTwobarcodes" to 1, "addmeId" to 1)
    }

    /** What one user keeps about another. */
    class Rel(var friend: Boolean = false, var black: Boolean = false, var noteNick: String = "") {
        val ship get() = if (black) 3 else if (friend) 2 else 4
    }

    /** One user's settings for one chat (cid). */
    class Prefs(var disturb: Int = 0, var spaceMode: Int = 1, var burn: String = "Forever",
                var hidden: Boolean = false, var hiddenUpTo: Long = 0, var readMid: Long = 0, var isAnony: Int = 0)

    class Room(val rid: Long, var name: String, val notice: String, val remarks: String, val maxUsers: Int, val createTime: Long) {
        var owner = 0L
        var dismissed = false
        val members = LinkedHashMap<Long, String>() // uid -> nick inside the room ("" = account nick)
    }

    class Msg(val mid: Long, val cid: Long, val ctype: Int, val fromUid: Long, val json: JsonObject)

    internal val accounts = LinkedHashMap<Long, Account>()
    internal val sessions = HashMap<String, Long>()
    private val smsCodes = HashMap<String, String>()
    private val rels = HashMap<String, Rel>()
    private val requests = HashMap<Long, LinkedHashMap<Long, Int>>() // to -> (from -> way)
    private val pairs = HashMap<String, Long>()                    // "low:high" uid pair -> fid
    internal val singles = HashMap<Long, Pair<Long, Long>>()          // fid -> the two uids
    private val rooms = HashMap<Long, Room>()
    private val prefs = HashMap<String, Prefs>()
    internal val messages = ArrayList<Msg>()
    private val reports = ArrayList<JsonObject>()
    private var nextUid = 10001L
    private var nextCid = 500001L
    private var nextMid = 1L
    private val outbox = ArrayList<Pair<Long, String>>()
    internal val feed = Feed({ accounts[it] }, { accounts.values }, ::notice)
    internal val wallet = Wallet(this)
    private val match = VoiceMatch(this)

    // ---- entry points ----

    fun handle(path: String, body: String): Pair<Int, String> {
        val key = path.trimEnd('/')
        val sent: List<Pair<Long, String>>
        val answer: Pair<Int, String> = synchronized(this) {
            try {
                val q = if (body.isBlank()) JsonObject() else gson.fromJson(body, JsonObject::class.java)
                val r = route(key, q) ?: return@synchronized 404 to errorJson(404, "stand-in server: unknown path $path")
                r["status"] = mapOf("code" to 0, "message" to "success")
                200 to gson.toJson(r)
            } catch (e: Fail) {
                200 to errorJson(e.code, e.message ?: "")
            } catch (e: com.google.gson.JsonParseException) {
                400 to errorJson(400, "bad request body: ${e.message}")
            } finally {
                sent = ArrayList(outbox)
                outbox.clear()
            }
        }
        for ((uid, json) in sent) deliver(uid, json)
        return answer
    }

    /** Runs an outside event (payment service, phone line) on the state and delivers what it sends. */
    fun <T> outside(event: () -> T): T {
        var sent: List<Pair<Long, String>> = emptyList()
        val r = synchronized(this) {
            try { event() } finally { sent = ArrayList(outbox); outbox.clear() }
        }
        for ((uid, json) in sent) deliver(uid, json)
        return r
    }

    fun settleWithdrawals(uid: Long, paid: Boolean) = outside { wallet.settleWithdrawals(uid, paid) }

    fun endVoipCall(uid: Long, seconds: Int) = outside { wallet.endCall(uid, seconds) }

    @Synchronized fun setAliWithdraw(on: Boolean) { wallet.aliWithdraw = on }

    @Synchronized fun linkLogin(frame: String): Long? = try {
        val q = gson.fromJson(frame, JsonObject::class.java)
        if (q.i("proto") == 1000) sessions[q.s("auth")] else null
    } catch (e: Exception) { null }

    @Synchronized fun isSession(auth: String) = sessions.containsKey(auth)

    @Synchronized fun addUser(phone: String, password: String, nick: String): Long {
        if (accounts.values.any { it.phone == phone }) throw IllegalArgumentException("phone $phone is taken")
        return newAccount(phone, password, nick).id
    }

    @Synchronized fun lastSmsCode(phone: String): String? = smsCodes[phone]

    @Synchronized fun pushId(uid: Long): String = accounts[uid]?.pushId ?: ""

    // ---- routing ----

    private fun route(path: String, q: JsonObject): MutableMap<String, Any?>? = when (path) {
        "/account/verificationCode" -> verificationCode(q)
        "/account/checkVerificationCode" -> { useCode(q.s("phone"), q.s("verificationCode"), false); ok() }
        "/account/login" -> login(q)
        "/account/retrievePwd" -> retrievePwd(q)
        "/account/checkUser" -> ok("isUser" to if (byPhone(q.s("phone")) != null) 1 else 0)
        else -> {
            val me = me(q)
            when (path) {
                "/account/logout" -> { sessions.remove(q.head("auth")); ok() }
                "/account/getUserInfo" -> userInfo(me)
                "/account/resetPwd" -> { if (me.pwd != q.s("oldPwd")) throw Fail(1, "old password is wrong"); me.pwd = need(q, "newPwd"); ok() }
                "/account/resetPhone" -> resetPhone(me, q)
                "/account/setNick" -> { me.nick = need(q, "nick"); ok() }
                "/account/setUsername" -> setUsername(me, q)
                "/account/setSex" -> { me.sex = q.i("sex"); ok() }
                "/account/setBirthday" -> { me.birthday = need(q, "birthday"); ok() }
                "/account/setHeadImg" -> { me.headImg = need(q, "headImg"); ok() }
                "/account/setUserInfo" -> setUserInfo(me, q)
                "/account/setOnoff" -> setOnoff(me, q)
                "/account/setPrivacyInfoMode" -> { me.privacyInfoMode = q.i("privacyInfoMode"); ok() }
                "/account/setPrivacyPwd" -> { me.privacyPwd = q.s("privacyPwd"); ok() }
                "/account/setSosPwd" -> { me.sosPwd = q.s("sosPwd"); ok() }
                "/account/clearPwd" -> { me.privacyPwd = ""; ok() }
                "/account/setBurn" -> { me.burn = need(q, "burn"); ok() }
                "/account/setCidBurn" -> { member(me.id, q.l("cid")); prefs(me.id, q.l("cid")).burn = need(q, "burn"); ok() }
"/account/getLoginHistory" -> ok("historyVos" to (6 downTo 0).map {
                    mapOf("dateTitle" to day(it, "MM-dd"), "isLogin" to if (day(it, "yyyy-MM-dd") in me.loginDays) 1 else 0) })
                "/account/addPhones" -> { q.getAsJsonArray("phones")?.forEach { (it as? JsonObject)?.s("phone")?.let(me.contacts::add) }; ok() }
                "/account/deviceinfo" -> { me.device = q.deepCopy().apply { remove("head") }; ok() }
                "/account/sysconfig" -> ok("openNearby" to 1)
                "/app/checkUpdate" -> ok("needUpdate" to if (older(q.s("version"), LATEST_VERSION)) 1 else 0, "version" to LATEST_VERSION, "url" to baseUrl() + "file/" + UPDATE_FILE)
                "/account/registPush" -> { me.pushId = q.s("cid"); ok() }
                "/account/suggest", "/account/complain" -> { reports.add(q.deepCopy().apply { remove("head"); addProperty("from", me.id) }); ok() }
                "/account/search" -> search(me, q)
                "/account/getInfos" -> ok("accounts" to q.longs("ids").mapNotNull { accounts[it] }.map { friendModel(me.id, it) })
                "/account/setGeo" -> { me.lng = q.d("longitude"); me.lat = q.d("latitude"); ok("latitude" to me.lat.toString(), "longitude" to me.lng.toString()) }
                "/account/nearby" -> nearby(me, q)
                "/message/send" -> send(me, q)
                "/message/getCids" -> chatList(me, q)
                "/message/list" -> messageList(me, q)
                "/message/listNotice" -> ok("messages" to messages.filter { it.cid == me.id }.takeLast(q.i("pageSize", 20)).reversed().map { it.json }, "hasNext" to 0)
                "/message/deleteCid" -> deleteCid(me, q)
                "/message/disturb" -> { member(me.id, q.l("cid")); prefs(me.id, q.l("cid")).disturb = q.i("disturb"); ok() }
                "/message/setSpaceMode" -> { member(me.id, q.l("cid")); prefs(me.id, q.l("cid")).spaceMode = q.i("spaceMode"); ok() }
                "/message/setRead" -> setRead(me, q)
                "/message/setState" -> setState(me, q)
                "/message/translate" -> ok("trans" to "[${q.s("to", "auto")}] " + need(q, "message").reversed())
                "/friends/getFid", "/friends/setAnonyFriend" -> getFid(me, q, path == "/friends/setAnonyFriend")
                "/friends/list" -> friendList(me, q)
                "/friends/add" -> addFriend(me, q)
                "/friends/agree" -> agree(me, user(q.l("friendId")), q.i("isAgree") == 1)
                "/friends/operate" -> agree(me, user(q.l("friendId")), q.i("need") == 0)
                "/friends/delete" -> { val f = user(q.l("friendId")); rel(me.id, f.id).friend = false; rel(f.id, me.id).friend = false; ok() }
                "/friends/black" -> { val f = user(q.l("friendId")); rel(me.id, f.id).black = q.i("isBlack") == 1; ok() }
                "/friends/setFriend" -> setFriend(me, q)
                "/friends/setNoteNick" -> { rel(me.id, user(q.l("friendId", q.l("uid"))).id).noteNick = q.s("noteNick", q.s("nick")); ok() }
                "/room/create" -> createRoom(me, q)
                "/room/info" -> roomInfo(me, room(me.id, q.l("rid", q.l("cic"))))
                "/room/invite" -> invite(me, q)
                "/room/kick" -> kick(me, q)
                "/room/withdraw" -> quit(me, q)
                "/room/dismiss" -> dismiss(me, q)
                "/room/setName" -> renameRoom(me, q)
                "/room/setNick" -> setNick(me, q)
                else -> wallet.route(path, q, me) ?: match.route(path, q, me) ?: feed.route(path, q, me)
            }
        }
    }

    // ---- account ----

    private fun newAccount(phone: String, pwd: String, nick: String) = Account(nextUid++, phone, pwd, nick).also { accounts[it.id] = it }

    private fun day(daysAgo: Int, pattern: String): String =
        java.text.SimpleDateFormat(pattern, java.util.Locale.US).format(java.util.Date(System.currentTimeMillis() - daysAgo * 86_400_000L))

    private fun older(v: String, than: String): Boolean {
        val a = v.split('.').map { it.toIntOrNull() ?: 0 }; val b = than.split('.').map { it.toIntOrNull() ?: 0 }
        for (k in 0 until maxOf(a.size, b.size)) if (a.getOrElse(k) { 0 } != b.getOrElse(k) { 0 }) return a.getOrElse(k) { 0 } < b.getOrElse(k) { 0 }
        return false
    }

    private fun byPhone(phone: String) = accounts.values.firstOrNull { it.phone == phone }

    private fun verificationCode(q: JsonObject): MutableMap<String, Any?> {
        val phone = need(q, "phone")
        val code = (100000 + (Math.random() * 900000).toInt()).toString()
        smsCodes[phone] = code
        println("[stand-in server] SMS code for $phone: $code")
        return ok()
    }

    private fun useCode(phone: String, code: String, consume: Boolean) {
        if (code.isEmpty() || smsCodes[phone] != code) throw Fail(1, "verification code is wrong")
        if (consume) smsCodes.remove(phone)
    }

    private fun login(q: JsonObject): MutableMap<String, Any?> {
        val name = need(q, "username")
        val pwd = q.s("pwd")
        val a = when (q.i("loginType")) {
            1 -> { useCode(name, pwd, true); byPhone(name) ?: newAccount(name, "", "").also { it.isFill = 1 } }
            2 -> byPhone(name)?.takeIf { it.pwd.isNotEmpty() && it.pwd == pwd } ?: throw Fail(1, "wrong phone or password")
            3 -> accounts.values.firstOrNull { (it.username == name || it.id.toString() == name) && it.pwd.isNotEmpty() && it.pwd == pwd }
                ?: throw Fail(1, "wrong account or password")
            else -> throw Fail(1, "unknown loginType ${q.i("loginType")}")
        }
        val auth = UUID.randomUUID().toString().replace("-", "")
        sessions[auth] = a.id
        a.loginDays.add(day(0, "yyyy-MM-dd"))
        return ok("id" to a.id, "auth" to auth, "isFill" to a.isFill, "nick" to a.nick, "headImg" to a.headImg,
            "username" to a.username, "yunxin" to "yx${a.id}")
    }

    private fun retrievePwd(q: JsonObject): MutableMap<String, Any?> {
        val phone = need(q, "phone")
        useCode(phone, q.s("verificationCode"), true)
        (byPhone(phone) ?: throw Fail(1, "no account for $phone")).pwd = need(q, "pwd")
        return ok()
    }

    private fun resetPhone(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val phone = need(q, "phone")
        useCode(phone, q.s("verificationCode"), true)
        if (byPhone(phone) != null) throw Fail(1, "phone $phone is taken")
        me.phone = phone
        return ok()
    }

    private fun setUsername(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val name = need(q, "username")
        if (accounts.values.any { it.username == name && it !== me }) throw Fail(1, "username $name is taken")
        me.username = name
        return ok()
    }

    private fun setUserInfo(me: Account, q: JsonObject): MutableMap<String, Any?> {
        if (q.s("pwd").isNotEmpty()) me.pwd = q.s("pwd")
        me.nick = need(q, "nick")
        me.sex = q.i("sex")
        me.birthday = q.s("birthday")
        me.headImg = q.s("headImg")
        // a new user's invitation code counts for its owner once, with the invite reward
        if (me.isFill == 1) accounts.values.firstOrNull { it !== me && it.invitation == q.s("invitation").trim() }
            ?.let { me.invitedBy = it.id; it.bean += Wallet.INVITE_BEAN }
        me.isFill = 0
        return ok()
    }

    private fun setOnoff(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val op = q.s("operation")
        if (op !in me.onoff) throw Fail(1, "unknown operation $op")
        me.onoff[op] = q.i("onoff")
        return ok()
    }

    private fun userInfo(a: Account): MutableMap<String, Any?> {
        val r = ok("username" to a.username, "phone" to a.phone, "headImg" to a.headImg, "nick" to a.nick, "sex" to a.sex,
            "birthday" to a.birthday, "bean" to a.bean, "voipTime" to a.voipTime, "invitation" to a.invitation, "label" to feed.myTags(a.id),
            "gift" to listOf<Any>(), "requiredMsgNum" to 0, "privacyPwd" to a.privacyPwd, "sosPwd" to a.sosPwd,
            "privacyInfoMode" to a.privacyInfoMode, "invitecCount" to accounts.values.count { it.invitedBy == a.id }, "id" to a.id, "burn" to a.burn, "myPhotos" to a.myPhotos)
        r.putAll(a.onoff)
        return r
    }

    private fun nearby(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val lat = q.d("latitude"); val lng = q.d("longitude")
        me.lat = lat; me.lng = lng
        val list = accounts.values.filter { it !== me && it.lat != null && it.lng != null }
            .map { it to km(lat, lng, it.lat!!, it.lng!!) }.sortedBy { it.second }.take(50)
            .map { (a, d) -> mapOf("id" to a.id, "headImg" to a.headImg, "username" to a.username, "nick" to a.nick, "sex" to a.sex, "distance" to d, "birthday" to a.birthday) }
        return ok("accounts" to list)
    }

    private fun km(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
        val r = Math.PI / 180
        val h = sin((lat2 - lat1) * r / 2).pow(2) + cos(lat1 * r) * cos(lat2 * r) * sin((lng2 - lng1) * r / 2).pow(2)
        return 2 * 6371 * asin(sqrt(h))
    }

    // ---- friends ----

    private fun rel(owner: Long, other: Long) = rels.getOrPut("$owner:$other") { Rel() }

    internal fun isFriend(owner: Long, other: Long) = rels["$owner:$other"]?.friend == true

    internal fun fidOf(a: Long, b: Long): Long {
        val key = "${minOf(a, b)}:${maxOf(a, b)}"
        return pairs.getOrPut(key) { nextCid++.also { singles[it] = a to b } }
    }

    private fun friendModel(viewer: Long, a: Account, state: Int = 0): Map<String, Any?> {
        val rel = rels["$viewer:${a.id}"] ?: Rel()
        val fid = pairs["${minOf(viewer, a.id)}:${maxOf(viewer, a.id)}"]
        val p = fid?.let { prefs["$viewer:$it"] } ?: Prefs()
        return mapOf("id" to a.id, "headImg" to a.headImg, "username" to a.username, "nick" to a.nick, "sex" to a.sex,
            "birthday" to a.birthday, "noteNick" to rel.noteNick, "ship" to rel.ship, "state" to state, "fid" to fid,
            "disturb" to p.disturb, "spaceMode" to p.spaceMode, "burnEnum" to p.burn, "myPhotos" to a.myPhotos,
            "isInPhones" to if (accounts[viewer]?.contacts?.contains(a.phone) == true) 1 else 0)
    }

    private fun search(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val key = need(q, "keyword")
        val size = q.i("pageSize", 10)
        val found = accounts.values.filter {
            it !== me && it.id > q.l("preId") && it.isFill == 0 && (it.phone == key && it.onoff["addmePhone"] != 0 ||
                (it.username == key || it.id.toString() == key) && it.onoff["addmeId"] != 0 || it.nick.contains(key, true) && it.onoff["addmeNick"] != 0)
        }
        val list = found.take(size).map {
            val f = friendModel(me.id, it)
            mapOf("id" to it.id, "headImg" to it.headImg, "username" to it.username, "nick" to it.nick, "sex" to it.sex,
                "fid" to f["fid"], "noteNick" to f["noteNick"], "ship" to f["ship"], "state" to 0, "birthday" to it.birthday)
        }
        return ok("accounts" to list, "hasNext" to if (found.size > size) 1 else 0)
    }

    private fun friendList(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val size = q.i("pageSize", 100)
        val list: List<Map<String, Any?>> = when (q.i("ship")) {
            2 -> accounts.values.filter { rels["${me.id}:${it.id}"]?.friend == true }.map { friendModel(me.id, it) }
                .sortedBy { it["fid"] as Long? ?: 0 }.filter { (it["fid"] as Long? ?: 0) > (q.s("preFid").toLongOrNull() ?: 0) }
            3 -> accounts.values.filter { rels["${me.id}:${it.id}"]?.black == true }.map { friendModel(me.id, it) }
            4 -> requests[me.id].orEmpty().keys.mapNotNull { accounts[it] }.map { friendModel(me.id, it, 2) }.reversed()
            else -> throw Fail(1, "unknown ship ${q.i("ship")}")
        }
        return ok("friends" to list.take(size), "hasNext" to if (list.size > size) 1 else 0)
    }

    private fun addFriend(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val f = user(q.l("friendId"))
        if (f === me) throw Fail(1, "cannot add yourself")
        if (rel(me.id, f.id).friend && rel(f.id, me.id).friend) throw Fail(1, "already friends")
        if (rel(f.id, me.id).black) throw Fail(1, "the user does not accept your request")
        requests.getOrPut(f.id) { LinkedHashMap() }.also { it.remove(me.id) }[me.id] = q.i("way")
        post(me.id, fidOf(me.id, f.id), 1, 2001, JsonPrimitive("${me.nick} 请求添加你为好友"), listOf(f.id), save = false)
        return ok()
    }

    private fun agree(me: Account, f: Account, accept: Boolean): MutableMap<String, Any?> {
        requests[me.id]?.remove(f.id) ?: throw Fail(1, "no friend request from ${f.id}")
        if (accept) {
            rel(me.id, f.id).apply { friend = true; black = false }
            rel(f.id, me.id).friend = true
            requests[f.id]?.remove(me.id)
            post(me.id, fidOf(me.id, f.id), 1, 2002, JsonPrimitive("${me.nick} 通过了你的好友请求"), listOf(f.id), save = false)
        }
        return ok()
    }

    /** One user's settings for the single chat with a friend (the chat menu's switches). */
    private fun setFriend(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val f = user(q.l("uid"))
        if (f === me) throw Fail(1, "cannot set yourself")
        val p = prefs(me.id, fidOf(me.id, f.id))
        p.disturb = q.i("disturb", p.disturb)
        p.spaceMode = q.i("spaceMode", p.spaceMode)
        return ok()
    }

    private fun getFid(me: Account, q: JsonObject, anony: Boolean = false): MutableMap<String, Any?> {
        val f = user(q.l("friendId"))
        if (f === me) throw Fail(1, "cannot chat with yourself")
        val fid = fidOf(me.id, f.id)
        val p = prefs(me.id, fid)
        // a chat opened from Q&A stays anonymous for both sides
        if (anony) { p.isAnony = 1; prefs(f.id, fid).isAnony = 1 }
        val threshold = wallet.thresholdInfo(me.id, fid)
        val vo = mapOf("id" to f.id, "disturb" to p.disturb, "burnEnum" to p.burn, "ship" to rel(me.id, f.id).ship,
            "spaceMode" to p.spaceMode, "sex" to f.sex, "needShowThresholdInfo" to if (threshold == null) 0 else 1, "thresholdInfoVo" to threshold,
            "isAnony" to p.isAnony, "headImg" to f.headImg, "myPhotos" to f.myPhotos)
        return ok("fid" to fid, "friendVo" to vo)
    }

    // ---- messages ----

    private fun prefs(uid: Long, cid: Long) = prefs.getOrPut("$uid:$cid") { Prefs() }

    private fun members(cid: Long): List<Long> = singles[cid]?.toList() ?: rooms[cid]?.members?.keys?.toList() ?: emptyList()

    private fun member(uid: Long, cid: Long) {
        if (uid !in members(cid)) throw Fail(1, "no chat $cid for this user")
    }

    /** Stores (unless save is false) and delivers a message; content goes out as a JSON string. */
    internal fun post(from: Long, cid: Long, ctype: Int, proto: Int, content: JsonElement?, to: List<Long>,
                     base: JsonObject = JsonObject(), save: Boolean = true, echo: Boolean = false): Msg {
        val now = System.currentTimeMillis()
        val json = base.deepCopy()
        json.remove("head")
        val mid = if (save) nextMid++ else 0
        json.addProperty("mid", mid)
        json.addProperty("cid", cid.toString())
        json.addProperty("fromUid", from)
        json.addProperty("ctype", ctype)
        json.addProperty("proto", proto)
        json.addProperty("state", 0)
        json.add("content", if (content == null || content.isJsonNull) JsonPrimitive("") else if (content.isJsonPrimitive) content else JsonPrimitive(content.toString()))
        json.addProperty("create_time", now)
        json.addProperty("createTime", now)
        if (json.s("uuid").isEmpty()) json.addProperty("uuid", UUID.randomUUID().toString())
        if (json.s("resource").isEmpty()) json.addProperty("resource", "server")
        if (json.s("fromResource").isEmpty()) json.addProperty("fromResource", "server")
        val m = Msg(mid, cid, ctype, from, json)
        if (save) messages.add(m)
        for (uid in to) {
            if (uid == from && !echo) continue
            val p = prefs(uid, cid)
            if (save) p.hidden = false
            val copy = json.deepCopy()
            copy.addProperty("disturb", p.disturb)
            outbox.add(uid to gson.toJson(copy))
        }
        return m
    }

    private fun send(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val cid = q.s("cid").toLongOrNull() ?: throw Fail(1, "bad cid")
        member(me.id, cid)
        if (rooms[cid]?.dismissed == true) throw Fail(1, "the group is dismissed")
        val ctype = if (rooms.containsKey(cid)) 2 else 1
        singles[cid]?.let { (a, b) ->
            val peer = if (a == me.id) b else a
            if (rel(peer, me.id).black) throw Fail(1, "the user has blocked you")
            if (accounts[peer]?.onoff?.get("stranger") == 0 && !rel(peer, me.id).friend) throw Fail(1, "the user accepts messages from friends only")
            // a stranger the other side has not answered may send three messages (gifts aside)
            if (!rel(peer, me.id).friend && q.i("proto", 1) != 11 && messages.none { it.cid == cid && it.fromUid == peer } &&
                messages.count { it.cid == cid && it.fromUid == me.id } >= 3) throw Fail(9, "陌生人只能发送三条消息")
        }
        if (q.i("proto") == 11 && ctype == 1) wallet.payGift(me, cid, q.s("content"))
        val m = post(me.id, cid, ctype, q.i("proto", 1), q.get("content"), members(cid), q)
        if (ctype == 1) wallet.claimGifts(me.id, cid)
        return ok("uuid" to m.json.s("uuid"), "mid" to m.mid.toString(), "create_time" to m.json.l("create_time"))
    }

    private fun visible(uid: Long, cid: Long): List<Msg> {
        val upTo = prefs["$uid:$cid"]?.hiddenUpTo ?: 0
        return messages.filter { it.cid == cid && it.mid > upTo }
    }

    private fun chatList(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val before = q.l("createTime")
        val size = q.i("pageSize", 100)
        val cids = singles.keys.filter { me.id in members(it) } + rooms.values.filter { me.id in it.members }.map { it.rid }
        // the chats with activity after this user's read mark (and hide mark): a read chat the app dropped stays gone
        val items = cids.filter { prefs["${me.id}:$it"]?.hidden != true }.mapNotNull { cid ->
            val last = visible(me.id, cid).lastOrNull() ?: return@mapNotNull null
            val p = prefs(me.id, cid)
            if (last.mid <= p.readMid) return@mapNotNull null
            val friendUid = singles[cid]?.let { (a, b) -> if (a == me.id) b else a } ?: cid
            mapOf("cid" to cid, "uuid" to last.json.s("uuid"), "fromUid" to last.fromUid, "friendUid" to friendUid,
                "fromResource" to last.json.s("fromResource"), "ctype" to last.ctype, "proto" to last.json.i("proto"),
                "state" to last.json.i("state"), "createTime" to last.json.l("createTime"), "content" to last.json.s("content"),
                "mid" to last.mid.toString(), "disturb" to p.disturb, "spaceMode" to p.spaceMode, "burn" to p.burn, "isAnony" to p.isAnony,
                "readState" to if (p.readMid >= last.mid || last.fromUid == me.id) 1 else 0)
        }.filter { before <= 0 || (it["createTime"] as Long) < before }.sortedByDescending { it["createTime"] as Long }
        return ok("cids" to items.take(size), "hasNext" to if (items.size > size) 1 else 0)
    }

    private fun messageList(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val cid = q.l("cid")
        val pre = q.l("preMid")
        val size = q.i("pageSize", 50)
        val all = if (cid == me.id) messages.filter { it.cid == me.id } else { member(me.id, cid); visible(me.id, cid) }
        val page = if (q.i("direction", 1) < 0) all.filter { pre <= 0 || it.mid < pre }.reversed()
                   else all.filter { it.mid > pre }
        return ok("messages" to page.take(size).map { it.json }, "hasNext" to if (page.size > size) 1 else 0)
    }

    private fun deleteCid(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val cid = q.l("cid")
        member(me.id, cid)
        prefs(me.id, cid).apply { hidden = true; hiddenUpTo = nextMid - 1 }
        return ok()
    }

    private fun setRead(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val cid = q.l("cid")
        member(me.id, cid)
        prefs(me.id, cid).apply { readMid = maxOf(readMid, q.l("mid")) }
        return ok()
    }

    /** State 2 recalls the caller's own message and tells the other members (proto 1004). */
    private fun setState(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val cid = q.l("cid")
        member(me.id, cid)
        val mid = q.s("mid").toLongOrNull()
        val m = messages.firstOrNull { it.cid == cid && it.mid == mid } ?: throw Fail(1, "no message ${q.s("mid")}")
        val state = q.i("state")
        if (state == 2) {
            if (m.fromUid != me.id) throw Fail(1, "only the sender can recall a message")
            val notice = JsonObject().apply { addProperty("mid", m.mid.toString()); addProperty("state", 2) }
            post(me.id, cid, m.ctype, 1004, notice, members(cid), save = false)
        }
        m.json.addProperty("state", state)
        return ok()
    }

    // ---- groups ----

    private fun room(uid: Long, rid: Long): Room {
        val r = rooms[rid] ?: throw Fail(1, "no group $rid")
        if (r.dismissed) throw Fail(1, "the group is dismissed")
        if (uid !in r.members) throw Fail(1, "not a member of group $rid")
        return r
    }

    private fun roomUser(viewer: Long, r: Room, uid: Long): Map<String, Any?> {
        val a = accounts[uid]
        return mapOf("uid" to uid, "role" to if (uid == r.owner) 1 else 2, "nick" to (r.members[uid]?.ifEmpty { null } ?: a?.nick ?: ""),
            "image" to (a?.headImg ?: ""), "noteNick" to (rels["$viewer:$uid"]?.noteNick ?: ""))
    }

    private fun roomInfo(me: Account, r: Room) = ok("rid" to r.rid, "name" to r.name, "notice" to r.notice, "remarks" to r.remarks,
        "count" to r.members.size, "maxUsers" to r.maxUsers, "createTime" to r.createTime,
        "images" to r.members.keys.take(9).map { accounts[it]?.headImg ?: "" }, "users" to r.members.keys.map { roomUser(me.id, r, it) })

    private fun addMembers(me: Account, r: Room, q: JsonObject): List<Long> {
        val uids = q.getAsJsonArray("users")?.mapNotNull { (it as? JsonObject)?.l("uid") }.orEmpty()
            .filter { it !in r.members }.distinct()
        uids.forEach { user(it) }
        if (r.members.size + uids.size > r.maxUsers) throw Fail(1, "the group is full (${r.maxUsers})")
        uids.forEach { r.members[it] = "" }
        val content = JsonObject().apply {
            addProperty("nick", me.nick); addProperty("uid", me.id)
            add("invites", gson.toJsonTree(uids.map { roomUser(me.id, r, it) }))
        }
        post(me.id, r.rid, 2, 1022, content, r.members.keys.toList())
        return uids
    }

    private fun createRoom(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val r = Room(nextCid++, q.s("name"), q.s("notice"), q.s("remarks"), q.i("maxUsers", 20), System.currentTimeMillis())
        r.owner = me.id
        r.members[me.id] = ""
        rooms[r.rid] = r
        try {
            addMembers(me, r, q)
        } catch (e: Fail) {
            rooms.remove(r.rid); throw e
        }
        if (r.name.isBlank()) r.name = r.members.keys.take(3).joinToString("、") { accounts[it]?.nick ?: "" }
        prefs(me.id, r.rid).spaceMode = q.i("spaceMode", 1)
        return ok("rid" to r.rid)
    }

    private fun invite(me: Account, q: JsonObject): MutableMap<String, Any?> {
        addMembers(me, room(me.id, q.l("rid")), q)
        return ok()
    }

    private fun removeMembers(actor: Account, r: Room, uids: List<Long>) {
        val kicks = gson.toJsonTree(uids.map { roomUser(actor.id, r, it) })
        val to = r.members.keys.toList()
        uids.forEach { r.members.remove(it) }
        post(actor.id, r.rid, 2, 1025, JsonObject().apply { add("kicks", kicks) }, to)
    }

    private fun kick(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val r = room(me.id, q.l("rid"))
        if (r.owner != me.id) throw Fail(1, "only the owner can remove members")
        val uids = q.longs("uids").filter { it in r.members && it != me.id }
        if (uids.isEmpty()) throw Fail(1, "no such members")
        removeMembers(me, r, uids)
        return ok()
    }

    private fun quit(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val r = room(me.id, q.l("rid"))
        removeMembers(me, r, listOf(me.id))
        if (r.members.isEmpty()) r.dismissed = true
        else if (r.owner == me.id) r.owner = r.members.keys.first()
        return ok()
    }

    private fun dismiss(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val r = room(me.id, q.l("rid"))
        if (r.owner != me.id) throw Fail(1, "only the owner can dismiss the group")
        post(me.id, r.rid, 2, 1023, JsonObject(), r.members.keys.toList())
        r.dismissed = true
        prefs(me.id, r.rid).hidden = true // the owner has left it: it leaves the owner's chat list, the others keep it
        return ok()
    }

    private fun renameRoom(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val r = room(me.id, q.l("rid"))
        r.name = need(q, "name")
        val content = JsonObject().apply { addProperty("name", r.name); addProperty("nick", me.nick) }
        post(me.id, r.rid, 2, 1026, content, r.members.keys.toList())
        return ok()
    }

    /** The member's nick inside the group; the others hear of it (proto 1029, not kept). */
    private fun setNick(me: Account, q: JsonObject): MutableMap<String, Any?> {
        val r = room(me.id, q.l("rid", q.l("cid")))
        r.members[me.id] = q.s("nick")
        val content = JsonObject().apply { addProperty("uid", me.id); addProperty("nick", q.s("nick")) }
        post(me.id, r.rid, 2, 1029, content, r.members.keys.toList(), save = false)
        return ok()
    }

    // ---- helpers ----

    /** A system notice to one user, pushed over TCP; the text notices (2003..2006) are kept under cid = uid for /message/listNotice. */
    internal fun notice(uid: Long, proto: Int, content: Any) {
        post(0, uid, 0, proto, JsonPrimitive(gson.toJson(content)), listOf(uid), save = proto in 2003..2006)
    }

    private fun ok(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*pairs)

    private fun me(q: JsonObject): Account = sessions[q.head("auth")]?.let { accounts[it] } ?: throw Fail(401, "not logged in")

    private fun user(id: Long) = accounts[id] ?: throw Fail(1, "no user $id")

    private fun need(q: JsonObject, key: String) = q.s(key).ifEmpty { throw Fail(1, "$key is missing") }

    companion object {
        val gson = Gson()
        const val LATEST_VERSION = "1.1.27"
        /** The latest version's install package, kept in the file storage. */
        const val UPDATE_FILE = "app/solveno-$LATEST_VERSION.apk"

        fun errorJson(code: Int, message: String): String =
            gson.toJson(mapOf("status" to mapOf("code" to code, "message" to message)))

        private fun JsonObject.head(key: String) = (get("head") as? JsonObject)?.s(key) ?: ""

        fun JsonObject.s(key: String, d: String = ""): String {
            val e = get(key) ?: return d
            return if (e.isJsonNull) d else if (e.isJsonPrimitive) e.asString else e.toString()
        }

        fun JsonObject.l(key: String, d: Long = 0): Long = s(key).toLongOrNull() ?: s(key).toDoubleOrNull()?.toLong() ?: d

        fun JsonObject.i(key: String, d: Int = 0): Int = l(key, d.toLong()).toInt()

        fun JsonObject.d(key: String): Double = s(key).toDoubleOrNull() ?: 0.0

        fun JsonObject.longs(key: String): List<Long> =
            getAsJsonArray(key)?.mapNotNull { if (it.isJsonPrimitive) it.asString.toLongOrNull() else null }.orEmpty()
    }
}
