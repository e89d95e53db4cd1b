/*
 * Stand-in for AppIntro 6 (com.github.appintro), which no registry here serves. Only what
 * HelpActivity calls: an activity that shows the added slides one at a time with Skip, Next and Done,
 * and a slide fragment with a title, image and description in the given colours.
 */
package com.github.appintro

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/**
 * Shows one slide at a time in a plain frame that only the buttons change, unlike AppIntro2, whose
 * slides sit in a pager that can also be swiped.
 */
open class AppIntro2 : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private val container by lazy { FrameLayout(this).apply { id = View.generateViewId() } }
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button
    private lateinit var doneButton: Button

    /** Index of the slide on screen. */
    var currentSlide = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fun button(text: String, onClick: () -> Unit) = Button(this).apply {
            this.text = text
            setOnClickListener { onClick() }
        }
        skipButton = button("Skip") { onSkipPressed(slides.getOrNull(currentSlide)) }
        nextButton = button("Next") { goToNextSlide() }
        doneButton = button("Done") { onDonePressed(slides.getOrNull(currentSlide)) }
        val controls = LinearLayout(this).apply {
            gravity = Gravity.CENTER
            addView(skipButton)
            addView(nextButton)
            addView(doneButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(controls)
        })
    }

    fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size == 1) showSlide(0) else updateControls()
    }

    fun goToNextSlide() {
        if (currentSlide < slides.size - 1) showSlide(currentSlide + 1)
    }

    private fun showSlide(index: Int) {
        currentSlide = index
        supportFragmentManager.beginTransaction().replace(container.id, slides[index]).commit()
        updateControls()
    }

    private fun updateControls() {
        val last = currentSlide == slides.size - 1
        skipButton.visibility = if (last) View.GONE else View.VISIBLE
        nextButton.visibility = if (last) View.GONE else View.VISIBLE
        doneButton.visibility = if (last) View.VISIBLE else View.GONE
    }

    open fun onSkipPressed(currentFragment: Fragment?) {}

    open fun onDonePressed(currentFragment: Fragment?) {}
}

class AppIntroFragment : Fragment() {
    companion object {
        @JvmStatic
        fun newInstance(
            title: CharSequence?,
            description: CharSequence?,
            imageDrawable: Int,
            backgroundColor: Int,
            titleColor: Int,
            descriptionColor: Int,
        ) = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("imageDrawable", imageDrawable)
                putInt("backgroundColor", backgroundColor)
                putInt("titleColor", titleColor)
                putInt("descriptionColor", descriptionColor)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val context = requireContext()
        return LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setBackgroundColor(args.getInt("backgroundColor"))
            addView(TextView(context).apply {
                text = args.getCharSequence("title")
                textSize = 24f
                setTextColor(args.getInt("titleColor"))
            })
            addView(ImageView(context).apply { setImageResource(args.getInt("imageDrawable")) })
            addView(TextView(context).apply {
                text = args.getCharSequence("description")
                textSize = 18f
                gravity = Gravity.CENTER
                setTextColor(args.getInt("descriptionColor"))
            })
        }
    }
}
