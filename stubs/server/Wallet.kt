// Stand-in for the app's backend: beans and what moves them (recharge orders, withdrawals, the
// bean-to-call-time exchange, VOIP calls, gifts, bonus/threshold chats) and the app config list.
// Payouts and call ends come from outside services, so only the StandInServer hooks
// (settleWithdrawals, endVoipCall; setAliWithdraw picks the payout channel) bring them in. No payment is ever confirmed: the billing service
// can't be had here, so recharge orders stay unpaid.
package server

import com.google.gson.JsonObject
import server.Backend.Companion.i
import server.Backend.Companion.l
import server.Backend.Companion.s
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Base64
import java.util.Date
import java.util.Locale
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec

internal class Wallet(private val b: Backend) {

    class PayItem(val id: Int, val bean: Int, val price: Int, val originPrice: Int)

    class Order(val no: String, val uid: Long, val rechargeType: Int, val bean: Int, val price: Int) {
        var paid = false
    }

    class Cash(val uid: Long, val cashType: Int, val bean: Long, val money: Long) {
        var state = 0 // 0 pending, 1 paid out, 2 refused
    }

    class Call(val uid: Long, val callee: String)

    /** A bonus (mType 1: the poster pays the chatter) or threshold (mType 2: the chatter pays the poster) post. */
    class Item(val id: Int, val uid: Long, val giftId: Int, val content: String, val mType: Int, val price: Int) {
        var state = 0 // 0 waiting, 1 in a chat, 2 done
    }

    /** One chat started from an item; the payee has to send REPLIES messages before the payer can pay out. */
    class Deal(val item: Item, val cid: Long, val payer: Long, val payee: Long, val sinceMid: Long, val day: String) {
        var status = 0 // 0 going on, 1 paid out, 2 ended
    }

    private val payItems = listOf(PayItem(1, 60, 6, 6), PayItem(2, 300, 30, 30), PayItem(3, 680, 68, 68),
        PayItem(4, 1280, 118, 128), PayItem(5, 3280, 298, 328), PayItem(6, 6480, 588, 648))
    private val orders = ArrayList<Order>()
    private val cashes = ArrayList<Cash>()
    private val alipay = HashMap<Long, Pair<String, String>>() // uid -> (account, name) of the last Alipay withdrawal
    private val calls = HashMap<Long, Call>()
    private val items = ArrayList<Item>()
    private val deals = ArrayList<Deal>()
    private val signKey = java.util.UUID.randomUUID().toString()
    private var nextId = 1
    var aliWithdraw = true // the payout channel: Alipay, or a bank card when false

    fun route(path: String, q: JsonObject, me: Backend.Account): MutableMap<String, Any?>? = when (path) {
        "/app/getInfos" -> ok("confs" to listOf(
            conf("invitationFriendBean", INVITE_BEAN.toString(), "每邀请一位好友注册获得${INVITE_BEAN}无影豆"),
            conf("dynamicBean", DYNAMIC_BEAN.toString(), "动态获得${DYNAMIC_LIKES}+点赞奖励${DYNAMIC_BEAN}无影豆"),
            conf("voipBean", VOIP_BEAN.toString(), "通话每分钟消耗${VOIP_BEAN}无影豆，优先使用已兑换的通话时长")))
        "/pay/getPayItemLst" -> ok("items" to payItems.map {
            mapOf("id" to it.id, "douNumStr" to it.bean, "originPriceStr" to it.originPrice.toString(), "nowPriceStr" to it.price,
                "hasDiscount" to if (it.price < it.originPrice) 1 else 0) })
        "/pay/recharge" -> recharge(me, q)
        "/pay/config" -> ok("aliAccount" to alipay[me.id]?.first.orEmpty(), "aliUserName" to alipay[me.id]?.second.orEmpty(),
            "aliWithdraw" to aliWithdraw, "showPayBtn" to true)
        "/pay/cash" -> cash(me, q)
        "/pay/exchange" -> {
            if (q.i("exchangeType") != 1) throw Backend.Fail(1, "unknown exchangeType ${q.i("exchangeType")}")
            take(me, EXCHANGE_BEAN.toLong())
            me.voipTime += EXCHANGE_MINUTES
            ok()
        }
        "/voip/call" -> voipCall(me, q)
        "/threshold/addBonusItem", "/threshold/addThresholdItem" -> addItem(me, q, if (path == "/threshold/addBonusItem") 1 else 2)
        "/threshold/getBonusItemList", "/threshold/getBonusItemListV2" -> itemList(q) { it.mType == 1 }
        "/threshold/getThresholdItemList" -> itemList(q) { it.mType == 2 }
        "/threshold/getMyList" -> itemList(q) { it.uid == me.id }
        "/threshold/checkItem" -> {
            val item = item(q.i("itemId"))
            val reason = refusal(me, item)
            ok("leftCount" to leftChats(me.id), "canUse" to if (reason == null) 1 else 0, "reason" to reason.orEmpty())
        }
        "/threshold/startChatFromBonus", "/threshold/startChatFromThreshold" -> startChat(me, item(q.i("itemId")))
        "/threshold/sendBonus" -> payOut(me, deal(me, q))
        "/threshold/refuseItem" -> endDeal(me, deal(me, q))
        "/threshold/delItem" -> delItem(me, item(q.i("itemId")))
        else -> null
    }

