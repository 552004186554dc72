package com.welrovik.instagrids.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * The layout-to-binding map the data binding compiler would generate: picks the binding class by
 * the layout tag of a binding layout's root.
 */
public class DataBinderMapper {

    public static ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View root) {
        if ("layout/export_item_0".equals(root.getTag())) {
            return ExportItemBinding.bind(root, bindingComponent);
        }
        return null;
    }
}
