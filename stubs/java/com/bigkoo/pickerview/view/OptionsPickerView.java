// Stand-in for Android-PickerView 4.1.9 (com.bigkoo.pickerview): one or two linked option wheels.
package com.bigkoo.pickerview.view;

import android.widget.NumberPicker;

import com.bigkoo.pickerview.configure.PickerOptions;

import java.util.List;

/**
 * Offers at most two linked wheels; the library has three.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker wheel1;
    private NumberPicker wheel2;
    private List<? extends List<? extends T>> options2Items;

    public OptionsPickerView(PickerOptions options) {
        super(options, "optionspicker");
        wheel1 = addWheel(options.cyclic1);
        wheel1.setOnValueChangedListener((picker, oldVal, newVal) -> {
            if (wheel2 != null) fill(wheel2, newVal < options2Items.size() ? options2Items.get(newVal) : null);
        });
    }

    // Wildcards let Kotlin callers pass typed lists (e.g. MutableList<ChargeData>) to an OptionsPickerView<Any>.
    public void setPicker(List<? extends T> optionsItems) {
        setPicker(optionsItems, null);
    }

    public void setPicker(List<? extends T> options1Items, List<? extends List<? extends T>> options2Items) {
        this.options2Items = options2Items;
        fill(wheel1, options1Items);
        wheel1.setValue(0);
        if (options2Items == null) {
            if (wheel2 != null) wheelsRow.removeView(wheel2);
            wheel2 = null;
        } else {
            if (wheel2 == null) wheel2 = addWheel(mPickerOptions.cyclic2);
            fill(wheel2, options2Items.isEmpty() ? null : options2Items.get(0));
            wheel2.setValue(0);
        }
    }

    /** Hands the current wheel positions to the select listener. */
    public void returnData() {
        if (mPickerOptions.optionsSelectListener != null) {
            // The third index is always 0 and the view null, where the library passes its third
            // wheel's position and the clicked view.
            mPickerOptions.optionsSelectListener.onOptionsSelect(
                    wheel1.getValue(), wheel2 == null ? 0 : wheel2.getValue(), 0, null);
        }
    }
}