    // ---- recharge and withdrawal ----

    /** Creates the order and its signed Alipay order string; beans would come with a payment confirmation, which never arrives here. */
    private fun recharge(me: Backend.Account, q: JsonObject): MutableMap<String, Any?> {
        val p = payItems.firstOrNull { it.bean == q.i("bean") && it.price == q.i("price") }
            ?: throw Backend.Fail(1, "no pay item of ${q.i("bean")} beans for ${q.i("price")} yuan")
        val o = Order("SV" + System.currentTimeMillis() + (nextId++), me.id, q.i("rechargeType"), p.bean, p.price)
        orders.add(o)
        val biz = Backend.gson.toJson(mapOf("out_trade_no" to o.no, "total_amount" to "%d.00".format(o.price),
            "subject" to "${o.bean}无影豆", "product_code" to "QUICK_MSECURITY_PAY"))
        val fields = sortedMapOf("app_id" to "stand-in", "biz_content" to biz, "charset" to "utf-8", "method" to "alipay.trade.app.pay",
            "sign_type" to "HMAC-SHA256", "timestamp" to date(System.currentTimeMillis()), "version" to "1.0")
        val unsigned = fields.entries.joinToString("&") { "${it.key}=${it.value}" }
        val mac = Mac.getInstance("HmacSHA256").apply { init(SecretKeySpec(signKey.toByteArray(), "HmacSHA256")) }
        val sign = Base64.getEncoder().encodeToString(mac.doFinal(unsigned.toByteArray()))
        val params = (fields + ("sign" to sign)).entries.joinToString("&") { "${it.key}=${URLEncoder.encode(it.value, "UTF-8")}" }
        return ok("rechargeType" to o.rechargeType, "params" to params)
    }

    /** Beans leave the balance at once (10 beans = 1 yuan) and wait for the payout. */
    private fun cash(me: Backend.Account, q: JsonObject): MutableMap<String, Any?> {
        val bean = q.l("cashBean")
        val money = bean / 10
        if (money <= 0) throw Backend.Fail(1, "至少提现10无影豆")
        if (q.s("name").isEmpty() || q.s("cashNo").isEmpty()) throw Backend.Fail(1, "请填写收款人和账号")
        if (q.i("cashType") != 2 && (q.s("bank").isEmpty() || q.s("subBank").isEmpty())) throw Backend.Fail(1, "请填写银行和支行")
        take(me, bean)
        cashes.add(Cash(me.id, q.i("cashType"), bean, money))
        if (q.i("cashType") == 2) alipay[me.id] = q.s("cashNo") to q.s("name")
        return ok("money" to money, "bean" to me.bean)
    }

    /** The payout service settles the user's pending withdrawals; refused ones give the beans back. 2004 tells the user. */
    fun settleWithdrawals(uid: Long, paid: Boolean): Int {
        val a = b.accounts[uid] ?: throw IllegalArgumentException("no user $uid")
        val open = cashes.filter { it.uid == uid && it.state == 0 }
        for (c in open) {
            c.state = if (paid) 1 else 2
            if (!paid) a.bean += c.bean
            b.notice(uid, 2004, mapOf("timestamp" to System.currentTimeMillis(), "cashType" to c.cashType, "cashBean" to c.bean,
                "money" to c.money, "state" to c.state, "status" to mapOf("code" to if (paid) 0 else 1, "message" to if (paid) "success" else "refused")))
        }
        return open.size
    }

    // ---- calls ----

    private fun voipCall(me: Backend.Account, q: JsonObject): MutableMap<String, Any?> {
        val phone = need(q, "phone")
        val callee = b.accounts.values.firstOrNull { it.phone == phone }
        val refusal = when {
            phone == me.phone -> "不能拨打给自己"
            calls.containsKey(me.id) -> "您正在通话中"
            me.voipTime <= 0 && me.bean < VOIP_BEAN -> "无影豆不足，请先充值"
            callee != null && callee.onoff["voip"] == 0 && !b.isFriend(callee.id, me.id) -> "对方不接受陌生人来电"
            else -> null
        }
        if (refusal != null) return ok("result" to 1, "msg" to refusal)
        calls[me.id] = Call(me.id, phone)
        return ok("result" to 0, "msg" to "正在呼叫$phone，请留意来电")
    }

