/*
 * A TextView that carries two extra drawable states, highlight and current-selected, which
 * selectors can match through the state_highlight and state_currentselected attributes. Both flags
 * can be set from XML or through the setters. Each change invalidates the view and refreshes its
 * drawable state, which rebuilds the state array in onCreateDrawableState. The flags survive state
 * saving and restoring through a SavedState parcel that wraps the TextView's own state.
 */
package com.dratatix.ztv.utils.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dratatix.ztv.R;

/**
 * @Script MRCustomStateTextView
 * @Description  自定义TextView控件，用于设置自定义状态
 */
@SuppressLint("AppCompatCustomView")
public class MRCustomStateTextView extends TextView {
    /**
     * Single-entry arrays that onCreateDrawableState merges into the view's state array.
     */
    private static final int[] highlightStateSet = { R.attr.state_highlight };
    private static final int[] currentSelectedStateSet = { R.attr.state_currentselected };

    // 当前是否为highlight状态
    private boolean highlight = false;
    // 当前是否为选中状态
    private boolean currentSelected = false;

    public MRCustomStateTextView(Context context) {
        this(context, null);
    }

    public MRCustomStateTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MRCustomStateTextView(Context context, AttributeSet attrs, int defstyle) {
        super(context, attrs, defstyle);

        // Only attributes that are present are applied, so an absent attribute keeps the false
        // default without an extra refresh.
        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MRCustomStateTextView);
            if (ta != null) {
                if (ta.hasValue(R.styleable.MRCustomStateTextView_state_highlight)) {
                    setHighlight(ta.getBoolean(R.styleable.MRCustomStateTextView_state_highlight, false));
                }
                if (ta.hasValue(R.styleable.MRCustomStateTextView_state_currentselected)) {
                    setCurrentSelected(ta.getBoolean(R.styleable.MRCustomStateTextView_state_currentselected, false));
                }
                ta.recycle();
            }
        }
    }

    /**
     *
     * @Description 设置是否highlighted
     * @param highlighted true，false.
     *
     */
    public final void setHighlight(boolean highlighted) {
        // Nothing happens when the value is unchanged. Otherwise refreshDrawableState rebuilds the
        // state array, so selectors pick up the new flag.
        if (this.highlight != highlighted) {
            this.highlight = highlighted;
            this.invalidate();
            this.refreshDrawableState();
        }
    }

    /**
     *
     * @Description 设置当前是否为选中状态
     * @param currentSelected true，false.
     *
     */
    public final void setCurrentSelected(boolean currentSelected) {
        if (this.currentSelected != currentSelected) {
            this.currentSelected = currentSelected;
            this.invalidate();
            this.refreshDrawableState();
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // The TextView's own state is wrapped so that it is restored alongside the two flags.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.highlight = highlight;
        ss.currentSelected = currentSelected;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by this class's onSaveInstanceState.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        setHighlight(ss.highlight);
        setCurrentSelected(ss.currentSelected);
        requestLayout();
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Two extra slots are requested, one for each custom state that may be merged. With fewer
        // slots, mergeDrawableStates would run past the end of the array.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 2);
        // Highlight counts only while the view is also selected, whereas currentSelected does not
        // depend on selection. For example, highlight true with selected false adds nothing.
        if (highlight && isSelected()) {
            mergeDrawableStates(drawableState, highlightStateSet);
        }
        if (currentSelected) {
            mergeDrawableStates(drawableState, currentSelectedStateSet);
        }
        return drawableState;
    }

    static class SavedState extends View.BaseSavedState {
        private boolean highlight = false;
        private boolean currentSelected = false;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the same order writeToParcel writes them: highlight first, then
         * currentSelected.
         */
        public SavedState(Parcel source) {
            super(source);
            highlight = (Boolean) source.readValue(null);
            currentSelected = (Boolean) source.readValue(null);
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeValue(highlight);
            dest.writeValue(currentSelected);
        }

        @Override
        public String toString() {
            return "MRCustomStateTextView.SavedState{"
                    + Integer.toHexString(System.identityHashCode(this)) + " highLight="
                    + highlight + " currentSelected=" + currentSelected;
        }

        /**
         * The framework uses this Creator to rebuild SavedState from a parcel. createFromParcel
         * and newArray delegate to newInstance and newArrayOf.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public MRCustomStateTextView.SavedState newInstance(Parcel in) {
                return new MRCustomStateTextView.SavedState(in);
            }

            public MRCustomStateTextView.SavedState[] newArrayOf(int size) {
                return new MRCustomStateTextView.SavedState[size];
            }

            public final SavedState createFromParcel(Parcel source) {
                return this.newInstance(source);
            }

            public final SavedState[] newArray(int size) {
                return this.newArrayOf(size);
            }
        };
    }
}
