/*
 * Tests coins, recharges, withdrawals, exchanges, calls and gifts by driving A's screens under
 * Robolectric, while B acts only through ApiUser posts against a StandInServer restarted in setUp.
 * Balances are seeded by setBeans, which reaches into the server's private account store by
 * reflection. Results are checked in three places: views and toasts, the server's balance read
 * through beans, and UserCache or the local Message table. openCoins leads into recharge, and
 * openGifts into giftPage and pick. Only the test that lists PaidPayTask in its @Config has
 * payment answered as paid.
 */
package com.solveno.im.ui.coins

import com.raizlabs.android.dbflow.sql.language.SQLite
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.Message
import com.solveno.im.data.model.Message_Table
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.alipay.sdk.app.PayTask
import com.solveno.im.ApiUser
import com.solveno.im.AppTestSupport.click
import com.solveno.im.AppTestSupport.logIn
import com.solveno.im.AppTestSupport.next
import com.solveno.im.AppTestSupport.startServer
import com.solveno.im.AppTestSupport.waitUntil
import com.solveno.im.R
import com.solveno.im.chatTexts
import com.solveno.im.freshEventBus
import com.solveno.im.ui.chat.GiftActivity
import com.solveno.im.ui.chat.GiftFragment
import com.solveno.im.ui.chat.MessageListActivity
import com.solveno.im.ui.chat.WelfareFragment
import com.solveno.im.ui.main.MainActivity
import com.solveno.im.ui.user.InviteFriendActivity
import com.solveno.im.ui.user.UserActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.DialActivity
import com.solveno.im.ui.widget.WebpayActivity
import com.solveno.im.visibleTexts
import com.solveno.im.layOutAtPhoneSize
import com.solveno.im.AppTestSupport.type
import com.orhanobut.hawk.Hawk
import com.solveno.im.layOutWindowAtPhoneSize
import com.solveno.im.tap
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Coins, payments and gifts: A drives the app, B acts through the API. */
@RunWith(RobolectricTestRunner::class)
class CoinsTest {
    /**
     * Set anew in setUp; aUid and bUid are the server's ids for A and B.
     */
    private lateinit var server: StandInServer
    private var aUid = 0L
    private var bUid = 0L

    /** The billing stand-in as a paying user would see it: Alipay answers paid (tests only). */
    @Implements(PayTask::class)
    class PaidPayTask {
        @Implementation
        fun payV2(orderInfo: String, showPayLoading: Boolean): Map<String, String> = mapOf("resultStatus" to "9000",
            "result" to """{"alipay_trade_app_pay_response":{"code":"10000","msg":"Success"}}""", "memo" to "")
    }

    @Before
    fun setUp() {
        server = startServer()
        aUid = server.addUser("13800000001", "passwordA", "Alice")
        bUid = server.addUser("13800000002", "passwordB", "Bob")
        // the chat's chimes play through MediaPlayer
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
    }

    @After
    fun tearDown() {
        server.stop()
        freshEventBus()
    }

    /** Sets a user's balance on the stand-in (as earlier recharges would have). */
    private fun setBeans(uid: Long, beans: Long) {
        // Walks server.backend.accounts by reflection and calls setBean on the account under uid;
        // a uid with no account fails on the null assertion, and renamed private members fail with
        // a reflection error.
        val backend = StandInServer::class.java.getDeclaredField("backend").apply { isAccessible = true }.get(server)
        val accounts = backend.javaClass.getDeclaredField("accounts").apply { isAccessible = true }.get(backend) as Map<*, *>
        accounts[uid]!!.javaClass.getMethod("setBean", Long::class.javaPrimitiveType).invoke(accounts[uid], beans)
    }

    /**
     * Logs in through the API each time and reads bean from the server, so it reports the server's
     * balance rather than the app's cache.
     */
    private fun beans(phone: String, pwd: String) = ApiUser(server, phone, pwd).post("account/getUserInfo").get("bean").asLong

