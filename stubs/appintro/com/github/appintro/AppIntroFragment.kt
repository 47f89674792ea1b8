// Stand-in for AppIntro's AppIntroFragment (not served by any registry), written from the app's calls.
package com.github.appintro

import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment

/** One slide: title, image and description on a background colour. */
class AppIntroFragment : Fragment() {

    companion object {
        @JvmStatic
        fun newInstance(
            title: CharSequence,
            description: CharSequence,
            imageDrawable: Int,
            backgroundColor: Int,
            titleColor: Int,
            descriptionColor: Int
        ): AppIntroFragment = AppIntroFragment().apply {
            arguments = Bundle().apply {
                putCharSequence("title", title)
                putCharSequence("description", description)
                putInt("image", imageDrawable)
                putInt("bg", backgroundColor)
                putInt("titleColor", titleColor)
                putInt("descColor", descriptionColor)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val ctx = requireContext()
        val pad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt()
        return LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(pad, pad, pad, pad)
            setBackgroundColor(args.getInt("bg"))
            addView(TextView(ctx).apply {
                text = args.getCharSequence("title")
                setTextColor(args.getInt("titleColor"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
                gravity = Gravity.CENTER
            })
            addView(ImageView(ctx).apply {
                if (args.getInt("image") != 0) setImageResource(args.getInt("image"))
                adjustViewBounds = true
                setPadding(0, pad, 0, pad)
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(TextView(ctx).apply {
                text = args.getCharSequence("description")
                setTextColor(args.getInt("descColor"))
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
                gravity = Gravity.CENTER
            })
        }
    }
}
