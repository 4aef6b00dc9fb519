/*
 * All folding happens in onMeasure. It compares the shown text with two stored copies, fullText
 * and foldedText, to tell new content from its own folded output, then cuts the text and measures
 * again. The setters only change settings and request layout; setForbidFold and setFoldLine also
 * put the full text back first, so the next measure works from it. expanded stays true after the
 * label is tapped, until new text arrives.
 */
package com.solveno.im.ui.widget

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * Text view that folds a long text to foldLine lines ending in "..." and the unfold label in the
 * fold colour; tapping the label shows the whole text. setForbidFold(true) turns folding off.
 */
class QFolderTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private var forbidFold = false
    private var foldLine = 3
    private var unfoldText = "展开"
    private var foldColor = Color.BLUE
    private var expanded = false
    private var foldedText: CharSequence? = null
    private var fullText: String? = null

    fun setForbidFold(forbidFold: Boolean) {
        this.forbidFold = forbidFold
        showFullTextIfFolded()
        requestLayout()
    }

    fun setFoldLine(foldLine: Int) {
        this.foldLine = foldLine
        showFullTextIfFolded()
        requestLayout()
    }

    /** A fold made under the old setting is undone, so the next layout folds the full text anew. */
    private fun showFullTextIfFolded() {
        if (text.toString() == foldedText?.toString()) {
            foldedText = null
            setText(fullText)
        }
    }

    fun setUnfoldText(unfoldText: String) {
        this.unfoldText = unfoldText
        requestLayout()
    }

    fun setFoldColor(foldColor: Int) {
        this.foldColor = foldColor
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        val current = text
        val shown = current.toString()
        if (shown != foldedText?.toString() && shown != fullText) {
            // New content set from outside: fold it afresh.
            fullText = shown
            expanded = false
        }
        val layout = layout ?: return
        // No fold happens when folding is off, the user expanded the text, the folded text is
        // already shown, foldLine is not positive or the text fits.
        if (forbidFold || expanded || shown == foldedText?.toString() || foldLine <= 0 || layout.lineCount <= foldLine) return
        val full = current
        val lineEnd = layout.getLineEnd(foldLine - 1)
        // Frees room for "..." and the label within the last kept line: if the last kept line ends
        // at index 90 and the label has two characters, 85 characters are kept. Short texts floor
        // at 0.
        val keep = (lineEnd - unfoldText.length - 3).coerceAtLeast(0)
        val folded = SpannableStringBuilder(full.subSequence(0, keep)).append("...")
        val labelStart = folded.length
        folded.append(unfoldText)
        folded.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                // Set before setText, so the measure that follows does not fold the full text
                // again.
                expanded = true
                setText(full)
            }

            override fun updateDrawState(ds: TextPaint) {
                ds.color = foldColor
                ds.isUnderlineText = false
            }
        }, labelStart, folded.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Without a link movement method the ClickableSpan would not receive taps.
        movementMethod = LinkMovementMethod.getInstance()
        foldedText = folded
        setText(folded)
        // Measured again because the folded text has a different height than the text measured
        // first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