    private fun text(v: android.app.Activity, id: Int) = v.findViewById<TextView>(id).text.toString()

    /** A logs in and opens the coins screen from the account centre. */
    private fun openCoins(): CoinsMainActivity {
        val main = logIn("13800000001", "passwordA")
        click(main, R.id.tabPhotoWall)
        click(main, R.id.chatAvatar)
        val user = next(main, UserActivity::class.java)
        click(user, R.id.coinsLayout)
        return next(user, CoinsMainActivity::class.java)
    }

    /** Taps 充值 until the recharge sheet opens, picks the first item (60 beans) and pays. */
    private fun recharge(coins: CoinsMainActivity): WebpayActivity {
        // The click is retried on each poll until a dialog is showing, so a tap that lands before
        // the screen responds is simply repeated.
        waitUntil { click(coins, R.id.addCoins); ShadowDialog.getLatestDialog()?.isShowing == true }
        val rv = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.rv)
        // A RecyclerView creates no view holders until laid out, so the sheet's list is sized
        // first or the position-0 lookup returns null.
        layOutWindowAtPhoneSize(rv)
        tap(rv.findViewHolderForAdapterPosition(0)!!.itemView)
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.pay))
        return next(coins, WebpayActivity::class.java)
    }

    @Test
    fun coinsScreenShowsTheServersBalanceTheLoginStripAndTheInvites() {
        setBeans(aUid, 120)
        // a new phone signs up with A's invitation code on the profile screen
        val fill = com.solveno.im.AppTestSupport.signUpByPhone(server, "13900000003")
        type(fill, R.id.editNick, "Carol")
        type(fill, R.id.editPass, "passwordC1")
        // The invitation code comes from A's own profile on the server, so Carol counts as A's
        // invite.
        type(fill, R.id.editInvitation, ApiUser(server, "13800000001", "passwordA").post("account/getUserInfo").get("invitation").asString)
        click(fill, R.id.doneBtn)
        next(fill, MainActivity::class.java)
        // Clears Hawk storage left by the sign-up, so A's login starts without Carol's session.
        Hawk.deleteAll()
        val coins = openCoins()
        // 120 seeded plus 50 for the single invite gives 170, matching the "+50豆/人" label checked
        // next.
        waitUntil { text(coins, R.id.coinsNumber) == "170" }
        waitUntil { text(coins, R.id.coinsVote) == "+50豆/人" }
        assertEquals("已邀 1/30 人", text(coins, R.id.invitetext))
        // The strip shows today's date as month-day; the US locale keeps the digits ASCII.
        waitUntil { text(coins, R.id.text7) == SimpleDateFormat("MM-dd", Locale.US).format(Date()) } // the login strip's answer
        assertEquals(R.drawable.bg_2dd3d0_r, shadowOf(coins.findViewById<View>(R.id.view7).background).createdFromResId)
    }

    @Test
    fun aRechargeWithoutPaymentFailsAndLeavesTheBalance() {
        val coins = openCoins()
        recharge(coins)
        // With no PaidPayTask shadow the payment fails, and the balance stays 0 in UserCache and
        // on screen.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("充值失败") == true }
        assertEquals(0L, UserCache.getBeans())
        assertEquals("0", text(coins, R.id.coinsNumber))
    }

    @Test
    @Config(shadows = [PaidPayTask::class])
    fun aPaidRechargeRaisesTheBalanceTheAppShows() {
        val coins = openCoins()
        // Waiting for the first 0 shows the balance had loaded, so the later 60 is the raise and
        // not the first load.
        waitUntil { text(coins, R.id.coinsNumber) == "0" }
        recharge(coins)
        waitUntil { ShadowToast.getTextOfLatestToast() == "充值成功" }
        waitUntil { text(coins, R.id.coinsNumber) == "60" }
    }

    @Test
    fun aWithdrawalTakesTheBeansAndTooLargeAnAmountIsRefused() {
        setBeans(aUid, 120)
        val coins = openCoins()
        click(coins, R.id.outCoins)
        val draw = next(coins, WithDrawActivity::class.java)
        draw.findViewById<EditText>(R.id.name).setText("Alice")
        draw.findViewById<EditText>(R.id.account).setText("alice@pay.example")
        click(draw, R.id.doRecharge) // no amount yet: the form asks for one
        assertEquals("请输入提现金额", ShadowToast.getTextOfLatestToast())
        // 500 is more than the 120 balance, so the server refuses it.
        draw.findViewById<EditText>(R.id.withdrawMoney).setText("500")
        click(draw, R.id.doRecharge)
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("提交提现失败") == true }
        draw.findViewById<EditText>(R.id.withdrawMoney).setText("100")
        // 100 beans show as 10 yuan, ten beans to the yuan; once submitted, the server balance is
        // 120 - 100 = 20.
        assertEquals("折合人民币10元", text(draw, R.id.toMatchMoney))
        click(draw, R.id.doRecharge)
        waitUntil { ShadowToast.getTextOfLatestToast() == "提交提现成功" }
        assertEquals(20L, beans("13800000001", "passwordA"))
        // settleWithdrawals returns how many pending withdrawals it settled; exactly one is
        // expected.
        assertEquals(1, server.settleWithdrawals(aUid, true))
        // The payout notice comes over the link into the system chat
        waitUntil { SQLite.select().from(Message::class.java).where(Message_Table.chatId.eq(ChatListItem.STATIC_CID_SYSTEM)).queryList().isNotEmpty() }
        // paid out to a bank card: the form asks for the bank and branch
        server.setAliWithdraw(false)
        click(coins, R.id.outCoins)
        val bank = next(coins, WithDrawActivity::class.java)
        assertEquals(View.VISIBLE, bank.findViewById<View>(R.id.bankBranchLayout).visibility)
        click(bank, R.id.bank)
        // The pending request is captured before the bank list opens, since Robolectric does not
        // pass the list's result back; receiveResult below feeds it to the form by hand.
        val request = shadowOf(bank).peekNextStartedActivityForResult()
        val banks = next(bank, SelectBankActivity::class.java)
        layOutAtPhoneSize(banks.findViewById(R.id.bankRecycler))
        banks.findViewById<RecyclerView>(R.id.bankRecycler).findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.selectBank).performClick()
        shadowOf(bank).receiveResult(request.intent, shadowOf(banks).resultCode, shadowOf(banks).resultIntent)
        // The remaining 20 beans are withdrawn, so the balance must reach 0.
        listOf(R.id.name to "Alice", R.id.account to "6222000011112222", R.id.bankBranch to "深圳分行", R.id.withdrawMoney to "20").forEach { (id, t) -> bank.findViewById<EditText>(id).setText(t) }
        click(bank, R.id.doRecharge)
        waitUntil { beans("13800000001", "passwordA") == 0L }
        assertEquals(1, server.settleWithdrawals(aUid, true))
    }

    @Test
    fun anExchangeSpendsBeansOnCallTime() {
        setBeans(aUid, 120)
        val coins = openCoins()
        click(coins, R.id.exchange)
        val exchange = next(coins, ExchangeActivity::class.java)
        click(exchange, R.id.exchangeCallTime)
        // Confirming spends 90 beans: 120 seeded leaves 30, and the call time shown in UserCache
        // and on the tools screen becomes 30.
        tap((ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE))
        waitUntil { ShadowToast.getTextOfLatestToast() == "兑换成功" }
        assertEquals(30L, beans("13800000001", "passwordA"))
        waitUntil { UserCache.getVOIPTime() == 30L }
        click(exchange, R.id.tools)
        assertEquals("30", text(next(exchange, MyToolsActivity::class.java), R.id.myTools))
    }

    // A number dialled from my tools is called; the settled call's cost shows in the system chat
    @Test
    fun aDialledCallSpendsBeansAndShowsInTheSystemChat() {
        setBeans(aUid, 120)
        val main = logIn("13800000001", "passwordA")
        click(main, R.id.tabPhotoWall)
        click(main, R.id.chatAvatar)
        val user = next(main, UserActivity::class.java)
        // the entry is bound once the account centre has fetched the profile
        waitUntil { click(user, R.id.myToolsLayout); shadowOf(user).peekNextStartedActivity() != null }
        val tools = next(user, MyToolsActivity::class.java)
        click(tools, R.id.dial)
        val dial = next(tools, DialActivity::class.java)
        // keys is indexed by digit; the next line maps each phone character to an index by
        // subtracting '0', so '8' taps dialog_8.
        val keys = listOf(R.id.dialog_0, R.id.dialog_1, R.id.dialog_2, R.id.dialog_3, R.id.dialog_4, R.id.dialog_5, R.id.dialog_6, R.id.dialog_7, R.id.dialog_8, R.id.dialog_9)
        "13800000002".forEach { click(dial, keys[it - '0']) }
        // B has an account, so the in-app call is offered too
        waitUntil { dial.findViewById<View>(R.id.dialog_dial_voice).visibility == View.VISIBLE }
        click(dial, R.id.dialog_dial)
        waitUntil { ShadowToast.getTextOfLatestToast() == "正在呼叫13800000002，请留意来电" }
        waitUntil { server.isLinkUp(aUid) }
        // The server ends the call with 90, which costs 6 beans: the system chat text names 6, and
        // 120 - 6 = 114 remains.
        server.endVoipCall(aUid, 90)
        waitUntil { SQLite.select().from(Message::class.java).where(Message_Table.chatId.eq(ChatListItem.STATIC_CID_SYSTEM)).queryList().any { it.text == "拨打13800000002电话，消费了6个无影豆" } }
        assertEquals(114L, beans("13800000001", "passwordA"))
    }

    /** A searches B by phone, opens the chat and taps the gift button. */
    private fun openGifts(main: MainActivity): Pair<MessageListActivity, GiftActivity> {
        val chat = com.solveno.im.AppTestSupport.openChatBySearch(main, "13800000002")
        click(chat, R.id.gift)
        return chat to next(chat, GiftActivity::class.java)
    }

    /** The gift page's view, laid out at phone size, once its catalogue shows. */
    private fun giftPage(gifts: GiftActivity): View {
        // GiftActivity must hold exactly one GiftFragment; its page counts as ready once 蛋糕 is
        // listed.
        val page = gifts.supportFragmentManager.fragments.filterIsInstance<GiftFragment>().single().requireView()
        waitUntil { visibleTexts(page).contains("蛋糕") }
        return page
    }

    /**
     * Taps the gift view inside the item at the given adapter position; fails if that holder has
     * not been created.
     */
    private fun pick(page: View, position: Int) =
        tap(page.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.gift))

    @Test
    fun aGiftSentInAChatReachesBWhoClaimsItByReplying() {
        setBeans(aUid, 120)
        ApiUser(server, "13800000001", "passwordA").apply { post("account/setCidBurn", mapOf("cid" to chatWith(bUid), "burn" to "Hour24")) } // read messages go after a day
        val main = logIn("13800000001", "passwordA")
        // The gift page needs both the balance and the catalogue cached before it opens.
        waitUntil { UserCache.getBeans() == 120L && UserCache.getGift().isNotEmpty() }
        val (chat, gifts) = openGifts(main)
        val page = giftPage(gifts)
        pick(page, 2) // 蛋糕, 10 beans
        tap(page.findViewById(R.id.send))
        // The 10-bean gift leaves 110 in UserCache and on the server.
        waitUntil { UserCache.getBeans() == 110L }
        assertEquals(110L, beans("13800000001", "passwordA"))
        val b = ApiUser(server, "13800000002", "passwordB")
        waitUntil { server.isLinkUp(aUid) }
        val cid = b.chatWith(aUid)
        // B's side holds only the gift, with proto 11; single() fails if anything else arrived.
        val gift = b.post("message/list", mapOf("cid" to cid)).getAsJsonArray("messages").single().asJsonObject
        assertEquals(11, gift.get("proto").asInt)
        b.sendText(cid, "谢谢")
        // Replying claims the gift: B, with no beans seeded, now holds its 10.
        assertEquals(10L, beans("13800000002", "passwordB"))
        // B's claim shows, and the sent gift's bubble turns to claimed
        waitUntil { chatTexts(chat).containsAll(listOf("已领取", "已送出了一个蛋糕", "已被领取")) }
        assertTrue("未领取" !in chatTexts(chat))
        // the sent gift is still there when the chat is opened again
        chat.finish()
        val again = com.solveno.im.AppTestSupport.openChatBySearch(main, "13800000002")
        waitUntil { chatTexts(again).contains("已送出了一个蛋糕") }
    }

    @Test
    fun tooSmallABalanceOpensTheRecharge() {
        val (_, gifts) = openGifts(logIn("13800000001", "passwordA"))
        val page = giftPage(gifts)
        pick(page, 0)
        // A has no beans seeded; the tap is retried until a dialog shows, and that dialog is the
        // recharge sheet offering the 60无影豆 item.
        waitUntil { tap(page.findViewById(R.id.send)); ShadowDialog.getLatestDialog()?.isShowing == true }
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast())
        assertTrue(visibleTexts(ShadowDialog.getLatestDialog().window!!.decorView).contains("60无影豆"))
    }

    @Test
    fun aReceivedGiftIsClaimedByReplying() {
        setBeans(bUid, 50)
        val main = logIn("13800000001", "passwordA")
        val b = ApiUser(server, "13800000002", "passwordB")
        val (chat, gifts) = openGifts(main)
        // The gift page is closed so the chat is in front when the gift is pushed.
        gifts.finish()
        waitUntil { server.isLinkUp(aUid) }
        // B posts a raw gift with state 0 and giftid 1, which A's chat must show as unclaimed; A's
        // reply claims it, taking A from 0 to 1 bean.
        b.post("message/send/", mapOf("cid" to b.chatWith(aUid).toString(), "proto" to 11, "ctype" to 1,
            "content" to """{"uuid":"gift-1","state":0,"giftid":"1"}"""))
        waitUntil { chatTexts(chat).contains("送你了一个鲜花") }
        assertTrue(chatTexts(chat).contains("未领取"))
        chat.findViewById<EditText>(R.id.edit_text).setText("谢谢")
        click(chat, R.id.emotion_send)
        waitUntil { chatTexts(chat).contains("已领取") }
        assertEquals(1L, beans("13800000001", "passwordA"))
    }

    @Test
    fun theWelfareTabListsTheRewardsAndLeadsToTheInvite() {
        val (_, gifts) = openGifts(logIn("13800000001", "passwordA"))
        tap(gifts.findViewById<ViewGroup>(R.id.rectflow).getChildAt(0)) // the 福利 tab
        val page = gifts.supportFragmentManager.fragments.filterIsInstance<WelfareFragment>().single().requireView()
        // The welfare page fills in asynchronously; the rewards are awaited before the first row's
        // go button is tapped.
        waitUntil { visibleTexts(page).containsAll(listOf("邀新奖励", "50无影豆/人", "动态奖励", "20无影豆")) }
        tap(page.findViewById<RecyclerView>(R.id.rv).findViewHolderForAdapterPosition(0)!!.itemView.findViewById(R.id.go))
        next(gifts, InviteFriendActivity::class.java)
    }
}
