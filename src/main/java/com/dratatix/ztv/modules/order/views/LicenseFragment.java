/*
 * Shows the license entry screen: a card ID field with a submit button and, when the account
 * allows QR payment, a QR image. createView inflates the layout, binds its views with ButterKnife,
 * adds a loader and runs setupView. Submit passes a non-empty card ID to the LicensePresenter,
 * which reports back through getLoader, getCardID and setQrBitmap. Tapping the QR image opens the
 * payment URL in WebViewActivity. onDetach recycles the QR bitmap and onDestroyView releases the
 * bindings.
 */
package com.dratatix.ztv.modules.order.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrarix.sdk.ServerUrls;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.EmptyLoadingView;
import com.dratatix.ztv.modules.order.model.OrderModelImpl;
import com.dratatix.ztv.modules.order.presenter.LicensePresenter;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;

public class LicenseFragment extends BaseFragment<LicensePresenter> {

    private LicenseListener listener;
    private Unbinder unbinder;
    @BindView(R.id.pageTitle)
    TextView title;
    @BindView(R.id.cardID)
    EditText cardID;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.textView)
    TextView textView;
    @BindView(R.id.qrPayText)
    TextView qrPayText;
    @BindView(R.id.qrPayImage)
    ImageView qrPayImage;
    private EmptyLoadingView loader;
    /**
     * Kept so onDetach can recycle it; it is set only through setQrBitmap.
     */
    private Bitmap qrBitmap;

    public static LicenseFragment newInstance() {
        LicenseFragment fragment = new LicenseFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public interface LicenseListener {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initPresenter() {
        presenter = new LicensePresenter(this);
        // onSuccess calls model.requestLicense, so the presenter relies on the model set here.
        presenter.setModel(new OrderModelImpl());
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.license, container, false);
        // Binding must come before title.setText and setupView, which use the bound fields; the
        // returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, rootView);
        title.setText(getString(R.string.card_menu_title));
        loader = addCenteredView(getContext(), (RelativeLayout) rootView.findViewById(R.id.loader_content));
        setupView();
    }

    public EmptyLoadingView getLoader() {
        return loader;
    }

    public EditText getCardID() {
        return cardID;
    }

    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
        qrPayImage.setImageBitmap(this.qrBitmap);
    }

    private void setupView() {
        loader.setStateImmediate(true, false);
        // ADJUST_PAN pans the window rather than resizing it when the soft keyboard opens.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // When QR payment is off, both QR views are hidden and no bitmap is built. When it is on,
        // the QR encodes the same account payment URL that onClick opens.
        if (AppMain.getInstance().getAccount().isQrPayEnabled()) {
            if (presenter != null)
                presenter.loadQrCode(ServerUrls.getWebPaymentQrUrl(AppMain.getInstance().getAccount().getAccountId()));
        } else {
            qrPayImage.setVisibility(View.GONE);
            qrPayText.setVisibility(View.GONE);
        }
        cardID.setFocusable(true);
        cardID.setFocusableInTouchMode(true);
        // A raw phone input type brings up a phone-style keypad for the card ID.
        cardID.setRawInputType(InputType.TYPE_CLASS_PHONE);
        cardID.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus drives the soft keyboard: gaining focus shows it and losing focus hides
                // it, and loadData triggers this by requesting focus.
                if (hasFocus) {
                    LicenseFragment.this.showKeyboard();
                } else {
                    LicenseFragment.this.hideKeyboard();
                }
            }

        });
    }

    public void showKeyboard() {
        if (cardID != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_IMPLICIT makes this an implicit request rather than a forced one.
            imm.showSoftInput(cardID, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public void hideKeyboard() {
        if (cardID != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened with SHOW_FORCED.
            imm.hideSoftInputFromWindow(cardID.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (loader != null) loader.setStateAnimated(false, false);
        // The image is cleared before recycling so the ImageView no longer holds a recycled
        // bitmap, and the isRecycled check makes a second detach harmless.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            if (qrPayImage != null) qrPayImage.setImageBitmap(null);
            qrBitmap.recycle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and click listeners; unbinder is assigned in createView, so this
        // expects createView to have run.
        unbinder.unbind();
    }

    private void submitCardId() {
        String id = cardID.getText().toString();
        // An empty field shows card_pay_err and sends nothing, while any non-empty text, including
        // spaces only, goes to the presenter.
        if (TextUtils.isEmpty(id)) {
            cardID.setError(getString(R.string.card_pay_err));
        } else {
            presenter.onSuccess(id);
        }
    }

    @OnClick({R.id.qrPayImage, R.id.submit})
    public void onClick(View v) {
        // Clicks on both bound views arrive here; any other id falls through to default and does
        // nothing.
        switch (v.getId()) {
            case R.id.qrPayImage:
                Intent intent = new Intent(getActivity(), WebViewActivity.class);
                intent.putExtra("url", ServerUrls.getWebPaymentQrUrl(AppMain.getInstance().getAccount().getAccountId()));
                startActivity(intent);
                break;
            case R.id.submit:
                submitCardId();
                break;
            default:
                break;
        }
    }

    @Override
    public void loadData() {
        // Requesting focus fires the focus listener set in setupView, which opens the keyboard.
        if (cardID != null) cardID.requestFocus();
    }
}
