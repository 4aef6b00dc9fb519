/*
 * Builds and shows the app's dialogs: one shared loading spinner, text-input and picker sheets,
 * confirm boxes, and menus for a chat, a friend or a group whose rows either pass clicks to
 * listener objects or call the server through userService(). Most builders follow the same steps.
 * They inflate a layout into a Dialog of style dialogNormal or dialogInput, set the window width
 * (the full screen for bottom sheets, a fixed dp width otherwise), show the dialog, and wire
 * buttons that dismiss it and report the choice through a callback. Server calls go through
 * compose(mainCompose()) and an HTTPCallback holding a success lambda and a failure lambda, and
 * several are wrapped in showLoading and hideLoading. The only state kept between calls is the
 * loading dialog; every other dialog belongs to its builder and lives until it is dismissed.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.os.Build
import android.os.Environment
import android.text.Html
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatRadioButton
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.solveno.im.AccountUserInfo
import com.solveno.im.BurnCidRequest
import com.solveno.im.ActionFriend
import com.solveno.im.BlackFriend
import com.solveno.im.ChangeGroupChatNameRequest
import com.solveno.im.ChangeGroupMemberNickRequest
import com.solveno.im.FriendModel
import com.solveno.im.RoomInfoRequest
import com.solveno.im.SolvenoApplication
import com.solveno.im.Items
import com.solveno.im.R
import com.solveno.im.SetFriendRequest
import com.solveno.im.SetNoteNickRequest
import com.solveno.im.clickitemModel
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.Keys
import com.solveno.im.data.db.ChatListItem
import com.solveno.im.data.model.RoomInfo
import com.solveno.im.data.pipeline.FriendManager
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.ExchangeRequest
import com.solveno.im.data.pipeline.UserManager
import com.solveno.im.ui.chat.GroupManager
import com.solveno.im.ui.chat.MessageCenter
import com.solveno.im.ui.explore.adapter.CoinsAdapter
import com.solveno.im.ui.user.UserCache
import com.solveno.im.utils.PermissionHelper
import com.solveno.im.utils.ToastUtils
import com.solveno.im.utils.Utils
import com.ldoublem.loadingviewlib.view.LVCircularRing
import com.orhanobut.hawk.Hawk

import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast

import retrofit2.Response
import top.defaults.view.DateTimePickerView

/**
 * Holds no state except loadingDialog, so every caller in the app shares one spinner. A second
 * showLoading while one is up adds nothing, and a single hideLoading closes it for all callers.
 */
object DialogUtils {
    /**
     * Set only by showLoading and cleared only by hideLoading. Non-null means a spinner was
     * created and has not yet gone through hideLoading.
     */
    private var loadingDialog: Dialog? = null

    /**
     * Because of the elvis operator, the whole let block runs only when loadingDialog is null, so
     * repeated calls keep the first spinner and the activity it was built on. touchable is passed
     * to setCanceledOnTouchOutside and decides whether a tap outside the box closes it.
     */
    fun showLoading(activity: Activity?, touchable: Boolean = false) {
        loadingDialog ?: Dialog(activity, R.style.dialogNormal).let {
            // The field is assigned before the view is built so that hideLoading can reach this
            // dialog and a second showLoading skips the block.
            loadingDialog = it
            val view = LayoutInflater.from(activity).inflate(R.layout.dialog_loading, null)
            it.setContentView(view)
            it.setCanceledOnTouchOutside(touchable)
            // Utils.dp2px turns 80 dp into pixels for this device, so the box is the same physical
            // size on any density. A dim amount of zero leaves the screen behind it undimmed.
            it.window.attributes.width = Utils.dp2px(80f)
            it.window.attributes.height = Utils.dp2px(80f)
            it.window.setDimAmount(0f)
            it.window.setGravity(Gravity.CENTER)
            // The ring animation on the inflated view is started by hand before the dialog is
            // shown.
            view.findViewById<LVCircularRing>(R.id.loadingView).startAnim()
            it.show()
        }
    }

    /**
     * Dismisses and forgets the shared spinner. With no spinner the safe call does nothing, and
     * any exception is caught and dropped, so success and failure paths can both call this without
     * checks.
     */
    fun hideLoading() {
        try {
            loadingDialog?.dismiss()
            // Cleared after dismiss so the next showLoading builds a new dialog on the caller's
            // current activity instead of reusing a closed one.
            loadingDialog = null
        } catch (e: Exception) {
        }
    }

    /** Same as hideLoading (the spelling its callers use). */
    fun dimissDialog() = hideLoading()

    /** Same as hideLoading, for callers that pass their activity. */
    fun dismissProgress(activity: Activity?) = hideLoading()

    /**
     * Confirm dialog: the callback gets true for "确定" and false for "取消".
     */
    fun showDialog(context: Activity, message: String, callback: (Boolean) -> Unit) {
        // The call has an Activity receiver and two arguments, so it resolves to the
        // Context.showDialog extension at the end of the file, not back to this overload.
        context.showDialog(message, callback)
    }

    fun showDialog(context: Activity, message: Int, callback: (Boolean) -> Unit) {
        // Looks up the message as a string resource on the activity and then reuses the String
        // overload, so both overloads report the buttons the same way.
        showDialog(context, context.getString(message), callback)
    }

    /**
     * Logs out on the server, then wipes local data and opens the login screen; a failure keeps
     * the user signed in and shows the error.
     */
    fun exit(context: Activity) {
        // The spinner goes up before the request, and each result lambda below takes it down
        // before doing anything else.
        showLoading(context)
        // The logout request body is a BaseRequestModel built with no arguments.
        userService().logout(com.solveno.im.BaseRequestModel())
                .compose(mainCompose())
                .subscribe(HTTPCallback({
                    hideLoading()
                    // gotoLogin is called on the application context, not on the activity passed
                    // in, so it still runs if that activity has finished in the meantime.
                    SolvenoApplication.getContext().gotoLogin()
                }, {
                    hideLoading()
                    // The failure toast adds the error's own message after the fixed prefix, so
                    // the user sees why the server refused.
                    ToastUtils.showTast("登出失败：${it.message}")
                }))
    }

