/*
 * Robolectric tests for HelpActivity, which shows one slide fragment at a time. The first test
 * walks all five slides in order, checking each one's title, text and background, presses Next
 * between them and Done on the last. The second checks that Skip finishes the activity at once.
 */
package com.zendetor.kuku2048

import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.Button
import androidx.core.content.ContextCompat
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {

    /**
     * Finds the button by label across the whole window, hidden buttons included; single fails
     * when no button or more than one has that text.
     */
    private fun HelpActivity.button(text: String): Button = buttons(window.decorView).single { it.text == text }

    private fun buttons(view: View): List<Button> = when (view) {
        is Button -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun HelpActivity.slideView(): View = supportFragmentManager.fragments.single().requireView()

    @Test
    fun showsFiveSlidesInOrderAndDoneCloses() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val texts = listOf(R.string.guide_txt_1, R.string.guide_txt_2, R.string.guide_txt_3, R.string.guide_txt_4, R.string.guide_txt_5)
        for ((i, text) in texts.withIndex()) {
            // Each Next replaces the slide fragment in a later transaction, so this waits until
            // exactly one fragment with a view is attached.
            waitUntil { activity.supportFragmentManager.fragments.singleOrNull()?.view != null }
            val shown = activity.slideView().texts()
            // Only the first slide has a title; the others show an empty first text.
            assertEquals(if (i == 0) activity.getString(R.string.how_to_play) else "", shown[0])
            assertEquals(activity.getString(text), shown[1])
            assertEquals(ContextCompat.getColor(activity, R.color.background), (activity.slideView().background as ColorDrawable).color)
            if (i < texts.size - 1) activity.button("Next").performClick()
        }
        assertEquals(View.VISIBLE, activity.button("Done").visibility)
        activity.button("Done").performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun skipCloses() {
        val activity = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        activity.button("Skip").performClick()
        assertTrue(activity.isFinishing)
    }
}
