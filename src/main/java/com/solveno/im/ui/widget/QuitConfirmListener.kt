/*
 * Logs the user out on click: shows a loading indicator, sends a logout request, and goes to the
 * login screen on success; on failure it hides the indicator and toasts the error message.
 */
package com.solveno.im.ui.widget

import android.app.Activity
import android.app.Dialog
import android.view.View
import com.solveno.im.BaseRequestModel
import com.solveno.im.BaseResponseModel
import com.solveno.im.SolvenoApplication
import com.solveno.im.data.HTTPCallback
import com.solveno.im.data.mainCompose
import com.solveno.im.data.userService
import com.solveno.im.utils.ToastUtils
import retrofit2.Response

class QuitConfirmListener(
    private val context: Activity,
    private val dialog: Dialog
) : View.OnClickListener {
    override fun onClick(p0: View?) {
        DialogUtils.showLoading(context)
        userService().logout(BaseRequestModel())
            .compose(mainCompose())
            .subscribe(HTTPCallback({ _: Response<BaseResponseModel> ->
                SolvenoApplication.getContext().gotoLogin()
            }, { it: Throwable ->
                DialogUtils.hideLoading()
                ToastUtils.showTast("登出失败：${it.message}")
            }))
        // Runs right after subscribing, so the dialog closes before the logout request completes.
        dialog.dismiss()
    }
}
