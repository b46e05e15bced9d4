// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): a bottom sheet over the activity holding the app's custom layout and the wheels.
package com.bigkoo.pickerview.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * Shows the picker as an overlay added to the activity's content view, with Android NumberPicker
 * wheels in place of the library's WheelView; dismiss removes it at once, without the library's
 * exit animation.
 */
public class BasePickerView {
    protected final PickerOptions mPickerOptions;
    protected final Context context;
    private final FrameLayout rootView;
    /** The row the wheels go in: the custom layout's "optionspicker"/"timepicker" group if it has one. */
    protected final LinearLayout wheelsRow;

    protected BasePickerView(PickerOptions options, String wheelsId) {
        mPickerOptions = options;
        context = options.context;
        rootView = new FrameLayout(context) {
            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) dismiss();
                    return true;
                }
                return super.dispatchKeyEvent(event);
            }
        };
        rootView.setBackgroundColor(0x60000000);
        rootView.setFocusableInTouchMode(true);
        final LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.setClickable(true);
        rootView.addView(content, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        rootView.setOnTouchListener((v, e) -> {
            if (e.getAction() == MotionEvent.ACTION_UP && mPickerOptions.cancelable && e.getY() < content.getTop()) dismiss();
            return true;
        });
        if (options.layoutRes != 0) {
            LayoutInflater.from(context).inflate(options.layoutRes, content);
            if (options.customListener != null) options.customListener.customLayout(content);
        }
        int id = context.getResources().getIdentifier(wheelsId, "id", context.getPackageName());
        View group = id == 0 ? null : content.findViewById(id);
        if (group instanceof LinearLayout) {
            wheelsRow = (LinearLayout) group;
            // Whatever the custom layout holds in this group is dropped for NumberPicker wheels,
            // where the library binds its own wheel views inside it.
            wheelsRow.removeAllViews();
        } else {
            wheelsRow = new LinearLayout(context);
            content.addView(wheelsRow, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        wheelsRow.setOrientation(LinearLayout.HORIZONTAL);
    }

    protected NumberPicker addWheel(boolean cyclic) {
        NumberPicker wheel = new NumberPicker(context);
        wheel.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        wheel.setWrapSelectorWheel(cyclic);
        wheelsRow.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        return wheel;
    }

    /** Shows the texts of items on the wheel, keeping its position where it still fits. */
    protected static void fill(NumberPicker wheel, List<?> items) {
        int n = items == null ? 0 : items.size();
        // An empty or null list still gives one blank row here, so the wheel reads position 0.
        String[] labels = new String[Math.max(n, 1)];
        labels[0] = "";
        for (int i = 0; i < n; i++) {
            Object item = items.get(i);
            labels[i] = item instanceof com.contrarywind.interfaces.IPickerViewData
                    ? ((com.contrarywind.interfaces.IPickerViewData) item).getPickerViewText() : String.valueOf(item);
        }
        wheel.setDisplayedValues(null);
        wheel.setMinValue(0);
        wheel.setMaxValue(labels.length - 1);
        wheel.setDisplayedValues(labels);
    }

    public void show() {
        if (isShowing()) return;
        Activity activity = findActivity(context);
        if (activity == null) return;
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(rootView);
        rootView.requestFocus();
    }

    public void dismiss() {
        if (rootView.getParent() instanceof ViewGroup) ((ViewGroup) rootView.getParent()).removeView(rootView);
    }

    public boolean isShowing() {
        return rootView.getParent() != null;
    }

    private static Activity findActivity(Context c) {
        while (c instanceof ContextWrapper) {
            if (c instanceof Activity) return (Activity) c;
            c = ((ContextWrapper) c).getBaseContext();
        }
        return null;
    }
}
