/*
 * Holds the game screen's views, from its root layout down to the ad container and the MainView
 * board.
 */
package com.zendetor.kuku2048

import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

class ActivityGameViewBinding(
    val root: ConstraintLayout,
    val adViewContainer: FrameLayout,
    val guideline4: Guideline,
    val mainGameView: MainView,
    val layout: ConstraintLayout
)
