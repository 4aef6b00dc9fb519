// Stand-in for the app's backend: voice matching (a queue of users waiting for a partner of the
// wanted sex, the anonymous calls it pairs, who has shown whom their profile) and the busy check.
package server

import com.google.gson.JsonObject
import server.Backend.Companion.i
import server.Backend.Companion.l
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

internal class VoiceMatch(private val b: Backend) {

    /** One matched call between a and z; shown: 0 hidden, 1 asked to show, 2 shown. */
    class Relation(val id: Int, val a: Long, val z: Long) {
        val shown = hashMapOf(a to 0, z to 0)
        val told = HashSet<Long>()
        var ended = false
        var seconds = 0
        fun other(uid: Long) = if (uid == a) z else a
    }

    private val waiting = LinkedHashMap<Long, Int>() // uid -> wanted sex (0 any)
    private val relations = ArrayList<Relation>()
    private val matched = HashMap<String, Int>()      // "uid:day" -> matches that day
    private var nextId = 1

    fun route(path: String, q: JsonObject, me: Backend.Account): MutableMap<String, Any?>? = when (path) {
        "/voicematch/getLeftCount" -> ok("leftCount" to left(me.id), "onlineCount" to b.sessions.values.toSet().size, "isVip" to 0)
        "/voicematch/domatch" -> domatch(me, q.i("targetSex"))
        "/voicematch/exitMatch" -> { waiting.remove(me.id); ok() }
        "/voicematch/getStatus" -> {
            val r = relation(me.id, q.i("relationId"))
            val t = b.accounts[r.other(me.id)]
            val tShown = r.shown[r.other(me.id)] == 2
            ok("result" to mapOf("myIsShow" to r.shown[me.id], "myNick" to me.nick, "myHeadImg" to me.headImg, "targetUid" to r.other(me.id),
                "targetNick" to if (tShown) t?.nick.orEmpty() else "", "targetHeadImg" to if (tShown) t?.headImg.orEmpty() else "",
                "targetIsShow" to r.shown[r.other(me.id)]))
        }
        "/voicematch/invitePublic" -> {
            val r = relation(me.id, q.i("relationId"))
            if (r.shown[r.other(me.id)] == 0) r.shown[r.other(me.id)] = 1
            ok()
        }
        "/voicematch/publicMe" -> { relation(me.id, q.i("relationId")).shown[me.id] = 2; ok() }
        "/voicematch/endVoice" -> {
            val r = relation(me.id, q.i("relationId"))
            if (!r.ended) { r.ended = true; r.seconds = q.i("durationTime") }
            ok()
        }
        "/gift/isBusyShowGift" -> ok("isBusy" to if (busy(q.l("targetUid"))) 1 else 0)
        else -> null
    }

    /** A user in a running matched call or phone call is busy. */
    fun busy(uid: Long) = relations.any { !it.ended && (it.a == uid || it.z == uid) } || b.wallet.inCall(uid)

    /** Tells a waiting user about the match made for them, else pairs with a fitting waiting user, else waits. */
    private fun domatch(me: Backend.Account, targetSex: Int): MutableMap<String, Any?> {
        relations.firstOrNull { !it.ended && me.id in listOf(it.a, it.z) && me.id !in it.told }?.let { return found(me, it) }
        if (left(me.id) <= 0) throw Backend.Fail(1, "今日匹配次数已用完")
        val partner = waiting.entries.firstOrNull { (uid, wants) ->
            val other = b.accounts[uid]
            uid != me.id && other != null && !busy(uid) && fits(other.sex, targetSex) && fits(me.sex, wants)
        }?.key
        if (partner == null) {
            waiting[me.id] = targetSex
            return ok("haveResult" to 0)
        }
        waiting.remove(partner); waiting.remove(me.id)
        val r = Relation(nextId++, partner, me.id)
        relations.add(r)
        for (uid in listOf(partner, me.id)) matched["$uid:${today()}"] = (matched["$uid:${today()}"] ?: 0) + 1
        return found(me, r)
    }

    private fun found(me: Backend.Account, r: Relation): MutableMap<String, Any?> {
        r.told.add(me.id)
        return ok("haveResult" to 1, "result" to mapOf("relationId" to r.id, "targetUid" to r.other(me.id), "targetNick" to (b.accounts[r.other(me.id)]?.nick ?: "")))
    }

    private fun fits(sex: Int, wanted: Int) = wanted == 0 || sex == wanted

    private fun left(uid: Long) = maxOf(0, MATCHES_PER_DAY - (matched["$uid:${today()}"] ?: 0))

    private fun relation(uid: Long, id: Int) = relations.firstOrNull { it.id == id && uid in listOf(it.a, it.z) }
        ?: throw Backend.Fail(1, "no voice match $id")

    private fun ok(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*pairs)

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    companion object {
        const val MATCHES_PER_DAY = 10
    }
}
