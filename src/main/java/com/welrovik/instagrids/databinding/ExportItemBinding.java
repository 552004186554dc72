/*
 * Binds one SegmentModel onto an export list item made of a FrameLayout root, a WatermarkImageView
 * and a TextView. setSegment stores the model, marks a dirty bit and requests a rebind.
 * executeBindings later snapshots and clears the dirty bits under the object lock, loads the
 * segment image, shows the segment's text position and picks the label background by whether the
 * segment is exported. Instances come from the static inflate and bind factories, which reject a
 * root view whose layout tag does not match.
 */
package com.welrovik.instagrids.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.Converters;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.welrovik.instagrids.R;
import com.welrovik.instagrids.adapters.SegmentsAdapter;
import com.welrovik.instagrids.models.SegmentModel;
import com.welrovik.instagrids.views.WatermarkImageView;

public class ExportItemBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = null;
    /**
     * Bit 1 means the segment changed and bit 2 means a full rebind was requested. The initial -1
     * marks everything dirty until the constructor's invalidateAll sets it to 2.
     */
    private long mDirtyFlags = -1L;
    @NonNull
    private final FrameLayout mboundView0;
    @NonNull
    private final WatermarkImageView mboundView1;
    @NonNull
    private final TextView mboundView2;
    @Nullable
    private SegmentModel mSegment;

    public ExportItemBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        // mapBindings fills indexes 0 to 2 with the three tagged views of the layout. Their tags
        // are cleared afterwards.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.mboundView0 = (FrameLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.mboundView1 = (WatermarkImageView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        setRootTag(root);
        // Setting bit 2 here makes the first executeBindings run a full bind even if no segment is
        // ever set. With a null segment it loads a null image, clears the text and uses the accent
        // background.
        invalidateAll();
    }

    public void invalidateAll() {
        synchronized(this) {
            // Plain assignment, not OR, so a pending bit 1 is replaced. The mask 3 in
            // executeBindings still covers the case because it tests both bits.
            this.mDirtyFlags = 2L;
        }

        this.requestRebind();
    }

    public boolean hasPendingBindings() {
        synchronized(this) {
            return this.mDirtyFlags != 0L;
        }
    }

    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // Variable id 1 is routed to setSegment. Any other id returns false and leaves the binding
        // unchanged.
        if (1 == variableId) {
            this.setSegment((SegmentModel) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setSegment(@Nullable SegmentModel segment) {
        // Only the flag update is synchronized; the field itself is written outside the lock.
        this.mSegment = segment;
        synchronized(this) {
            this.mDirtyFlags |= 1L;
        }

        this.notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Nullable
    public SegmentModel getSegment() {
        return this.mSegment;
    }

    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so field changes never trigger a rebind here.
        return false;
    }

    protected void executeBindings() {
        long dirtyFlags;
        synchronized(this) {
            // The flags are copied and cleared under the lock. A setSegment that arrives during
            // binding therefore sets a fresh bit and causes another pass instead of being lost.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }

        int textColor = 0;
        String segmentGetTextPosition = null;
        SegmentModel segment = this.mSegment;
        boolean segmentExported = false;
        // Mask 3 tests both bit 1 (setSegment) and bit 2 (invalidateAll). For example, right after
        // construction the flags are 2, and 2 & 3 = 2 is not 0, so the bind runs.
        if ((dirtyFlags & 3L) != 0L) {
            if (segment != null) {
                segmentExported = segment.getExported();
                segmentGetTextPosition = segment.getTextPosition();
            }

            if ((dirtyFlags & 3L) != 0L) {
                // Bits 8 and 4 only record which colour branch was taken, in the local copy.
                // Nothing reads them afterwards.
                if (segmentExported) {
                    dirtyFlags |= 8L;
                } else {
                    dirtyFlags |= 4L;
                }
            }

            // For example, exported = true gives the platform transparent colour, while false,
            // including a null segment, gives R.color.transparentColorAccent.
            if (segmentExported) {
                textColor = this.getColorFromResource(this.mboundView2, android.R.color.transparent);
            } else {
                textColor = this.getColorFromResource(this.mboundView2, R.color.transparentColorAccent);
            }
        }

        // The image, background and text are all rebound together on any dirty bit. A null segment
        // gets a null image, null text and the accent background.
        if ((dirtyFlags & 3L) != 0L) {
            SegmentsAdapter.loadImage(this.mboundView1, segment);
            ViewBindingAdapter.setBackground(this.mboundView2, Converters.convertColorToDrawable(textColor));
            TextViewBindingAdapter.setText(this.mboundView2, segmentGetTextPosition);
        }

    }

    @NonNull
    public static ExportItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ExportItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // Inflates through DataBindingUtil, which creates the binding for the export_item layout.
        return (ExportItemBinding)DataBindingUtil.inflate(inflater, R.layout.export_item, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ExportItemBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ExportItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent and then goes through bind, so the root tag check below still
        // applies.
        return bind(inflater.inflate(R.layout.export_item, null, false), bindingComponent);
    }

    @NonNull
    public static ExportItemBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ExportItemBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Data binding writes "layout/export_item_0" on the layout root. Any other tag, including
        // null, throws a RuntimeException that names the actual tag.
        if (!"layout/export_item_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        } else {
            return new ExportItemBinding(bindingComponent, view);
        }
    }
}
