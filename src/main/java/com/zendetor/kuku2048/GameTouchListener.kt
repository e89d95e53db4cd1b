/*
 * Turns the board's touch events into game moves or taps by comparing where a touch went down and
 * where it came up.
 */
package com.zendetor.kuku2048

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

/** A swipe moves the board in its direction; a tap goes to the button under it. */
class GameTouchListener(private val mainView: MainView) : View.OnTouchListener {
    private var downX = 0f
    private var downY = 0f

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                downX = event.x
                downY = event.y
            }
            MotionEvent.ACTION_UP -> {
                val dx = event.x - downX
                val dy = event.y - downY
                // 24 dp in pixels. At density 2, a movement under 48 px on both axes counts as a
                // tap.
                val minSwipe = 24 * v.resources.displayMetrics.density
                when {
                    abs(dx) < minSwipe && abs(dy) < minSwipe -> mainView.tap(event.x, event.y)
                    // The larger offset decides the axis, and equal offsets count as vertical.
                    // Screen y grows downwards, so a positive dy moves down (2).
                    abs(dx) > abs(dy) -> mainView.controller?.move(if (dx > 0) 1 else 3)
                    else -> mainView.controller?.move(if (dy > 0) 2 else 0)
                }
            }
        }
        return true
    }
}
