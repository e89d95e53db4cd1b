/*
 * Shows a five-slide how-to-play guide built on AppIntro2 and closes itself when the user finishes
 * or skips it. onCreate builds every slide up front from a string, an image and a shared set of
 * colour resources, and the library shows them in the order they are added. The Done and Skip
 * callbacks first let the library handle the press and then call finish(), so the user returns to
 * the screen that opened the guide.
 */
package com.zendetor.kuku2048

import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro2
import com.github.appintro.AppIntroFragment

/**
 * The library supplies the slide pager, the page indicator and the Done and Skip buttons; this
 * class only provides content and closing behaviour.
 */
class HelpActivity : AppIntro2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only this first slide has a title; the later slides pass null and show just an image and
        // a description.
        addSlide(
            AppIntroFragment.newInstance(
                title = getString(R.string.how_to_play),
                description = getString(R.string.guide_txt_1),
                imageDrawable = R.drawable.guide_im_1,
                backgroundColor = ContextCompat.getColor(baseContext, R.color.background),
                titleColor = ContextCompat.getColor(baseContext, R.color.btn_leaderBoard),
                descriptionColor = ContextCompat.getColor(baseContext, R.color.backRefresh),
            )
        )
        // Every slide uses the same colour resources, so the guide keeps one background and text
        // colour from page to page.
        addSlide(
            AppIntroFragment.newInstance(
                title = null,
                description = getString(R.string.guide_txt_2),
                imageDrawable = R.drawable.guide_im_2,
                backgroundColor = ContextCompat.getColor(baseContext, R.color.background),
                titleColor = ContextCompat.getColor(baseContext, R.color.btn_leaderBoard),
                descriptionColor = ContextCompat.getColor(baseContext, R.color.backRefresh),
            )
        )
        addSlide(
            AppIntroFragment.newInstance(
                title = null,
                description = getString(R.string.guide_txt_3),
                imageDrawable = R.drawable.guide_im_3,
                backgroundColor = ContextCompat.getColor(baseContext, R.color.background),
                titleColor = ContextCompat.getColor(baseContext, R.color.btn_leaderBoard),
                descriptionColor = ContextCompat.getColor(baseContext, R.color.backRefresh),

                )
        )
        addSlide(
            AppIntroFragment.newInstance(
                title = null,
                description = getString(R.string.guide_txt_4),
                imageDrawable = R.drawable.guide_im_4,
                backgroundColor = ContextCompat.getColor(baseContext, R.color.background),
                titleColor = ContextCompat.getColor(baseContext, R.color.btn_leaderBoard),
                descriptionColor = ContextCompat.getColor(baseContext, R.color.backRefresh),

                )
        )
        addSlide(
            AppIntroFragment.newInstance(
                title = null,
                description = getString(R.string.guide_txt_5),
                imageDrawable = R.drawable.guide_im_5,
                backgroundColor = ContextCompat.getColor(baseContext, R.color.background),
                titleColor = ContextCompat.getColor(baseContext, R.color.btn_leaderBoard),
                descriptionColor = ContextCompat.getColor(baseContext, R.color.backRefresh),

                )
        )
    }

    /**
     * Done appears on the last slide, and finish() removes the guide from the back stack so Back
     * does not reopen it.
     */
    override fun onDonePressed(fragment: Fragment?) {
        super.onDonePressed(fragment)
        finish()
    }

    /**
     * Skip can be pressed on any slide and ends the guide the same way Done does.
     */
    override fun onSkipPressed(fragment: Fragment?) {
        super.onSkipPressed(fragment)
        finish()
    }
}
