// Stand-in for the data binding runtime (com.android.databinding:library): makes bindings for
// binding layouts, through the project's layout-to-binding map (DataBinderMapper).
package android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrovik.instagrids.databinding.DataBinderMapper;

public class DataBindingUtil {

    private static DataBindingComponent defaultComponent;

    public static DataBindingComponent getDefaultComponent() {
        return defaultComponent;
    }

    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId, ViewGroup parent,
                                                        boolean attachToParent, DataBindingComponent bindingComponent) {
        View view = inflater.inflate(layoutId, parent, attachToParent);
        View root = attachToParent ? parent.getChildAt(parent.getChildCount() - 1) : view;
        return (T) DataBinderMapper.getDataBinder(bindingComponent, root);
    }

    /**
     * The binding already made for root, or a new one for its layout.
     */
    @SuppressWarnings("unchecked")
    public static <T extends ViewDataBinding> T bind(View root) {
        if (root.getTag() instanceof ViewDataBinding) {
            return (T) root.getTag();
        }
        return (T) DataBinderMapper.getDataBinder(defaultComponent, root);
    }
}
