/*
 * Applies a theme index to the menu. It records the index in MainActivity.currentTheme, colors the
 * background, toolbar and buttons, and loads that theme's five board previews into the fragment's
 * shared array. It then shows the board at the fragment's currentIndex and fades the whole menu
 * in, which is where the root hidden in onCreateView first becomes visible. An index other than 0,
 * 1 or 2 changes no colors or drawables and reuses whatever boardDrawables already holds.
 */
package com.zendetor.kuku2048

import android.graphics.PorterDuff
import android.util.Log
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.core.content.ContextCompat
import kotlinx.coroutines.flow.FlowCollector

class ThemeApplier(private val fragment: MenuFragment) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        MainActivity.currentTheme = value
        // This is the same array that Next and Previous read, so filling it here changes what the
        // carousel shows.
        val drawables = fragment.boardDrawables
        when (value) {
            0 -> {
                val bg = ContextCompat.getColor(fragment.requireActivity(), R.color.background)
                fragment.binding!!.menuContainer.setBackgroundColor(bg)
                fragment.binding!!.toolbar.setBackgroundColor(bg)
                fragment.applyTint(ContextCompat.getColor(fragment.requireActivity(), R.color.btn_leaderBoard))
                fragment.binding!!.btnPlay.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.colorAccent), PorterDuff.Mode.SRC_ATOP)
                // Slot i must match names[i] and the board size onClick maps index i to.
                drawables[0] = R.drawable._1
                drawables[1] = R.drawable._2
                drawables[2] = R.drawable._3
                drawables[3] = R.drawable._4
                drawables[4] = R.drawable._5
            }
            1 -> {
                val bg = ContextCompat.getColor(fragment.requireActivity(), R.color.a_background)
                fragment.binding!!.menuContainer.setBackgroundColor(bg)
                fragment.binding!!.toolbar.setBackgroundColor(bg)
                fragment.applyTint(ContextCompat.getColor(fragment.requireActivity(), R.color.a_btn_leaderBoard))
                fragment.binding!!.btnPlay.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.a_play_btn_color), PorterDuff.Mode.SRC_ATOP)
                drawables[0] = R.drawable.a_blue_3
                drawables[1] = R.drawable.a_blue_4
                drawables[2] = R.drawable.a_blue_5
                drawables[3] = R.drawable.a_blue_6
                drawables[4] = R.drawable.a_blue_8
            }
            2 -> {
                val red = ContextCompat.getColor(fragment.requireActivity(), R.color.red_background)
                fragment.binding!!.menuContainer.setBackgroundColor(red)
                fragment.binding!!.toolbar.setBackgroundColor(red)
                fragment.applyTint(ContextCompat.getColor(fragment.requireActivity(), R.color.red_btn_leaderBoard))
                fragment.binding!!.btnPlay.setColorFilter(ContextCompat.getColor(fragment.requireActivity(), R.color.red_play_btn_color), PorterDuff.Mode.SRC_ATOP)
                drawables[0] = R.drawable.red_1
                drawables[1] = R.drawable.red_2
                drawables[2] = R.drawable.red_3
                drawables[3] = R.drawable.red_5
                drawables[4] = R.drawable.red_6
            }
        }
        // show current board
        fragment.showBoard(drawables[fragment.currentIndex], fragment.names[fragment.currentIndex])

        // fade in
        val root = fragment.binding!!.root
        // Fades from fully transparent to opaque over 250 ms. fillAfter keeps the view opaque
        // after the animation ends.
        val anim: Animation = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 250L
        anim.fillAfter = true
        // The root must be visible before the animation starts, or nothing would appear. Every new
        // theme repeats the fade.
        root.visibility = View.VISIBLE
        root.startAnimation(anim)
        Log.d("TAG", "onViewCreated: collect $value")
    }
}
