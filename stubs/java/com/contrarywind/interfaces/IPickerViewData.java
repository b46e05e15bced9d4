// Stand-in for Android-PickerView 4.1.9 (com.contrarywind): an item that gives the text a wheel shows.
package com.contrarywind.interfaces;

public interface IPickerViewData {
    String getPickerViewText();
}