    /** The phone line reports the call over: started minutes use call time first, then VOIP_BEAN beans each; 2005 tells the user. */
    fun endCall(uid: Long, seconds: Int) {
        val call = calls.remove(uid) ?: throw IllegalArgumentException("no call of user $uid")
        val a = b.accounts[uid] ?: return
        val minutes = (seconds + 59) / 60L
        val fromTime = minOf(minutes, a.voipTime)
        a.voipTime -= fromTime
        val bean = minOf((minutes - fromTime) * VOIP_BEAN, a.bean)
        a.bean -= bean
        b.notice(uid, 2005, mapOf("callee" to call.callee, "voipTime" to a.voipTime, "bean" to bean))
    }

    fun inCall(uid: Long) = calls.containsKey(uid)

    // ---- gifts ----

    /** A gift sent in a one-to-one chat that waits for GIFT_REPLIES replies of its receiver. */
    class Gift(val cid: Long, val from: Long, val to: Long, val content: JsonObject, val name: String, val price: Int, val sinceMid: Long)

    private val gifts = ArrayList<Gift>()

    /** A gift message in a one-to-one chat takes the gift's beans from the sender; the receiver claims them by replying. */
    fun payGift(me: Backend.Account, cid: Long, content: String) {
        val json = try { Backend.gson.fromJson(content, JsonObject::class.java) } catch (e: Exception) { JsonObject() }
        val (name, price) = b.feed.gift(json.i("giftid")) ?: throw Backend.Fail(1, "no gift ${json.i("giftid")}")
        val to = b.singles[cid]?.toList()?.firstOrNull { it != me.id }?.let { b.accounts[it] } ?: return
        take(me, price.toLong())
        gifts.add(Gift(cid, me.id, to.id, json, name, price, b.messages.lastOrNull()?.mid ?: 0))
        b.notice(me.id, 2006, mapOf("info" to "您送给${to.nick}一个$name，消耗${price}无影豆"))
    }

    /** After uid's message in cid: each gift to uid replied to often enough is claimed; its state-1 copy goes to both sides, 2006 to uid. */
    fun claimGifts(uid: Long, cid: Long) {
        for (g in gifts.filter { it.cid == cid && it.to == uid }) {
            if (b.messages.count { it.cid == cid && it.fromUid == uid && it.mid > g.sinceMid } < GIFT_REPLIES) continue
            gifts.remove(g)
            val to = b.accounts[uid] ?: continue
            to.bean += g.price
            val claim = g.content.deepCopy().apply { addProperty("state", 1) }
            b.post(uid, cid, 1, 11, com.google.gson.JsonPrimitive(claim.toString()), listOf(g.from, uid), echo = true)
            b.notice(uid, 2006, mapOf("info" to "${b.accounts[g.from]?.nick}送给您一个${g.name}，获得${g.price}无影豆"))
        }
    }

    // ---- bonus and threshold chats ----

    private fun addItem(me: Backend.Account, q: JsonObject, mType: Int): MutableMap<String, Any?> {
        val (_, price) = b.feed.gift(q.i("giftId")) ?: throw Backend.Fail(1, "no gift ${q.i("giftId")}")
        if (mType == 1) take(me, price.toLong()) // a bonus is paid in when posted
        items.add(Item(nextId++, me.id, q.i("giftId"), need(q, "content"), mType, price))
        return ok()
    }

    private fun itemList(q: JsonObject, which: (Item) -> Boolean): MutableMap<String, Any?> {
        val page = items.filter { which(it) && (q.i("preId") <= 0 || it.id < q.i("preId")) }.sortedByDescending { it.id }.take(q.i("pageSize", 20))
        return ok("recordVos" to page.map { item ->
            val a = b.accounts[item.uid]
            mapOf("thresholdRecord" to mapOf("id" to item.id, "accountId" to item.uid, "giftId" to item.giftId, "content" to item.content,
                    "mType" to item.mType, "state" to item.state),
                "accountVo" to mapOf("id" to item.uid, "nick" to (a?.nick ?: ""), "headImg" to (a?.headImg ?: ""), "sex" to (a?.sex ?: 0)))
        })
    }

    private fun item(id: Int) = items.firstOrNull { it.id == id } ?: throw Backend.Fail(1, "no item $id")

    private fun leftChats(uid: Long) = maxOf(0, BONUS_CHATS_PER_DAY - deals.count { it.item.mType == 1 && it.payee == uid && it.day == today() })

    /** Why the user cannot start a chat from the item, or null. */
    private fun refusal(me: Backend.Account, item: Item): String? = when {
        item.uid == me.id -> "不能和自己聊天"
        item.state != 0 -> "该任务已被接取"
        item.mType == 1 && leftChats(me.id) <= 0 -> "今日次数已用完"
        item.mType == 2 && me.bean < item.price -> "无影豆不足，请先充值"
        else -> null
    }

