// Stand-in for RadioGroupPlus (not served by any registry), written from the app's calls.
package worker8.com.github.radiogroupplus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/** A LinearLayout whose RadioButtons, at any depth, form one group: checking one unchecks the others. */
public class RadioGroupPlus extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(RadioGroupPlus group, int checkedId);
    }

    private int checkedId = View.NO_ID;
    private boolean updating;
    private OnCheckedChangeListener listener;

    private final CompoundButton.OnCheckedChangeListener childListener = (button, isChecked) -> {
        if (updating || !isChecked) return;
        setChecked(button.getId());
    };

    public RadioGroupPlus(Context context) {
        super(context);
    }

    public RadioGroupPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }

    /** Every addView overload ends here; an inflated child arrives with its subtree already built. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        link(child);
    }

    /** Joins every RadioButton in the subtree of view to this group. */
    private void link(View view) {
        if (view instanceof RadioButton) {
            if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
            RadioButton button = (RadioButton) view;
            button.setOnCheckedChangeListener(childListener);
            if (button.isChecked() && button.getId() != checkedId) setChecked(button.getId());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) link(group.getChildAt(i));
        }
    }

    private void setChecked(int id) {
        if (checkedId != View.NO_ID && checkedId != id) {
            View previous = findViewById(checkedId);
            if (previous instanceof RadioButton) {
                updating = true;
                ((RadioButton) previous).setChecked(false);
                updating = false;
            }
        }
        checkedId = id;
        if (listener != null) listener.onCheckedChanged(this, id);
    }
}