    /** Scales a horizontal offset of the 540-wide design to this screen's pixels. */
    fun withAnimator(px: Int): Int =
            px * SolvenoApplication.getContext().resources.displayMetrics.widthPixels / DESIGN_WIDTH

    /**
     * withAnimator multiplies before it divides, so the Int math keeps precision until the end. On
     * a 720 px screen, 100 becomes 72000 / 540 = 133 with the fraction dropped, and 540 always
     * maps to exactly the screen width.
     */
    private const val DESIGN_WIDTH = 540

    /**
     * Full-width bottom sheet for editing one line of text, filled in with text. The callback runs
     * only when save is tapped and gets the field's whole content, which may be empty. Back or an
     * outside tap closes the sheet and reports nothing.
     */
    fun showEditDialog(context: Context?, textHint: String, text: String, callback: (str: String) -> Unit) {
        Dialog(context, R.style.dialogInput).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.activity_text_input_dialog, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.show()
            val editText = view.findViewById<EditText>(R.id.input)
            editText.requestFocus()
            editText.requestFocusFromTouch()
            editText.hint = textHint
            editText.setText(text)
            // Puts the cursor after the filled-in text so typing appends to it. text.length is a
            // valid position because setText has just loaded that same string.
            editText.setSelection(text.length)
            // The callback runs before dismiss, so it gets the text while the sheet is still on
            // screen.
            view.findViewById<TextView>(R.id.save).setOnClickListener {
                callback(editText.text.toString())
                dialog.dismiss()
            }
        }
    }

    /**
     * Same sheet with no starting text, plus a second callback for when it closes.
     */
    fun showEditDialog(context: Context?, textHint: String, callback: (str: String) -> Unit, dismissCallback: (str: String) -> Unit) {
        Dialog(context, R.style.dialogInput).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.activity_text_input_dialog, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.show()
            val editText = view.findViewById<EditText>(R.id.input)
            editText.requestFocus()
            editText.requestFocusFromTouch()
            editText.hint = textHint
            view.findViewById<TextView>(R.id.save).setOnClickListener {
                callback(editText.text.toString())
                dialog.dismiss()
            }
            // The dismiss listener also fires after save's own dismiss. A save therefore calls
            // callback and then dismissCallback with the same text, while back or an outside tap
            // calls only dismissCallback.
            dialog.setOnDismissListener {
                dismissCallback(editText.text.toString())
            }
        }
    }

    /**
     * Fixed 290 dp dialog for editing a note name, filled in with text and the cursor placed at
     * its end. btnClose dismisses without calling back; only save passes the field's content to
     * callback.
     */
    fun showChangeNickDialog(context: Context?, textHint: String, text: String, callback: (str: String) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_change_note, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(context, 290f)
            dialog.show()
            val editText = view.findViewById<EditText>(R.id.input)
            editText.requestFocus()
            editText.requestFocusFromTouch()
            editText.hint = textHint
            editText.setText(text)
            editText.setSelection(text.length)
            view.findViewById<TextView>(R.id.save).setOnClickListener {
                callback(editText.text.toString())
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
        }
    }

    fun showSelectPicDialog(context: Activity) {
        // The permission check and the picture choice are handed to PermissionHelper.picture; what
        // follows a choice depends on the callback object passed here.
        PermissionHelper.picture(context, SelectPicCallback(context))
    }

    fun showSelectHeadPicDialog(context: Activity) {
        // Same flow as showSelectPicDialog, but with the head-picture callback object.
        PermissionHelper.picture(context, SelectHeadPicCallback(context))
    }

    /**
     * Bottom sheet with two choices. The buttons with ids fromCamera and fromGallery pick 男 with
     * code 0 and 女 with code 1. The given TextView is updated before the callback runs, and close
     * reports nothing.
     */
    fun showSelectSexDialog(context: Activity, text: TextView, callback: (str: Int) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_sex, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.show()
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.fromCamera).setOnClickListener {
                text.text = "男"
                callback(0)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.fromGallery).setOnClickListener {
                text.text = "女"
                callback(1)
                dialog.dismiss()
            }
        }
    }

    /**
     * Bottom sheet with a DateTimePickerView. Save formats the chosen day with getDateString and
     * reports it.
     */
    fun showSelectDateDialog(context: Activity, datetext: TextView, callback: (str: String) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_select_date, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.show()
            val picker = view.findViewById<DateTimePickerView>(R.id.datePickerView)
            picker.setType(3)
            // GregorianCalendar months start at zero, so month 0 here is January, and the earliest
            // day offered is January 1 of 1950.
            val startDate = GregorianCalendar(1950, 0, 1, 1, 0, 0)
            picker.startDate = startDate
            picker.selectedDate = Calendar.getInstance()
            // The selected date and the end date are both the moment the sheet opens, so the
            // picker starts on today and cannot move past it.
            picker.endDate = Calendar.getInstance()
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
            // The callback gets the formatted string first and the TextView shows it afterwards.
            // getDateString runs twice on the same selectedDate, so both get the same text.
            view.findViewById<View>(R.id.save).setOnClickListener {
                callback(getDateString(picker.selectedDate))
                datetext.text = getDateString(picker.selectedDate)
                dialog.dismiss()
            }
        }
    }


    /**
     * Turns a Calendar into a year-month-day string in the device's default locale, for the date
     * picker's save button.
     */
    internal fun getDateString(date: Calendar): String {
        val year = date.get(Calendar.YEAR)
        val month = date.get(Calendar.MONTH)
        val day = date.get(Calendar.DAY_OF_MONTH)
        val hour = date.get(Calendar.HOUR_OF_DAY)
        val minute = date.get(Calendar.MINUTE)
        // Calendar.MONTH starts at zero, hence month + 1. %02d pads to two digits, so MONTH 0 with
        // day 7 gives -01-07 after the year. hour and minute are extra arguments that
        // String.format ignores, so the result never holds a time.
        return String.format(Locale.getDefault(), "%d-%02d-%02d", year, month + 1, day, hour, minute)
    }


    /**
     * Fixed 290 dp card showing the signed-in user's name, id and code, with a button to change
     * the avatar.
     */
    fun showChangeScanCodeDialog(context: Activity) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_scan_code, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(context, 290f)
            dialog.show()
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.changeAvatar).setOnClickListener {
                // This dialog is dismissed before the avatar picker opens; the picker goes through
                // the same PermissionHelper flow as showSelectHeadPicDialog.
                dialog.dismiss()
                showSelectHeadPicDialog(context)
            }
            // Account info is read from Hawk storage. If none is stored, userinfo is null and the
            // null-safe calls make both fields show the text null instead of throwing.
            val userinfo = Hawk.get<AccountUserInfo>(Keys.USER_CENTER_INFO.toString())
            view.findViewById<TextView>(R.id.name).text = userinfo?.nick.toString()
            view.findViewById<TextView>(R.id.id).text = "无影号:" + userinfo?.username
            // The avatar is loaded as a Bitmap through submit(), which binds to no view. The
            // listener draws the code round it into R.id.qrCode and lets 保存 save that picture.
            Glide.with(context)
                    .asBitmap()
                    .load(UserCache.getUserAvatar())
                    .centerInside()
                    .listener(QrCodeLoadListener(context, view)).submit()
        }
    }

    /**
     * Fixed 240 dp confirm dialog. btnClose only dismisses, while save dismisses and then runs the
     * cleanup.
     */
    fun showClearDataDialog(context: Activity) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_clear_data, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(context, 240f)
            dialog.show()
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.save).setOnClickListener {
                // The dialog is closed before cleanup starts. The local context below is the
                // application context and hides the parameter of the same name from here on.
                dialog.dismiss()
                val dataCleanManager = DataCleanManager()
                val context = SolvenoApplication.getContext()
                // The pictures folder of the app's external files area is passed to
                // DataCleanManager as the extra path to clean, next to the application context.
                dataCleanManager.cleanApplicationData(context, context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).path)
            }
        }
    }


    /**
     * Fixed 284 dp popup for the daily reward. Both numbers are shown as given, with nothing read
     * from the server.
     */
    fun showDailyBeanDialog(context: Activity, beans: Int, mybeans: Int) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_bean_daily, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(284f)
            // beans goes into the reward line with a plus sign, while mybeans is shown as a plain
            // number for the total.
            view.findViewById<TextView>(R.id.coins).text = "+$beans 今日奖励"
            view.findViewById<TextView>(R.id.mycoins).text = mybeans.toString()
            view.findViewById<ImageView>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.invitation).setOnClickListener {
                dialog.dismiss()
                // The invitation button closes the popup and then opens ShortcutsActivity with no
                // extras.
                context.startActivity<ShortcutsActivity>()
            }
            // An outside tap does not close this popup. Unlike most builders here, all views are
            // set up before show, which comes last.
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * Fixed 295 dp prompt. btnClose only dismisses, go dismisses and opens ShortcutsActivity, and
     * outside taps are ignored as in showDailyBeanDialog.
     */
    fun showRewardDialog(context: Activity) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_go_reward, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(295f)
            view.findViewById<TextView>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.go).setOnClickListener {
                dialog.dismiss()
                context.startActivity<ShortcutsActivity>()
            }
            dialog.setCanceledOnTouchOutside(false)
            dialog.show()
        }
    }

    /**
     * Fixed 295 dp prompt asking whether to turn on the lock screen. close and btnClose only
     * dismiss.
     */
    fun showLockDialog(context: Activity) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_lock, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(295f)
            dialog.show()
            // Html.fromHtml turns the font tag into a colored span, so only the settings path in
            // the sentence is tinted.
            view.findViewById<TextView>(R.id.text).text = Html.fromHtml("需要开启锁屏保护吗？若暂不需要，后续可以在<font color='#0EBEFD'>个人中心-隐私设置</font>")
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.save).setOnClickListener {
                dialog.dismiss()
                // Agreeing dismisses the prompt and then finishes the calling activity. Nothing is
                // stored here.
                context.finish()
            }
        }
    }

    /**
     * Fixed 240 dp logout confirm. btnClose only dismisses.
     */
    fun showQuitDialog(context: Activity) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_logout, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(240f)
            dialog.show()
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.save).setOnClickListener {
                dialog.dismiss()
                // exit puts the shared spinner on this same activity and goes to the login screen
                // only if the server logout succeeds.
                exit(context)
            }
        }
    }

    /**
     * Returns the Dialog, because let yields its last expression, so callers can keep it or
     * dismiss it later. close dismisses without calling back.
     */
    fun showPayResult(context: Activity, callback: (Boolean) -> Unit) = Dialog(context, R.style.dialogNormal).let { dialog ->
        val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_menu_pay, null)
        dialog.setContentView(view)
        dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
        dialog.window.setGravity(Gravity.BOTTOM)
        dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
        view.findViewById<View>(R.id.close).setOnClickListener {
            dialog.dismiss()
        }
        view.findViewById<View>(R.id.paySuccess).setOnClickListener {
            dialog.dismiss()
            // Dismisses first and then reports true; payFail below reports false in the same
            // order.
            callback(true)
        }
        view.findViewById<View>(R.id.payFail).setOnClickListener {
            dialog.dismiss()
            callback(false)
        }
        dialog.show()
        dialog
    }


    /**
     * Menu for the two built-in conversations, showing only the name, avatar, note and a
     * delete-chat row.
     */
    fun showUserDialogStatic(context: Activity, friendModel: FriendModel, chatListItem: ChatListItem?, cid: Long, hideLocal: Int) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_menu_static, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            view.findViewById<TextView>(R.id.name).text = friendModel.uiName
            ImageUtils.circle(context, friendModel.headImg, view.findViewById(R.id.avatar))
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.noteNick).text = friendModel.uiName
            // hideLocal is passed unchanged to DeleteSessionClickListener. showUserDialog and
            // showFriendDetailDialog pass 0 for STATIC_CID_SYSTEM and 1 for STATIC_CID.
            view.findViewById<View>(R.id.deleteChat).setOnClickListener(DeleteSessionClickListener(context, cid, chatListItem, dialog, hideLocal))
            dialog.show()
        }
    }

    /**
     * Bottom sheet with nine radio rows for the conversation's burn setting. A tap on a new row
     * sends it through setCidBurn; the callback parameter is not called in this method.
     */
    fun showUserMessageSetting(context: Activity, textView: TextView, chatListItem: ChatListItem?, cid: Long, callback: () -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_message_setting, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            // The order of these adds sets each row's index, from switchDefault at 0 to
            // useUserCenter at 8. setCidBurn uses the same index into UserCache.burnList, so this
            // list and that list have to stay in step.
            val list = arrayListOf<AppCompatRadioButton>()
            list.add(view.findViewById(R.id.switchDefault))
            list.add(view.findViewById(R.id.switch5))
            list.add(view.findViewById(R.id.switch30))
            list.add(view.findViewById(R.id.switch60))
            list.add(view.findViewById(R.id.switch6H))
            list.add(view.findViewById(R.id.switch12H))
            list.add(view.findViewById(R.id.switch24H))
            list.add(view.findViewById(R.id.switchForever))
            list.add(view.findViewById(R.id.useUserCenter))
            // Marks the row at index through isSelected and clears every other row, so at most one
            // row is marked. An index outside 0 to 8 clears them all.
            val checkRadio: (Int) -> Unit = { index ->
                list.forEachIndexed { iter, r ->
                    r.isSelected = iter == index
                }
            }
            // The first mark comes from the burn setting MessageCenter holds for this cid.
            checkRadio(MessageCenter.getBurnIndexReal(cid))
            list.forEachIndexed { i, radio ->
                radio.setOnClickListener {
                    // Copied per row so each listener sends its own index.
                    val indexInner = i
                    // Tapping the option that is already in effect sends nothing and moves no
                    // mark.
                    if (indexInner == MessageCenter.getBurnIndexReal(cid)) {
                        return@setOnClickListener
                    }
                    // checkRadio is passed on as the callback, so the mark moves only when one of
                    // the two callback objects built in setCidBurn calls it. The dialog stays open
                    // here.
                    setCidBurn(indexInner, context, textView, chatListItem, cid, dialog) {
                        checkRadio(indexInner)
                    }
                }
            }
            dialog.show()
        }
    }

    /**
     * Puts up the shared spinner and then posts a BurnCidRequest. Both callback objects get the
     * index, chat item, cid, label and dialog so they can react to the result.
     */
    fun setCidBurn(indexInner: Int, context: Activity, textView: TextView, chatListItem: ChatListItem?, cid: Long, dialog: Dialog, callback: () -> Unit) {
        showLoading(context)
        // The burn value is UserCache.burnList[indexInner], so indexInner must be a valid index
        // there or the lookup throws before any request. ctype falls back to 1 when chatListItem
        // or its ctype is null.
        userService()
                .setCidBurn(BurnCidRequest(UserCache.burnList[indexInner], cid, chatListItem?.ctype
                        ?: 1))
                .compose(mainCompose())
                .subscribe(HTTPCallback(SetCidBurnSuccessCallback(indexInner, chatListItem, cid, textView, dialog, callback), SetCidBurnFailureCallback(callback)))
    }

    /**
     * Full-width bottom menu for a group chat. Most rows either open another screen after
     * dismissing or pass their click to a listener object.
     */
    fun showGroupDialog(context: Activity, roomInfo: RoomInfo, chatListItem: ChatListItem, cid: Long) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_group_menu, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            view.findViewById<TextView>(R.id.name).text = roomInfo.name
            // The six avatar slots are passed to GroupManager, which fills them from roomInfo.
            val tempViews = arrayOf(R.id.chatListAvatar, R.id.chatListAvatar1, R.id.chatListAvatar2, R.id.chatListAvatar3, R.id.chatListAvatar4, R.id.chatListAvatar5)
            val views = tempViews.map {
                view.findViewById<ImageView>(it)
            }
            GroupManager.updateGroupChatItemAvatar(context, roomInfo, views.toTypedArray())

            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            // When the TopToBottomFinishLayout reports that it has finished, the menu is
            // dismissed.
            view.findViewById<TopToBottomFinishLayout>(R.id.rl).setOnFinishListener {
                dialog.dismiss()
            }
            // With no burn value on the chat item the label reads 自动. Otherwise it shows the
            // description at the index stored for this cid.
            if (chatListItem.burn == null) {
                view.findViewById<TextView>(R.id.messageSettings).text = "自动"
            } else
                view.findViewById<TextView>(R.id.messageSettings).text = UserCache.burnListDesc[MessageCenter.getBurnIndexReal(cid)]
            view.findViewById<TextView>(R.id.messageSettings).setOnClickListener {
                // Opens the nine-option sheet on top of this menu, which stays open. The label
                // view is handed over for the setting flow, and the trailing callback is empty.
                showUserMessageSetting(context, view.findViewById(R.id.messageSettings), chatListItem, cid) {
                }
            }
            view.findViewById<TextView>(R.id.createInviteFriend).setOnClickListener {
                dialog.dismiss()
                // The invite screen gets roomInfo.cic as its cid, while report and group settings
                // below use chatListItem.cid.
                context.startActivity<InviteOneJoinActivity>("cid" to roomInfo.cic.toString(), "isgroup" to true)
            }

            // Passed to EditGroupNameClickListener so a rename can refresh the title of this open
            // menu.
            val updateGroupChatName: (RoomInfo) -> Unit = { room ->
                view.findViewById<TextView>(R.id.name).text = room.name
            }
            view.findViewById<TextView>(R.id.jvbao).setOnClickListener {
                dialog.dismiss()
                context.startActivity<ReportActivity>("cid" to chatListItem.cid.toString())
            }
            view.findViewById<TextView>(R.id.changeGroupChatName).setOnClickListener(EditGroupNameClickListener(context, roomInfo, cid, updateGroupChatName))
            view.findViewById<TextView>(R.id.gotoGroupSetting).setOnClickListener {
                dialog.dismiss()
                context.startActivity<GroupSettingActivity>("cid" to chatListItem.cid.toString())
            }

            // Finds the signed-in user among the members by comparing uid with
            // UserCache.getUserId() as a Long, and shows that member's nick. With no match the
            // layout's text stays.
            val updateMyNick: (RoomInfo) -> Unit = { info ->
                info.users.users.forEach { user ->
                    if (user.uid == UserCache.getUserId().toLong()) {
                        view.findViewById<TextView>(R.id.noteNick).run {
                            text = user.nick
                        }
                    }
                }
            }
            // Run once now for the first display, then handed to GroupNickClickListener so a nick
            // change can refresh the same row.
            updateMyNick(roomInfo)

            // Only the signed-in user's member entry adds a click listener. If that user is not in
            // the list, the nick row gets none.
            roomInfo.users.users.forEach { user ->
                if (user.uid == UserCache.getUserId().toLong()) {
                    view.findViewById<TextView>(R.id.noteNick).setOnClickListener(GroupNickClickListener(user, view, context, cid, roomInfo, updateMyNick))
                }
            }

            view.findViewById<View>(R.id.deleteMessages).setOnClickListener(ClearSessionClickListener(context, cid))
            view.findViewById<View>(R.id.deleteChat).setOnClickListener(DeleteChatClickListener(context, cid, chatListItem, dialog))
            // The checked state is set before the listener is attached, so this first setting does
            // not fire GroupChatDisturbListener. disturb equal to 1 means checked, and any other
            // value unchecked.
            val disturbSwitch = view.findViewById<View>(R.id.notificationSwitch) as SwitchCompat
            disturbSwitch.isChecked = chatListItem.disturb == 1
            disturbSwitch.setOnCheckedChangeListener(GroupChatDisturbListener(chatListItem, disturbSwitch, context, cid, dialog))

            val textView = view.findViewById<TextView>(R.id.spaceMode_tv)
            // spaceMode 2 offers to move the chat out of the private space; any other value offers
            // to move it in.
            if (chatListItem.spaceMode == 2) {
                textView.text = "移出隐私空间"
            } else {
                textView.text = "移入隐私空间"
            }
            textView.setOnClickListener(SpaceModeClickListener(context, dialog, chatListItem, cid))
            dialog.show()
        }
    }

    /**
     * Full-width menu for a one-to-one chat. lock defaults to 0, and only 1 blurs and hides the
     * name rows.
     */
    fun showUserDialog(context: Activity, friendModel: FriendModel, chatListItem: ChatListItem?, cid: Long, lock: Int = 0) {
        // Both built-in ids go to the short static menu instead, with 0 for the system id and 1
        // for the other.
        if (friendModel.id == ChatListItem.STATIC_CID || friendModel.id == ChatListItem.STATIC_CID_SYSTEM) {
            showUserDialogStatic(context, friendModel, chatListItem, cid, if (friendModel.id == ChatListItem.STATIC_CID_SYSTEM) 0 else 1)
            return
        }
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_menu, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            view.findViewById<TopToBottomFinishLayout>(R.id.rl).setOnFinishListener {
                dialog.dismiss()
            }
            if (lock == 1) {
                // The name is drawn on a software layer so that the paint's mask filter takes
                // effect. On API 11 and later this check is always true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    view.findViewById<TextView>(R.id.name)?.setLayerType(View.LAYER_TYPE_SOFTWARE, null)
                }
                // The blur radius is a quarter of the text size, so 48 px text gets a 12 px blur.
                // The !! throws if the layout has no R.id.name.
                val size = view.findViewById<TextView>(R.id.name)?.textSize!!
                val filter = BlurMaskFilter(size / 4, BlurMaskFilter.Blur.NORMAL)
                view.findViewById<TextView>(R.id.name)?.paint?.setMaskFilter(filter)
                // When locked, the rows with ids name_ll and name_view are also removed from the
                // layout.
                view.findViewById<View>(R.id.name_ll).visibility = View.GONE
                view.findViewById<View>(R.id.name_view).visibility = View.GONE
            } else {
                // When unlocked, the filter on the paint is cleared and both rows are shown.
                view.findViewById<TextView>(R.id.name)?.paint?.setMaskFilter(null)
                view.findViewById<View>(R.id.name_ll).visibility = View.VISIBLE
                view.findViewById<View>(R.id.name_view).visibility = View.VISIBLE
            }
            view.findViewById<TextView>(R.id.name).text = friendModel.uiName
            ImageUtils.circle(context, friendModel.headImg, view.findViewById(R.id.avatar))
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            // Unlike the group menu, the label's index comes from friendModel.burnEnum rather than
            // from cid.
            view.findViewById<TextView>(R.id.messageSettings).text = UserCache.burnListDesc.get(MessageCenter.getBurnIndexReal(friendModel.burnEnum))
            view.findViewById<TextView>(R.id.messageSettings).setOnClickListener {
                showUserMessageSetting(context, view.findViewById(R.id.messageSettings), chatListItem, cid) {
                }
            }
            view.findViewById<TextView>(R.id.noteNick).text = friendModel.uiName
            view.findViewById<TextView>(R.id.createInviteFriend).setOnClickListener {
                dialog.dismiss()
                // The invite screen gets the friend's id as cid, with isgroup true.
                context.startActivity<InviteOneJoinActivity>("cid" to friendModel.id.toString(), "isgroup" to true)
            }
            view.findViewById<TextView>(R.id.noteNick).setOnClickListener(NoteNickClickListener(context, friendModel, view, dialog))
            view.findViewById<TextView>(R.id.jvbao).setOnClickListener {
                dialog.dismiss()
                context.startActivity<ReportActivity>("uid" to friendModel.id)
            }
            view.findViewById<View>(R.id.deleteMessages).setOnClickListener(ClearSessionClickListener(context, cid))
            view.findViewById<TextView>(R.id.block).setOnClickListener(BlockFriendClickListener(context, friendModel))
            // Delete and block, each with its separator, appear only when FriendManager counts
            // this user as a friend.
            if (FriendManager.isMyFriend(friendModel.id)) {
                view.findViewById<View>(R.id.deleteFriend).visibility = View.VISIBLE
                view.findViewById<View>(R.id.deleteFriend_view).visibility = View.VISIBLE
                view.findViewById<View>(R.id.block).visibility = View.VISIBLE
                view.findViewById<View>(R.id.block_view).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.deleteFriend).visibility = View.GONE
                view.findViewById<View>(R.id.deleteFriend_view).visibility = View.GONE
                view.findViewById<View>(R.id.block).visibility = View.GONE
                view.findViewById<View>(R.id.block_view).visibility = View.GONE
            }
            view.findViewById<View>(R.id.deleteFriend).setOnClickListener(DeleteFriendClickListener(context, friendModel))
            view.findViewById<View>(R.id.deleteChat).setOnClickListener(DeleteChatClickListener(context, cid, chatListItem, dialog))
            val disturbSwitch = view.findViewById<View>(R.id.notificationSwitch) as SwitchCompat
            // With no chat item the switch keeps the layout's default. When a chat item exists,
            // its state is set before the listener is attached, as in the group menu.
            if (chatListItem != null)
                disturbSwitch.isChecked = chatListItem?.disturb == 1
            disturbSwitch.setOnCheckedChangeListener(UserDisturbSwitchListener(friendModel, disturbSwitch, chatListItem, context, cid, dialog))
            val textView = view.findViewById<TextView>(R.id.spaceMode_tv)
            // The label is set only when a chat item exists; otherwise the layout's text stays
            // while the click listener is still attached.
            if (chatListItem != null) if (chatListItem.spaceMode == 2) {
                textView.text = "移出隐私空间"
            } else {
                textView.text = "移入隐私空间"
            }
            textView.setOnClickListener(SpaceModeClickListener(context, dialog, chatListItem, cid, friendModel))
            dialog.show()
        }
    }

    /**
     * Same layout as showUserDialog, but the switch and the private-space label come from
     * friendModel, and the chat-only rows are hidden.
     */
    fun showFriendDetailDialog(context: Activity, friendModel: FriendModel, chatListItem: ChatListItem?, cid: Long) {
        if (friendModel.id == ChatListItem.STATIC_CID || friendModel.id == ChatListItem.STATIC_CID_SYSTEM) {
            showUserDialogStatic(context, friendModel, chatListItem, cid, if (friendModel.id == ChatListItem.STATIC_CID_SYSTEM) 0 else 1)
            return
        }
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_user_menu, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            view.findViewById<TopToBottomFinishLayout>(R.id.rl).setOnFinishListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.name).text = friendModel.uiName
            ImageUtils.circle(context, friendModel.headImg, view.findViewById(R.id.avatar))
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<TextView>(R.id.messageSettings).text = UserCache.burnListDesc.get(MessageCenter.getBurnIndexReal(friendModel.burnEnum))
            view.findViewById<TextView>(R.id.messageSettings).setOnClickListener {
                showUserMessageSetting(context, view.findViewById(R.id.messageSettings), chatListItem, cid) {
                }
            }
            view.findViewById<TextView>(R.id.noteNick).text = friendModel.uiName
            view.findViewById<TextView>(R.id.createInviteFriend).setOnClickListener {
                dialog.dismiss()
                context.startActivity<InviteOneJoinActivity>("cid" to friendModel.id.toString(), "isgroup" to true)
            }
            view.findViewById<TextView>(R.id.noteNick).setOnClickListener(NoteNickClickListener(context, friendModel, view, dialog))
            view.findViewById<TextView>(R.id.jvbao).setOnClickListener {
                dialog.dismiss()
                context.startActivity<ReportActivity>("uid" to friendModel.id)
            }
            view.findViewById<TextView>(R.id.block).setOnClickListener(BlockFriendClickListener(context, friendModel))
            view.findViewById<View>(R.id.deleteFriend).setOnClickListener(DeleteFriendClickListener(context, friendModel))
            val disturbSwitch = view.findViewById<View>(R.id.notificationSwitch) as SwitchCompat
            // friendModel.disturb equal to 1 checks the switch. It is set before the listener, so
            // nothing fires while the menu is built.
            disturbSwitch.isChecked = friendModel.disturb == 1
            disturbSwitch.setOnCheckedChangeListener(FriendDetailDisturbListener(friendModel, disturbSwitch, context, cid, chatListItem, dialog))
            val textView = view.findViewById<TextView>(R.id.spaceMode_tv)

            if (friendModel.spaceMode == 2) {
                textView.text = "移出隐私空间"
            } else {
                textView.text = "移入隐私空间"
            }
            textView.setOnClickListener(SpaceModeClickListener(context, dialog, friendModel, cid, chatListItem))
            // block_view is hidden here but shown again below for friends, because the friend
            // check runs last and wins.
            view.findViewById<View>(R.id.block_view).visibility = View.GONE
            view.findViewById<View>(R.id.deleteChat).visibility = View.GONE
            view.findViewById<View>(R.id.deleteChat_view).visibility = View.GONE
            view.findViewById<View>(R.id.deleteMessages).visibility = View.GONE
            view.findViewById<View>(R.id.deleteMessages_view).visibility = View.GONE
            // The invite row is hidden even though its click listener was set above, so that
            // listener is not reachable.
            view.findViewById<View>(R.id.createInviteFriend).visibility = View.GONE
            view.findViewById<View>(R.id.createInviteFriend_view).visibility = View.GONE
            if (FriendManager.isMyFriend(friendModel.id)) {
                view.findViewById<View>(R.id.deleteFriend).visibility = View.VISIBLE
                view.findViewById<View>(R.id.deleteFriend_view).visibility = View.VISIBLE
                view.findViewById<View>(R.id.block).visibility = View.VISIBLE
                view.findViewById<View>(R.id.block_view).visibility = View.VISIBLE
            } else {
                view.findViewById<View>(R.id.deleteFriend).visibility = View.GONE
                view.findViewById<View>(R.id.deleteFriend_view).visibility = View.GONE
                view.findViewById<View>(R.id.block).visibility = View.GONE
                view.findViewById<View>(R.id.block_view).visibility = View.GONE
            }
            dialog.show()
        }
    }

    /**
     * Full-width keypad sheet that builds a number in phoneNumber. Nothing is sent or reported
     * from here.
     */
    fun showDialDialog(context: Activity) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.activity_dial, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            val phone = view.findViewById<TextView>(R.id.phoneNumber)
            // whether another digit may still be entered
            val checkPhone: () -> Boolean = {
                phone.text.toString().length < 12
            }
            // Each digit key appends only while the text is shorter than 12 characters: at 11 one
            // more digit goes in, and at 12 further taps are ignored.
            view.findViewById<View>(R.id.dialog_1).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "1"
            }
            view.findViewById<View>(R.id.dialog_2).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "2"
            }
            view.findViewById<View>(R.id.dialog_3).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "3"
            }
            view.findViewById<View>(R.id.dialog_4).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "4"
            }
            view.findViewById<View>(R.id.dialog_5).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "5"
            }
            view.findViewById<View>(R.id.dialog_6).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "6"
            }
            view.findViewById<View>(R.id.dialog_7).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "7"
            }
            view.findViewById<View>(R.id.dialog_8).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "8"
            }
            view.findViewById<View>(R.id.dialog_9).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "9"
            }
            view.findViewById<View>(R.id.dialog_0).setOnClickListener {
                if (checkPhone()) phone.text = phone.text.toString() + "0"
            }
            view.findViewById<View>(R.id.delete).setOnClickListener {
                // Removes the last character, so 138 becomes 13. An empty or null text does
                // nothing, which keeps substring from getting a negative end.
                if (phone.text.isNullOrEmpty()) {
                } else
                    phone.text = phone.text.toString().substring(0, phone.text.toString().length - 1)
            }
            dialog.show()
        }
    }

    fun showExchangeDialog(context: Activity) {
        // Plain AlertDialog. Only 确定兑换 sends the request, with no spinner shown, and 取消 just
        // closes the dialog.
        AlertDialog.Builder(context)
                .setMessage("确认兑换（30分钟/90豆）？")
                .setPositiveButton("确定兑换") { dialogInterface, i ->
                    userService().exchange(ExchangeRequest(1)).compose(mainCompose()).subscribe(HTTPCallback({
                        ToastUtils.showTast("兑换成功")
                        // After a successful exchange the user info is fetched again, so the bean
                        // totals shown elsewhere can pick up the new balance.
                        UserManager.fetchUserInfo()
                    }, { ToastUtils.showTast("兑换失败：${it.message}") }))
                }
                .setNegativeButton("取消") { dialogInterface, i ->

                }.show()
    }

    /**
     * Fixed 240 dp dialog. btnClose reports 1 and save reports 0, each before dismissing. There is
     * no dismiss listener, so back or an outside tap reports nothing.
     */
    fun showPrivacyDialog(context: Activity, callback: (Int) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_privacy, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(context, 240f)
            dialog.show()
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                callback(1)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.save).setOnClickListener {
                callback(0)
                dialog.dismiss()
            }
        }
    }

    /**
     * Fixed 240 dp dialog. The dismiss listener reports 0 on every dismissal, so btnClose delivers
     * 1 then 0, save delivers 0 twice, and back or an outside tap delivers a single 0.
     */
    fun showTagDialog(context: Activity, callback: (Int) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_tag, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(context, 240f)
            dialog.show()
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                callback(1)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.save).setOnClickListener {
                callback(0)
                dialog.dismiss()
            }
            dialog.setOnDismissListener {
                callback(0)
            }
        }
    }

    /**
     * Same dialog_tag layout and the same callback order as showTagDialog, with the line in
     * R.id.name replaced by the avatar prompt.
     */
    fun showHeadDialog(context: Activity, callback: (Int) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_tag, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(context, 240f)
            dialog.show()
            view.findViewById<TextView>(R.id.name).text = "为了吸引更多的关注\n请先设置头像"
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                callback(1)
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.save).setOnClickListener {
                callback(0)
                dialog.dismiss()
            }
            dialog.setOnDismissListener {
                callback(0)
            }
        }
    }

    fun showSetPrivacyDialog(context: Activity, fristdialog: Dialog?) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_toprivacy, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = Utils.dp2px(314f)
            dialog.show()
            // close and btnClose dismiss only this dialog and leave fristdialog as it is.
            view.findViewById<View>(R.id.close).setOnClickListener {
                dialog.dismiss()
            }
            view.findViewById<View>(R.id.btnClose).setOnClickListener {
                dialog.dismiss()
            }
            // Stores the isPrivacySpaceOpen flag as true, then opens the private-space screen to set
            // a password and closes this dialog and fristdialog (if it is not null).
            view.findViewById<View>(R.id.save).setOnClickListener {
                DataHolder.putBoolean("isPrivacySpaceOpen", true)
                SetPrivacyOpenSpaceListener(context, fristdialog, dialog).onClick(it)
            }
        }
    }

    /**
     * Deletes an item by id on the server. The callback gets 1 on success and 0 on failure, with
     * no spinner and no toast.
     */
    fun delete(id: Int, callback: (Int) -> Unit) {
        userService().delitem(clickitemModel(id))
                .compose(mainCompose()).subscribe(HTTPCallback({
                    callback(1)
                }, {
                    callback(0)
                }))
    }

    /**
     * Full-width two-page recharge sheet. Page one lists at most six items; tapping one scrolls to
     * page two with its price, and pay starts the web payment for it.
     */
    fun showCoinsRecharge(context: Activity, items: List<Items>) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_coins_recharge, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)
            val rv = view.findViewById<RecyclerView>(R.id.rv)
            val page1 = view.findViewById<LinearLayout>(R.id.page1)
            val page2 = view.findViewById<LinearLayout>(R.id.page2)
            val hs = view.findViewById<HorizontalScrollView>(R.id.hs)
            val title = view.findViewById<TextView>(R.id.title)
            val payNum = view.findViewById<TextView>(R.id.payNum)
            val douNumStr = view.findViewById<TextView>(R.id.douNumStr)
            val mycoins = view.findViewById<TextView>(R.id.mycoins)
            val pay = view.findViewById<LinearLayout>(R.id.pay)
            val tips = view.findViewById<AppCompatImageButton>(R.id.tips)
            // -1 means nothing is chosen yet. Pay ignores taps until an item has been tapped,
            // which sets this to the adapter position.
            var selectedItem = -1
            view.findViewById<View>(R.id.close).setOnClickListener {
                // When the title reads 豆商城 the sheet closes. Any other title is set back to 豆商城
                // with the view on the first page and tips shown, and both other branches do the
                // same.
                if (title.text == "豆商城") {
                    dialog.dismiss()
                } else if (title.text == "支付成功") {
                    title.text = "豆商城"
                    hs.scrollTo(0, 0)
                    tips.visibility = View.VISIBLE
                } else {
                    title.text = "豆商城"
                    hs.scrollTo(0, 0)
                    tips.visibility = View.VISIBLE
                }
            }
            tips.setOnClickListener {
                context.startActivity<WindowWebViewActivity>("state" to "webby")
            }
            // The bean count is read once when the sheet opens and is not refreshed here.
            mycoins.text = UserCache.getBeans().toString()
            view.findViewById<View>(R.id.pay).setOnClickListener {
                if (selectedItem != -1) {

                    // Uses the chosen item's id, or 0 if it is null. Only onSuccess acts: it posts
                    // MyBeansChange on EventBus and closes the sheet.
                    WebpayActivity.payInvokeStatic(context, items[selectedItem].id
                            ?: 0, object : WebpayActivity.Callback {
                        override fun onDismiss(state: Int) {
                        }

                        override fun onSuccess() {
                            EventBus.getDefault().post(MyBeansChange())
                            dialog.dismiss()
                        }

                        override fun onError(e: String) {
                        }

                        override fun onCancel() {
                        }
                    }, {}, 1)
                }
            }
            // Returning true takes every touch, so the user cannot swipe between pages and only
            // scrollTo changes the page.
            hs.setOnTouchListener { v, event ->
                true
            }
            (page1.layoutParams as LinearLayout.LayoutParams).width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            // Each page is set to the screen width and its params are assigned again so the layout
            // is requested again. Page two therefore starts exactly at widthPixels.
            page1.layoutParams = page1.layoutParams
            (page2.layoutParams as LinearLayout.LayoutParams).width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            page2.layoutParams = page2.layoutParams
            rv.layoutManager = LinearLayoutManager(context)
            val adapter = CoinsAdapter()
            rv.adapter = adapter
            rv.addItemDecoration(SpacesItemDecoration(context, 5))
            // Only the first six items are listed: 10 items show positions 0 to 5, 3 show all
            // three, and an empty list shows none. The sublist starts at 0, so adapter positions
            // match indices into items.
            adapter.addData(items.subList(0, minOf(6, items.size)))
            // The lambda's adapter and view hide the outer names. view here is the tapped child,
            // so select is searched for inside it.
            adapter.setOnItemChildClickListener { adapter, view, position ->
                view.findViewById<View>(R.id.select)?.visibility = View.VISIBLE
                selectedItem = position
                (adapter.data[position] as Items).selected = true
                // return@forEachIndexed only skips to the next element, so every other selected
                // item is cleared, with one notifyDataSetChanged for each cleared item.
                adapter.data.forEachIndexed { index, _items ->
                    if (selectedItem != index && (_items as Items).selected) {
                        _items.selected = false
                        adapter.notifyDataSetChanged()
                        return@forEachIndexed
                    }
                }
                // Price and bean count come from the same items entry as the position, with ￥
                // before the price.
                payNum.text = "￥${items[position].price}"
                douNumStr.text = "获得无影豆：${items[position].douNum}个"
                // withAnimator(540) equals the screen width, the same as the page width, so this
                // scrolls exactly onto page two.
                hs.scrollTo(withAnimator(540), 0)
                tips.visibility = View.GONE
            }
            dialog.show()
        }
    }

    /**
     * Full-width photo menu. isme hides the report row, and otherwise the delete row is hidden.
     */
    fun showPhotoDetailDialog(context: Activity, isme: Boolean, callback: (Int) -> Unit) {
        Dialog(context, R.style.dialogNormal).let { dialog ->
            val view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_menu, null)
            dialog.setContentView(view)
            dialog.window.attributes.width = SolvenoApplication.getContext().resources.displayMetrics.widthPixels
            dialog.window.setGravity(Gravity.BOTTOM)
            dialog.window.setWindowAnimations(R.style.dialog_pop_anim)

            val delete = view.findViewById<LinearLayout>(R.id.delete)
            val jb = view.findViewById<LinearLayout>(R.id.jb)
            val close = view.findViewById<TextView>(R.id.btnClose)
            if (isme) {
                jb.visibility = View.GONE
            } else {
                delete.visibility = View.GONE
            }
            delete.setOnClickListener {
                // First a plain confirm. On 确定 a ChooseAvatarDialog opens, and only its result 2
                // reaches the callback. This menu is not dismissed on this path.
                context.showDialog("删除该张照片") {
                    if (it) {
                        ChooseAvatarDialog(context) {
                            when (it) {
                                //删除
                                2 -> {
                                    callback(2)
                                }
                            }
                        }.show()
                    }
                }
            }
            jb.setOnClickListener {
                // Report sends 1 to the callback and then dismisses the menu.
                callback(1)
                dialog.dismiss()
            }
            close.setOnClickListener {
                dialog.dismiss()
            }
            dialog.show()
        }
    }
}

/**
 * Confirm dialog on any context: the callback gets true for "确定" and false for "取消".
 */
fun Context.showDialog(message: String, callback: (Boolean) -> Unit) {
    // Back or an outside tap presses neither button, so the callback may never run; callers get at
    // most one call.
    AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton("确定") { _, _ -> callback(true) }
            .setNegativeButton("取消") { _, _ -> callback(false) }
            .show()
}
