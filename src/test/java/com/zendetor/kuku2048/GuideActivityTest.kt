/*
 * Robolectric test for GuideActivity's five-page pager. It checks that the next and previous
 * buttons move the pager, that the dot strip lights only the dot of the current page, and that
 * close finishes the activity. A dot counts as lit when its text colour equals lighUpBack.
 */
package com.zendetor.kuku2048

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest {

    private fun GuideActivity.litDots(): List<Int> {
        val dots = findViewById<LinearLayout>(R.id.layout_dots)
        val lit = ContextCompat.getColor(this, R.color.lighUpBack)
        assertEquals(5, dots.childCount)
        // Returns the indices of lit dots, so page 2 alone gives [2], and a second lit dot makes
        // the equality checks below fail.
        return (0 until dots.childCount).filter { (dots.getChildAt(it) as TextView).currentTextColor == lit }
    }

    @Test
    fun pagesMoveWithTheDotsAndCloseFinishes() {
        val activity = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val pager = activity.findViewById<ViewPager>(R.id.viewPager)
        assertEquals(5, pager.adapter!!.count)
        assertEquals(listOf(0), activity.litDots())
        // Glide delivers the first page's image
        waitUntil { pager.getChildAt(0)?.findViewById<ImageView>(R.id.imGuide)?.drawable != null }

        activity.findViewById<android.view.View>(R.id.btn_next_help).performClick()
        activity.findViewById<android.view.View>(R.id.btn_next_help).performClick()
        assertEquals(2, pager.currentItem)
        assertEquals(listOf(2), activity.litDots())
        activity.findViewById<android.view.View>(R.id.btn_pre_help).performClick()
        assertEquals(1, pager.currentItem)
        assertEquals(listOf(1), activity.litDots())

        activity.findViewById<android.view.View>(R.id.btn_close).performClick()
        assertTrue(activity.isFinishing)
    }
}
