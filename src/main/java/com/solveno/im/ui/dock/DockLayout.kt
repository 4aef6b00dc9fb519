/*
 * Builds a column of 21 inflated dock items and enlarges the ones under the user's finger by
 * redistributing layout weights. The touch listener posts each move's y coordinate into a
 * LiveData. The observer set up in bind turns that y into a touched index and a neighbour index
 * and rewrites every child's weight. The other observer and the index helpers work from the same
 * child list, whose order matches the child order in the layout.
 */
package com.solveno.im.ui.dock

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.solveno.im.R

class DockLayout : LinearLayout {

    /**
     * Holds the items in the order they were added, so a list index equals the item's slot in the
     * layout.
     */
    private val mChildViewList = mutableListOf<View>()

    private val defaultWeight = 1.0f

    /**
     * Extra weight shared between the touched item and its neighbour on each move, so the weights
     * always total 21 × defaultWeight + addWeight.
     */
    private var addWeight = 1.0f

    private var mConstraintSet: ConstraintSet? = null

    /**
     * Latest touch y, posted from the touch listener and consumed by the observer in bind.
     */
    private var mMove: MutableLiveData<Float>? = null

    private var mSelect: MutableLiveData<View>? = null

    constructor(context: Context) : super(context) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initViews(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initViews(context)
    }

    fun createView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.dock_item, null)
        return view
    }

    private fun initViews(context: Context?) {
        // The range 0..20 is inclusive, so 21 items are created; bind divides the layout height by
        // this count.
        for (i in 0..20) {
            val view = createView()
            mChildViewList.add(view)
            // A height of 0 with weight 1 makes the weight alone decide each item's share of the
            // space.
            addView(view, LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f))
        }

        mMove = MutableLiveData<Float>()

        bind()

        // Returning true consumes every event, so this view receives the whole gesture.
        setOnTouchListener { view, motionEvent ->
            when (motionEvent.action) {
                // postValue hands the value to the main thread later, and several moves posted
                // before delivery collapse into the latest one.
                MotionEvent.ACTION_MOVE -> mMove?.postValue(motionEvent.y)
                MotionEvent.ACTION_UP -> {
                    mSelect?.value = view
                }
            }
            true
        }
    }

    private fun bind() {
        // The cast requires the view's context to be a LifecycleOwner, or it throws here during
        // construction.
        mMove?.observe(context as LifecycleOwner, object : Observer<Float> {
            override fun onChanged(data: Float?) {
                data?.let {
                    // Integer division: a height of 2100 gives items 100 tall, so y = 230 gives
                    // currentIndex 2.
                    val itemHeight = height / mChildViewList.size
                    val currentIndex = (it / itemHeight).toInt()

                    val index1 = getSideItemIndex(data, itemHeight, currentIndex)
                    val index2 = getSideItemIndexThird(data, itemHeight, currentIndex)

                    // Split the extra weight between the touched item and its nearer neighbour;
                    // without a neighbour the touched item gets all of it
                    var v1 = if (index1 < 0 || index1 == mChildViewList.size) addWeight else (0.5f + addWeight * ((data % itemHeight) / itemHeight)) % 1.0f
                    var v2 = 1 - v1
                    // Swapping keeps the larger share on the touched item. For y = 270, v1 becomes
                    // 0.8 and neighbour 3 gets 0.2.
                    if (v2 > v1) {
                        val temp = v2
                        v2 = v1
                        v1 = temp
                    }
                    Log.d("DockLayout", "$currentIndex $index1 $index2 $v2")

                    mChildViewList.forEachIndexed { index, view ->
                        if (index == currentIndex) {
                            val lp = view.layoutParams as LayoutParams
                            lp.weight = defaultWeight + addWeight * v1
                        } else if (index == index1) {
                            val lp = view.layoutParams as LayoutParams
                            lp.weight = defaultWeight + addWeight * v2
                        } else {
                            val lp = view.layoutParams as LayoutParams
                            lp.weight = defaultWeight
                        }
                        view.requestLayout()
                        view.invalidate()
                    }
                }
            }
        })

        mSelect?.observe(context as LifecycleOwner, object : Observer<View> {
            override fun onChanged(data: View?) {
                data?.let {
                    mChildViewList.forEachIndexed { index, view ->
                        if (it.id == view.id) {
                            mConstraintSet?.setHorizontalWeight(view.id, defaultWeight + addWeight)
                        } else {
                            mConstraintSet?.setHorizontalWeight(view.id, defaultWeight)
                        }
                    }
                }
            }

        })
    }

    /**
     * Walks the measured heights, adding them up until y falls strictly inside an item. A y on a
     * boundary or outside all items gives -1.
     */
    private fun findCurrentIndex(y: Float): Int {
        var yWithIndex = 0
        mChildViewList.forEachIndexed { index, view ->
            if (yWithIndex < y && y < yWithIndex + view.measuredHeight) {
                return index
            }
            yWithIndex += view.measuredHeight
        }
        return -1
    }

    private fun getSideItemIndex(y: Float, childHeight: Int, currentIndex: Int): Int {
        val residue = y % childHeight
        // A remainder past half the item height picks the item below. Exactly half, or less, picks
        // the item above, and at the edges this can give -1 or the list size.
        return if (childHeight / 2 < residue) {
            currentIndex + 1
        } else {
            currentIndex - 1
        }
    }

    private fun getSideItemIndexThird(y: Float, childHeight: Int, currentIndex: Int): Int {
        val residue = y % childHeight
        // Uses the same half-height test as getSideItemIndex but steps two items away.
        return if (childHeight / 2 < residue) {
            currentIndex + 2
        } else {
            currentIndex - 2
        }
    }

}
