/*
 * Shows a page with a QR code for a URL, a title, a description and an optional extra URL line.
 * newInstance stores the four strings as arguments and onCreate reads them back. createView binds
 * the views, fills the text, and asks the presenter to build the QR for url; the bitmap comes back
 * through setQrBitmap. Clicking the image opens WebViewActivity with the same url, and onDetach
 * recycles the bitmap.
 */
package com.dratatix.ztv.modules.others.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.modules.others.model.QrModelImpl;
import com.dratatix.ztv.modules.others.presenter.QrCodePresenter;
import com.dratatix.ztv.modules.web.activity.WebViewActivity;

public class QrCodeFragment extends BaseFragment<QrCodePresenter> {


    private String url, title, description, extraUrl;
    @BindView(R.id.qrPayImage)
    ImageView qrPayImage;
    @BindView(R.id.pageTitle)
    TextView pageTitle;
    @BindView(R.id.qrPayText)
    TextView qrPayText;
    @BindView(R.id.qrPayUrl)
    TextView qrPayUrl;
    private Bitmap qrBitmap;

    private Unbinder viewUnbinder;
    Unbinder unbinder;

    /**
     * Passes a null extraUrl, so createView hides the qrPayUrl line.
     */
    public static QrCodeFragment newInstance(String title, String url, String description) {
        return newInstance(title, url, description, null);
    }

    public static QrCodeFragment newInstance(String title, String url, String description, String extraUrl) {

        Bundle args = new Bundle();
        QrCodeFragment fragment = new QrCodeFragment();
        args.putString("url", url);
        args.putString("title", title);
        args.putString("description", description);
        args.putString("extra_url", extraUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            url = getArguments().getString("url");
            description = getArguments().getString("description");
            title = getArguments().getString("title");
            extraUrl = getArguments().getString("extra_url");
            // A null or empty description becomes "", so qrPayText never receives null.
            if (TextUtils.isEmpty(description)) {
                description = "";
            }
        }
    }

    @Override
    public void loadData() {
        // Focuses the QR image so it is the view a confirm key press acts on.
        if (qrPayImage != null) {
            qrPayImage.requestFocus();
        }
    }

    @Override
    protected void initPresenter() {
        presenter = new QrCodePresenter(this);
        presenter.setModel(new QrModelImpl());
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discuss, container, false);
        // This binding is released together with the one made in onCreateView; onDestroyView
        // unbinds both, so both must be set before the view is destroyed.
        viewUnbinder = ButterKnife.bind(this,rootView);
        pageTitle.setText(title);
        qrPayText.setText(description);
        if (TextUtils.isEmpty(extraUrl)) {
            qrPayUrl.setVisibility(View.GONE);
        } else {
            qrPayUrl.setText(extraUrl);
            qrPayUrl.setVisibility(View.VISIBLE);
        }
        // The QR is requested only if initPresenter has already created the presenter.
        if (presenter != null) {
            presenter.showQrCode(url);
        }
    }

    @Override
    protected void initViews() {
    }


    /**
     * Needs qrPayImage to be bound; the bitmap is kept so onDetach can recycle it.
     */
    public void setQrBitmap(Bitmap qrBitmap) {
        this.qrBitmap = qrBitmap;
        this.qrPayImage.setImageBitmap(this.qrBitmap);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The image is cleared before recycle so the ImageView is not left holding a recycled
        // bitmap; the isRecycled check makes a repeated detach skip this.
        if (qrBitmap != null && !qrBitmap.isRecycled()) {
            if (qrPayImage != null) {
                qrPayImage.setImageBitmap(null);
            }
            qrBitmap.recycle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        viewUnbinder.unbind();
        unbinder.unbind();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @OnClick({R.id.qrPayImage})
    public void onClick(View v) {
        // The only id registered in @OnClick is qrPayImage, so this check always passes for bound
        // clicks.
        if (v.getId() == R.id.qrPayImage) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("url", url);
            startActivity(intent);
        }
    }
}
