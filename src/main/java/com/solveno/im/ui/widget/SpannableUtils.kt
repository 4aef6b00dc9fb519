/*
 * Builds a fixed sentence ending in a clickable phrase that opens a URL in H5Activity, and
 * shortens long text for display.
 */
package com.solveno.im.ui.widget

import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import com.solveno.im.ui.login.H5Activity

object SpannableUtils {

    fun setSpannable(text: String, clickText: String, textview: TextView,url:String) {
        val ssb = SpannableStringBuilder()
        ssb.append("通过平行空间，您可以使用两组密码，进入两个不同的聊天空间。")

        val clickableSpan = object : ClickableSpan() {

            override fun onClick(textView: View) {
                H5Activity.startFrom(textview.context,url)
            }

            override fun updateDrawState(ds: TextPaint) {
                 super.updateDrawState(ds)
            }
        }
        val string = SpannableString("点击查看介绍和教程")
        // The span covers the whole phrase, so a tap anywhere on it opens the given url; the
        // LinkMovementMethod set below is needed for the span to receive clicks.
        string.setSpan(clickableSpan, 0, string.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        ssb.append(string)
        textview.text = ssb
        textview.movementMethod = LinkMovementMethod.getInstance()
    }
    fun format(text:String):String{
        // Text over 15 characters becomes its first 12 plus "...", so 16 characters turn into 15;
        // 15 or fewer return unchanged.
        return  if (text.length>15){
            text.substring(0, 12) + "..."
        }else
            text
    }
}
