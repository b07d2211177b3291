package com.renvevan.stock.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

/**
 * A LinearLayout acting as a radio group whose compound buttons may sit at any depth inside a
 * direct child. At most one button is checked; checkedId is -1 when none is.
 */
public class CRadioGroup extends LinearLayout {
    // holds the checked id; the selection is empty by default
    private int checkedId = -1;
    // tracks children radio buttons checked state
    private CompoundButton.OnCheckedChangeListener changeListener;
    // when true, changeListener discards events
    private boolean suppressCheckCallback = false;
    // notified when the checked id changes
    private RadioGroupCheckedListener checkedListener;
    /**
     * Registered through super, so the overridden setOnHierarchyChangeListener only stores the
     * caller's listener, which is invoked after this group's own bookkeeping.
     */
    private PassThroughHierarchyChangeListener passThroughTracker;

    public CRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        checkedId = -1;

        // set up a listener to detect when the user clicks a radio button
        changeListener = new CheckedStateTracker();
        // another listener to track the child views
        passThroughTracker = new PassThroughHierarchyChangeListener();
        super.setOnHierarchyChangeListener(passThroughTracker);
    }

    /**
     * Ids that are not found in the subtree, or that do not belong to a compound button, are
     * ignored.
     */
    private void setButtonChecked(int id, boolean checked) {
        View view = findViewById(id);
        if (view == null || !(view instanceof CompoundButton)) {
            return;
        }

        CompoundButton button = (CompoundButton) view;

        button.setChecked(checked);
    }

    /**
     * Search top-down for the first compound button
     *
     * @param parent A ViewGroup to search
     * @return The first compound button found, or null if there is none
     */
    private static CompoundButton findCompoundButton(View parent) {
        // Depth-first and ignores checked state. Only the first button inside each added child is
        // tracked; other buttons in the same child get no listener.
        CompoundButton child = null;

        if (parent instanceof CompoundButton) {
            child = (CompoundButton) parent;
            return child;
        } else if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            int childCount = group.getChildCount();
            for (int i = 0; i < childCount; i++) {
                child = findCompoundButton(group.getChildAt(i));
                if (child != null) {
                    break;
                }
            }
        }

        return child;
    }

    /**
     * Notifies on every call, even when the id is unchanged, as onFinishInflate does.
     */
    private void setCheckedId(int id) {
        checkedId = id;
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(this, checkedId);
        }
    }

    @Override
    public RadioLayoutParams generateLayoutParams(AttributeSet attrs) {
        return new RadioLayoutParams(getContext(), attrs);
    }

    @Override
    public void addView(View child, int index,
                        android.view.ViewGroup.LayoutParams params) {
        // A child added already checked takes over the selection: the previous button is unchecked
        // with callbacks suppressed, then the new id is recorded. This runs before super.addView,
        // which attaches the change listener.
        CompoundButton button = findCompoundButton(child);
        if (button != null && button.isChecked()) {
            suppressCheckCallback = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressCheckCallback = false;

            setCheckedId(button.getId());
        }

        super.addView(child, index, params);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof RadioLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new RadioLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * <p>
     * Returns the identifier of the selected radio button in this group. Upon
     * empty selection, the returned value is -1.
     * </p>
     *
     * @return the unique id of the selected radio button in this group
     */
    public int getCheckedRadioButtonId() {
        return checkedId;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // checks the appropriate radio button as requested in the XML file
        if (checkedId != -1) {
            suppressCheckCallback = true;
            setButtonChecked(checkedId, true);
            suppressCheckCallback = false;

            setCheckedId(checkedId);
        }
    }

    /**
     * <p>
     * Sets a listener called when a radio button is selected.
     * </p>
     *
     * @param listener the callback called on checked state changes
     */
    public void setOnCheckedChangeListener(RadioGroupCheckedListener listener) {
        this.checkedListener = listener;
    }

    @Override
    public void setOnHierarchyChangeListener(OnHierarchyChangeListener listener) {
        // the user listener is delegated to our pass-through listener
        passThroughTracker.passThroughListener = listener;
    }

    /**
     * <p>
     * This set of layout parameters defaults the width and the height of the
     * children to {@link #WRAP_CONTENT} when they are not specified in the XML
     * file.
     * </p>
     *
     */
    public static class RadioLayoutParams extends LinearLayout.LayoutParams {
        public RadioLayoutParams(int w, int h) {
            super(w, h);
        }

        public RadioLayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void setBaseAttributes(TypedArray a, int widthAttr,
                                         int heightAttr) {
            // A missing width or height falls back to WRAP_CONTENT instead of failing inflation.
            if (a.hasValue(widthAttr)) {
                width = a.getLayoutDimension(widthAttr, "layout_width");
            } else {
                width = WRAP_CONTENT;
            }

            if (a.hasValue(heightAttr)) {
                height = a.getLayoutDimension(heightAttr, "layout_height");
            } else {
                height = WRAP_CONTENT;
            }
        }
    }

    /**
     * <p>
     * This interface defines the method called by {@link CRadioGroup} when
     * the checked radio button has changed.
     * </p>
     *
     */
    public interface RadioGroupCheckedListener {
        /**
         * <p>
         * Called when the checked radio button has changed.
         * </p>
         *
         * @param group     the group in which the checked radio button has changed
         * @param checkedId the unique identifier of the newly checked radio button
         */
        public void onCheckedChanged(CRadioGroup group, int checkedId);
    }

    private class CheckedStateTracker implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // prevents from infinite recursion
            if (suppressCheckCallback) {
                return;
            }

            // Unchecks the previous button while callbacks are suppressed, so that change does not
            // re-enter this method.
            suppressCheckCallback = true;
            if (checkedId != -1) {
                setButtonChecked(checkedId, false);
            }
            suppressCheckCallback = false;

            // Whichever button fired becomes checkedId, even if it was already the checked one.
            int id = buttonView.getId();
            setCheckedId(id);
        }
    }

    class PassThroughHierarchyChangeListener implements
            ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener passThroughListener;

        @Override
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onChildViewAdded(View parent, View child) {

            // checks whether the new child is a radio button
            // and, if present, updates the radio group
            if (parent == CRadioGroup.this) {
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    // generates an id if it's missing
                    if (button.getId() == View.NO_ID
                            && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        button.setId(View.generateViewId());
                    }
                    // Replaces any checked-change listener set directly on the button.
                    button.setOnCheckedChangeListener(changeListener);
                }
            }

            if (passThroughListener != null) {
                passThroughListener.onChildViewAdded(parent, child);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

            // checks whether the removed child is a radio button
            // and, if present, clears its checked-change listener
            if (parent == CRadioGroup.this) {
                CompoundButton button = findCompoundButton(child);
                if (button != null) {
                    button.setOnCheckedChangeListener(null);
                }
            }

            if (passThroughListener != null) {
                passThroughListener.onChildViewRemoved(parent, child);
            }
        }
    }
}