    private fun startChat(me: Backend.Account, item: Item): MutableMap<String, Any?> {
        val reason = refusal(me, item)
        if (reason != null) return ok("canUse" to 0, "reason" to reason)
        if (item.mType == 2) take(me, item.price.toLong()) // the chatter pays the threshold in
        val cid = b.fidOf(me.id, item.uid)
        val payer = if (item.mType == 1) item.uid else me.id
        deals.add(Deal(item, cid, payer, if (payer == me.id) item.uid else me.id, b.messages.lastOrNull()?.mid ?: 0, today()))
        item.state = 1
        return ok("canUse" to 1, "reason" to "")
    }

    private fun deal(me: Backend.Account, q: JsonObject): Deal =
        deals.lastOrNull { it.item.id == q.i("itemId") && it.cid == q.l("fid") && it.status == 0 && me.id in listOf(it.payer, it.payee) }
            ?: throw Backend.Fail(1, "no running chat for item ${q.i("itemId")}")

    private fun replies(d: Deal) = b.messages.count { it.cid == d.cid && it.fromUid == d.payee && it.mid > d.sinceMid }

    private fun payOut(me: Backend.Account, d: Deal): MutableMap<String, Any?> {
        if (me.id != d.payer) throw Backend.Fail(1, "only the payer can send the gift")
        if (replies(d) < REPLIES) throw Backend.Fail(1, "对方还需回复${REPLIES - replies(d)}条")
        val payee = b.accounts[d.payee] ?: throw Backend.Fail(1, "no user ${d.payee}")
        payee.bean += d.item.price
        d.status = 1
        d.item.state = 2
        b.notice(payee.id, 2006, mapOf("info" to "${me.nick}的${if (d.item.mType == 1) "悬赏" else "门槛"}聊天已完成，获得${d.item.price}无影豆"))
        return ok("canUse" to 1, "reason" to "")
    }

    /** Either side ends the chat: the item is open again; a threshold's beans go back to the chatter. */
    private fun endDeal(me: Backend.Account, d: Deal): MutableMap<String, Any?> {
        d.status = 2
        d.item.state = 0
        if (d.item.mType == 2) b.accounts[d.payer]?.let { it.bean += d.item.price }
        return ok("canUse" to 1, "reason" to "")
    }

    private fun delItem(me: Backend.Account, item: Item): MutableMap<String, Any?> {
        if (item.uid != me.id) throw Backend.Fail(1, "not your item")
        if (item.state == 1) throw Backend.Fail(1, "聊天进行中，不能撤回")
        if (item.state == 0 && item.mType == 1) me.bean += item.price // the unused bonus goes back
        items.remove(item)
        return ok()
    }

    /** The ThresholdInfoVo of the latest chat started from an item in cid, as the viewer sees it, or null. */
    fun thresholdInfo(viewer: Long, cid: Long): Map<String, Any?>? {
        val d = deals.lastOrNull { it.cid == cid } ?: return null
        val going = d.status == 0
        return mapOf("thresholdId" to d.item.id, "thresholdTargetNum" to REPLIES, "thresholdCurNum" to minOf(replies(d), REPLIES),
            "thresholdStatus" to d.status, "isThresholdLock" to if (going) 1 else 0, "thresholdMtype" to d.item.mType,
            "isShowRefuseBtn" to if (going) 1 else 0, "isShowConfimBtn" to if (going && viewer == d.payer && replies(d) >= REPLIES) 1 else 0,
            "giftId" to d.item.giftId, "meSendGift" to if (viewer == d.payer) 1 else 0)
    }

    // ---- helpers ----

    private fun take(a: Backend.Account, bean: Long) {
        if (a.bean < bean) throw Backend.Fail(1, "无影豆不足")
        a.bean -= bean
    }

    private fun conf(name: String, value: String, descr: String) = mapOf("name" to name, "value" to value, "descr" to descr)

    private fun need(q: JsonObject, key: String) = q.s(key).ifEmpty { throw Backend.Fail(1, "$key is missing") }

    private fun ok(vararg pairs: Pair<String, Any?>): MutableMap<String, Any?> = linkedMapOf(*pairs)

    private fun today() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun date(t: Long) = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date(t))

    companion object {
        const val INVITE_BEAN = 50
        const val DYNAMIC_BEAN = 20
        const val DYNAMIC_LIKES = 50
        const val VOIP_BEAN = 3
        const val EXCHANGE_BEAN = 90
        const val EXCHANGE_MINUTES = 30
        const val BONUS_CHATS_PER_DAY = 3
        const val REPLIES = 10
        const val GIFT_REPLIES = 1
    }
}
