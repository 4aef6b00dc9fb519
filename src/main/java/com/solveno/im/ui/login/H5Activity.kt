package com.solveno.im.ui.login

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebViewClient
import com.solveno.im.ui.BaseActivity

/**
 * 内置网页: 打开传入的地址, 返回键先在网页内后退
 */
open class H5Activity : BaseActivity() {

    companion object {
        fun startFrom(context: Context, url: String) {
            val intent = Intent(context, H5Activity::class.java).putExtra("url", url)
            if (context !is android.app.Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }

    var webView: SolvenoWebview? = null

    /**
     * 要打开的地址; 固定页面的子类覆盖它
     */
    open fun pageUrl(): String? = intent.getStringExtra("url")

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = SolvenoWebview(this)
        view.settings.javaScriptEnabled = true
        view.settings.domStorageEnabled = true
        view.webViewClient = WebViewClient()
        setContentView(view)
        webView = view
        pageUrl()?.let { view.loadUrl(it) }
    }

    override fun onBackPressed() {
        if (webView?.canGoBack() == true) {
            webView?.goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onDestroy() {
        webView?.destroy()
        super.onDestroy()
    }
}
