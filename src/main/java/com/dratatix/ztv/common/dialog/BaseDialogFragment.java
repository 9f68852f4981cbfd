/*
 * Abstract DialogFragment base that inflates a subclass's layout, hands its views to bindViews,
 * and sizes and positions the dialog window. onCreate sets the frameless style and reads layoutId
 * from getLayoutResource. onCreateView first restores saved settings, which may replace layoutId,
 * then inflates. onStart applies the window parameters. The window settings and layoutId survive
 * recreation through saveState and restoreState under matching bundle keys. A dismiss listener is
 * told about both dismiss paths and is cleared when the view is destroyed.
 */
package com.dratatix.ztv.common.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.ScreenUtil;
import com.dorrarix.sdk.utils.SizeUtil;
import com.dratatix.ztv.R;

/**
 * Dialog基类
 */

public abstract class BaseDialogFragment extends DialogFragment {
    /**
     * 窗口参数
     */
    protected float dimAmount = 0.5f;
    /**
     * Width in dp: 0 means screen width minus margin on each side, -1 means WRAP_CONTENT, and any
     * other value is converted to pixels.
     */
    private int width;
    /**
     * Height in dp: 0 means WRAP_CONTENT, and any other value is converted to pixels.
     */
    private int height;
    /**
     * Side margin in dp, used only when width is 0.
     */
    private int margin;
    protected int animStyle = R.style.Widget_Leanback_BaseDialog_Animation;
    //是否允许点击外部取消
    protected boolean cancelOnOutside = true;
    //是否显示在底部
    protected boolean showBottom;

    /**
     * Set in onCreate, but a non-null saved state in onCreateView overwrites it with the saved
     * layout id.
     */
    protected int layoutId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.Widget_Leanback_BaseDialog);

        layoutId = getLayoutResource();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restoring before inflating lets a recreated fragment inflate the layout id it saved.
        restoreState(savedInstanceState);
        View rootView = inflater.inflate(layoutId, container, false);
        ViewHolder viewHolder = ViewHolder.create(rootView);
        bindViews(viewHolder, this);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the window attributes are reapplied each time the fragment
        // becomes visible.
        applyWindowParams();
    }

    private int stateFlag = -1;

    @Override
    public void dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss();
        Logger.debug("dismiss dialog", this);
        // The listener receives getDialog() here, while the onDismiss path passes the dialog it
        // was given.
        if (dismissListener != null)
            dismissListener.onDismiss(getDialog());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.debug("dismiss dialog", this);
        if (dismissListener != null)
            dismissListener.onDismiss(dialog);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing here means no dismiss callback is made once the fragment's view is gone.
        dismissListener = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveState(outState);
    }

    /**
     * When null, neither dismiss path makes a callback.
     */
    private DialogInterface.OnDismissListener dismissListener;

    /**
     * Worked example for width 0: with a 1080 px screen and margin converting to 40 px, lp.width =
     * 1080 - 40 * 2 = 1000.
     */
    protected void applyWindowParams() {
        Window dialogWindow = getDialog().getWindow();
        if (dialogWindow != null) {
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 透明度
            lp.dimAmount = dimAmount;
            // 宽度
            if (width == 0) {
                int screenWidth = ScreenUtil.getScreenWidth();
                lp.width = screenWidth - SizeUtil.toPx(margin) * 2;
            } else if (width == -1) {
                lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                lp.width = SizeUtil.toPx(width);
            }
            // 高度
            if (height == 0) {
                lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            } else {
                lp.height = SizeUtil.toPx(height);
            }
            // At the bottom of the screen when showBottom is set
            if (showBottom) {
                lp.gravity = Gravity.BOTTOM;
            }

            // 设置窗口属性
            dialogWindow.setWindowAnimations(animStyle);
            dialogWindow.setAttributes(lp);
        }

        // 点击外部是否可以关闭
        getDialog().setCanceledOnTouchOutside(cancelOnOutside);
    }

    protected void restoreState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keys must match those in saveState. A key missing from a non-null bundle yields 0 or
            // false rather than the field's initial value; dimAmount would become 0, not 0.5.
            margin = savedInstanceState.getInt("margin");
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
            dimAmount = savedInstanceState.getFloat("dim_amount");
            showBottom = savedInstanceState.getBoolean("show_bottom");
            cancelOnOutside = savedInstanceState.getBoolean("out_cancel");
            animStyle = savedInstanceState.getInt("anim_style");
            layoutId = savedInstanceState.getInt("layout_id");

        }
    }

    /**
     * Called from onSaveInstanceState after the superclass has saved its own state.
     */
    protected void saveState(Bundle outState) {
        outState.putInt("margin", margin);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putFloat("dim_amount", dimAmount);
        outState.putBoolean("show_bottom", showBottom);
        outState.putBoolean("out_cancel", cancelOnOutside);
        outState.putInt("anim_style", animStyle);
        outState.putInt("layout_id", layoutId);

    }

    /**
     * 绑定实例
     */
    public abstract void bindViews(ViewHolder holder, BaseDialogFragment fragment);

    /**
     * 布局资源
     */
    public abstract int getLayoutResource();
}
