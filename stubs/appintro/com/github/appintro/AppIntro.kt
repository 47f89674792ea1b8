// Stand-in for AppIntro (not served by any registry), written from the app's calls.
package com.github.appintro

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

/** Shows the added slides one at a time, with Skip, a "n/total" indicator and Next/Done below. */
abstract class AppIntro : AppCompatActivity() {
    private val slides = ArrayList<Fragment>()
    private var current = 0
    private var containerId = View.NO_ID
    private var nextColor = Color.DKGRAY
    private var doneColor = Color.DKGRAY
    private lateinit var progress: ProgressBar
    private lateinit var indicator: TextView
    private lateinit var skipButton: Button
    private lateinit var nextButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A restored fragment comes back into the container id it was saved with.
        containerId = savedInstanceState?.getInt(KEY_CONTAINER) ?: View.generateViewId()
        current = savedInstanceState?.getInt(KEY_CURRENT) ?: 0
        // Slides are swapped in a plain container, so unlike AppIntro's pager they cannot be
        // swiped and only Next changes the slide.
        val container = FrameLayout(this).apply { id = containerId }
        progress = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal).apply { visibility = View.GONE }
        skipButton = barButton("Skip").apply { setOnClickListener { onSkipPressed(slides.getOrNull(current)) } }
        indicator = TextView(this).apply { gravity = Gravity.CENTER }
        // Next and Done share one text button here, where AppIntro shows an arrow image and a
        // separate Done button.
        nextButton = barButton("Next").apply {
            setOnClickListener {
                if (current < slides.size - 1) showSlide(current + 1) else onDonePressed(slides.getOrNull(current))
            }
        }
        val bar = LinearLayout(this).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(skipButton)
            addView(indicator, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(nextButton)
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(container, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(progress, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            addView(bar, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        })
        updateBar()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt(KEY_CONTAINER, containerId)
        outState.putInt(KEY_CURRENT, current)
    }

    private fun barButton(label: String) = Button(this).apply {
        text = label
        setBackgroundColor(Color.TRANSPARENT)
    }

    protected fun addSlide(fragment: Fragment) {
        slides.add(fragment)
        if (slides.size - 1 == current) showSlide(current) else updateBar()
    }

    private fun showSlide(index: Int) {
        current = index
        supportFragmentManager.beginTransaction().replace(containerId, slides[index]).commit()
        updateBar()
    }

    private fun updateBar() {
        val last = current >= slides.size - 1
        // The position shows as text such as 2/4, where AppIntro draws dots by default.
        indicator.text = if (slides.isEmpty()) "" else "${current + 1}/${slides.size}"
        progress.max = slides.size
        progress.progress = current + 1
        nextButton.text = if (last) "Done" else "Next"
        nextButton.setTextColor(if (last) doneColor else nextColor)
    }

    /** Shows the position as a progress bar above the bottom bar. */
    protected fun setProgressIndicator() {
        progress.visibility = View.VISIBLE
    }

    protected fun setIndicatorColor(selectedIndicatorColor: Int, unselectedIndicatorColor: Int) {
        indicator.setTextColor(selectedIndicatorColor)
        progress.progressTintList = ColorStateList.valueOf(selectedIndicatorColor)
        progress.progressBackgroundTintList = ColorStateList.valueOf(unselectedIndicatorColor)
    }

    protected fun setNextArrowColor(color: Int) {
        nextColor = color
        updateBar()
    }

    protected fun setColorSkipButton(color: Int) {
        skipButton.setTextColor(color)
    }

    protected fun setColorDoneText(color: Int) {
        doneColor = color
        updateBar()
    }

    protected open fun onSkipPressed(currentFragment: Fragment?) {}

    protected open fun onDonePressed(currentFragment: Fragment?) {}

    private companion object {
        const val KEY_CONTAINER = "appintro_container_id"
        const val KEY_CURRENT = "appintro_current"
    }
}
