/*
 * Screen for the user's bean balance. It shows the count cached in UserCache, opens the recharge,
 * withdraw, exchange and invite flows, and fills an invite progress ring and a seven-day login
 * strip from the server. The balance label is rewritten from UserCache.beans on resume and
 * whenever RefreshUserInfoMessage or MyBeansChange arrives over EventBus, which onCreate registers
 * for and onDestroy unregisters. Recharge items are fetched lazily: a tap with no items only
 * starts getDate, and a later tap shows the recharge dialog.
 */
package com.solveno.im.ui.coins

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.solveno.im.AccountUserInfo
import com.solveno.im.AccountVerCode
import com.solveno.im.BaseRequestModel
import com.solveno.im.Items
import com.solveno.im.R
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.RefreshUserInfoMessage
import com.solveno.im.data.mainCompose
import com.solveno.im.data.pipeline.UserManager
import com.solveno.im.data.userService
import com.solveno.im.getPayItemLstModel
import com.solveno.im.ui.BaseActivity
import com.solveno.im.ui.user.InviteFriendActivity
import com.solveno.im.ui.user.UserCache
import com.solveno.im.ui.widget.CircleProgressBar
import com.solveno.im.ui.widget.DialogUtils
import com.solveno.im.utils.GsMangerUtils
import com.solveno.im.utils.ToastUtils
import com.orhanobut.hawk.Hawk
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class CoinsMainActivity : BaseActivity() {
    /**
     * Recharge options from getPayItemLst. This stays null until getDate succeeds, and it decides
     * whether an addCoins tap loads the items or shows the dialog.
     */
    private var items: List<Items>? = null
    /**
     * Seven login-day bars in on-screen order, indexed in step with text by the login history
     * response.
     */
    private val view: MutableList<TextView> = ArrayList()
    private val text: MutableList<TextView> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coins_main)

        GsMangerUtils.onEvent(GsMangerUtils.BTN_DOU_CLICK)
        EventBus.getDefault().register(this)

        val coinsNumber = findViewById<AppCompatTextView>(R.id.coinsNumber)
        coinsNumber.text = UserCache.beans.toString()

        // The label set above keeps showing the cached count until update or updateBean rewrites
        // it.
        UserManager.fetchUserInfo()

        val addCoins = findViewById<AppCompatTextView>(R.id.addCoins)
        addCoins.setOnClickListener {
            if (items != null) {
                // A first tap with no items only starts the request, so the user must tap again
                // after it returns to see the dialog.
                DialogUtils.showCoinsRecharge(this, items!!)
            } else {
                getDate()
            }
        }

        val outCoins = findViewById<AppCompatTextView>(R.id.outCoins)
        outCoins.setOnClickListener {
            // The stored user info is read again on each tap, so the config request uses the phone
            // number saved most recently.
            val userinfo: AccountUserInfo = Hawk.get(Keys.USER_CENTER_INFO.toString())
            val model = AccountVerCode(userinfo.phone)
            userService().getConfig(model).compose(mainCompose())
                .subscribe(HTTPCallback({
                    // An empty or missing aliAccount or aliUserName becomes an empty string, so
                    // toString never turns a null into the text null.
                    WithDrawActivity.startFrom(
                        this, if (TextUtils.isEmpty(it.body()?.aliAccount)
                            ) {
                                ""
                            } else {
                                it.body()?.aliAccount.toString()
                            }, if (TextUtils.isEmpty(it.body()?.aliUserName)) {
                            ""
                        } else {
                            it.body()?.aliUserName.toString()
                        }, it.body()?.aliWithdraw!!
                    )
                }) {
                    ToastUtils.showTast(it.message)
                })
        }

        val exchange = findViewById<TextView>(R.id.exchange)
        exchange.setOnClickListener {
            startActivity(Intent(this, ExchangeActivity::class.java))
        }

        val getCoinsByFriends = findViewById<AppCompatTextView>(R.id.getCoinsByFriends)
        getCoinsByFriends.setOnClickListener {
            GsMangerUtils.onEvent(GsMangerUtils.BTN_DOU_INVITE)
            startActivity(Intent(this, InviteFriendActivity::class.java))
        }

        userService().getAppConfigs(BaseRequestModel()).compose(mainCompose())
            .subscribe(HTTPCallback ({ it ->
                it.body()?.confs?.forEach {
                    // Only the config named invitationFriendBean is used, shown as beans per
                    // invited friend; for example, a value of 50 gives +50豆/人.
                    if (it.name == "invitationFriendBean") {
                        val coinsVote = findViewById<AppCompatTextView>(R.id.coinsVote)
                        coinsVote.text = "+" + it.value + "豆/人"
                    }
                }
            }) {
                ToastUtils.showTast(it.message)
            })

        val info: AccountUserInfo = Hawk.get(Keys.USER_CENTER_INFO.toString())
        val invite = findViewById<AppCompatTextView>(R.id.invitetext)
        // The invite target of 30 is written here and again in setMaxProgress below, so change
        // both together. For example, an invitecCount of 12 shows 已邀 12/30 人 and fills 12 of 30 on
        // the ring.
        invite.text = "已邀 " + info.invitecCount + "/" + 30 + " 人"

        val progress = findViewById<CircleProgressBar>(R.id.progress_bar)
        progress.setProgress(info.invitecCount)
        progress.setMaxProgress(30)

        // The list order must match the day order of historyVos, because both lists are indexed by
        // the same position.
        view.add(findViewById(R.id.view1))
        view.add(findViewById(R.id.view2))
        view.add(findViewById(R.id.view3))
        view.add(findViewById(R.id.view4))
        view.add(findViewById(R.id.view5))
        view.add(findViewById(R.id.view6))
        view.add(findViewById(R.id.view7))

        text.add(findViewById(R.id.text1))
        text.add(findViewById(R.id.text2))
        text.add(findViewById(R.id.text3))
        text.add(findViewById(R.id.text4))
        text.add(findViewById(R.id.text5))
        text.add(findViewById(R.id.text6))
        text.add(findViewById(R.id.text7))

        userService().getLoginHistory(BaseRequestModel()).compose(mainCompose())
            .subscribe(HTTPCallback ({ it ->
                it.body()?.historyVos?.forEachIndexed {index, it ->
                    text[index].text = it.dateTitle
                    // Logged-in days get a highlighted background. The first and seventh days use
                    // the left and right end shapes so the strip reads as one bar, and middle days
                    // use the plain shape. Days not logged in keep the layout's default
                    // background.
                    if (it.isLogin == 1) {
                        if (index == 0) {
                            view[index].setBackgroundResource(R.drawable.bg_2dd3d0_l)
                        } else if (index == 6) {
                            view[index].setBackgroundResource(R.drawable.bg_2dd3d0_r)
                        } else {
                            view[index].setBackgroundResource(R.drawable.bg_2dd3d0)
                        }
                    }
                }
            }) {
            })
    }

    /**
     * Stores the pay items for the next addCoins tap and does not open the dialog itself.
     */
    private fun getDate() {
        val model = getPayItemLstModel()
        userService().getPayItemLst(model).compose(mainCompose())
            .subscribe(HTTPCallback ({ it ->
                items = it.body()!!.items
            }) {
                ToastUtils.showTast(it.message)
            })
    }

    /**
     * Runs on the main thread because it touches views, and it has the same effect as updateBean.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(event: RefreshUserInfoMessage) {
        val coinsNumber = findViewById<AppCompatTextView>(R.id.coinsNumber)
        coinsNumber.text = UserCache.beans.toString()
    }

    /** A payment changed the cached balance. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onBeansChange(event: com.solveno.im.ui.widget.MyBeansChange) = updateBean()

    /**
     * Unregistering stops EventBus from holding and calling this destroyed activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Shows the cached balance at once and asks for fresh user info, so coming back from another
     * screen refreshes the count.
     */
    override fun onResume() {
        super.onResume()
        updateBean()
        UserManager.fetchUserInfo()
    }

    /**
     * Called by onResume and onBeansChange. It shows whatever UserCache.beans holds at the moment
     * of the call.
     */
    fun updateBean() {
        val coinsNumber = findViewById<AppCompatTextView>(R.id.coinsNumber)
        coinsNumber.text = UserCache.beans.toString()
    }
}
