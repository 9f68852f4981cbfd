/*
 * Shows the About screen, filled from the app's about configuration, the account's orders and the
 * device identity, and offers share, log upload and update check buttons. It creates
 * AboutPresenterImpl with an AboutInfoRequest model and asks it to clear a stale APK whenever the
 * view is built. It then acts as the presenter's view for the check result, download progress,
 * installation and errors. A check opens the waiting dialog 101 through the host BaseActivity, and
 * the presenter's outcome closes it or replaces it with the no-update dialog 102.
 */
package com.dratatix.ztv.modules.about.views;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.PlaybackBean;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.BaseFragment;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.common.dialog.ProgressDialog;
import com.dratatix.ztv.common.widget.EmptyLoadingView;
import com.dratatix.ztv.modules.about.model.AboutInfoRequest;
import com.dratatix.ztv.modules.about.presenter.AboutPresenterImpl;
import com.dratatix.ztv.modules.player.activity.ChannelPlayer;
import com.dratatix.ztv.utils.FormatUtils;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

public class AboutFragment extends BaseFragment<AboutPresenterImpl> {
    private AboutView listener;
    private EmptyLoadingView waitDialog;

    private Unbinder unbinder;
    @BindView(R.id.pageTitle)
    TextView title;
    @BindView(R.id.about_logo)
    ImageView aboutLogo;
    @BindView(R.id.about_product)
    TextView aboutProduct;
    @BindView(R.id.version_textview)
    TextView versionTextview;
    @BindView(R.id.mac_textview)
    TextView macTextview;
    @BindView(R.id.about_url)
    TextView aboutUrl;
    @BindView(R.id.about_contact)
    TextView aboutContact;
    @BindView(R.id.about_description)
    TextView aboutDescription;
    @BindView(R.id.submit)
    Button submit;
    @BindView(R.id.check_update)
    Button checkUpdate;
    @BindView(R.id.share_button)
    Button shareButton;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Created afresh for each confirmed download by showUpdateProgress; the other progress methods
     * do nothing while it is null or not showing.
     */
    private ProgressDialog progressDialog;
    /**
     * Parsed from the spread URL of the about config and sent as the stream of both share intents.
     */
    private Uri shareUri;

    public static AboutFragment newInstance() {
        AboutFragment fragment = new AboutFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * The model must be set here, because startUpdateCheck calls load on it.
     */
    @Override
    protected void initPresenter() {
        presenter = new AboutPresenterImpl(this);
        presenter.setModel(new AboutInfoRequest());
    }

    @Override
    protected void createView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.about, container, false);
        // Binding fills the annotated fields, and the unbind in onDestroyView clears them again.
        unbinder = ButterKnife.bind(this, rootView);

        title.setText(getString(R.string.about));
        ServiceProviderBean config = AppMain.getInstance().getAboutConfig();
        shareUri = Uri.parse(config.getSpreadUrl());
        aboutProduct.setText(config.getProductName());

        aboutUrl.setText(config.getUrl());
        aboutContact.setText(config.getContact());

        aboutDescription.setMovementMethod(ScrollingMovementMethod.getInstance());
        aboutDescription.setText(buildOrderInfo());
        // The logo is cached on disk but not in memory, scaled to fit the view exactly, decoded as
        // RGB_565 and faded in over 100 ms.
        DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).displayer
                        (new FadeInBitmapDisplayer(100)).build();
        ImageLoader.getInstance().displayImage(config.getLogo(), aboutLogo, options);
        versionTextview.setText(DorraRixCore.getVersionName());
        String mac = DorraRixCore.getDeviceId();
        // Shows the first ten characters of the device id in upper case; an empty id leaves the
        // text as the layout set it.
        if (!TextUtils.isEmpty(mac)) {
            macTextview.setText(mac.substring(0, 10).toUpperCase());
        }

        aboutLogo.setFocusableInTouchMode(false);

        // Runs on every view creation, so any earlier update.apk is deleted before a new check can
        // start.
        presenter.clearDownloadedApk();


    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
        if (waitDialog != null) {
            waitDialog.setStateAnimated(false, false);
        }

        if(presenter != null){
            presenter.cancelDownload();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The unbinder throws if it is called a second time.
        unbinder.unbind();
    }

    public void showUpdateProgress(JSONObject json) {
        progressDialog = new ProgressDialog(getActivity(), R.style.MyDialog);
        progressDialog.setTitle(FormatUtils.formatStringRes(getActivity(), R.string.version));
        progressDialog.setMaxProgress(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(true);
        // Dismissing the dialog, either by the user or through dismissProgress, calls
        // cancelDownload. After a stop or a finished download the presenter has already cleared
        // downloading, so that call then does nothing.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.cancelDownload();
            }
        });
        progressDialog.show();
    }

    public void dismissProgress() {
        // Posted to the UI thread because the presenter calls these methods from download listener
        // callbacks.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void updateProgress(final int progress) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    public void installApk(final File file) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplicationUtil.install(file);
            }
        });
    }

    public void showError(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showMessage(message);
            }
        });
    }

    public void showNoUpdate() {
        // Closes the waiting dialog 101 before showing dialog 102 with the no-new-version text.
        DialogFragmentFactory.dismissDialog((BaseActivity) getActivity(),101);

        Bundle args = new Bundle();
        args.putString("title", getString(R.string.updatebut));
        args.putString("content", getString(R.string.update_no_version));
        ((BaseActivity) getActivity()).showDialogFragment(102, args);
    }

    @OnClick({R.id.about_logo, R.id.submit, R.id.check_update, R.id.share_button})
    public void onClick(View view) {
        // The cast requires the host activity to be a ChannelPlayer; the logo and the share button
        // send the same image share intent.
        ChannelPlayer activity = (ChannelPlayer) getActivity();
        switch (view.getId()) {
            case R.id.about_logo: {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, FormatUtils.formatStringRes(getActivity(), R.string.share_title));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            case R.id.submit:
                activity.showToast(getString(R.string.about_send_log_down));

                //上报日志
                Intent service = new Intent(activity, CoreService.class);
                service.setPackage(activity.getPackageName());
                service.putExtra("intent_method", 1799);
                activity.startService(service);
                break;
            case R.id.check_update: {
                Bundle args = new Bundle();
                args.putString("title", getString(R.string.wait));
                args.putString("content", getString(R.string.update_check));
                // The waiting dialog cannot be cancelled and stays open until checkVersion or
                // showNoUpdate dismisses id 101.
                args.putBoolean("cancel", false);
                activity.showDialogFragment(101, args);

                presenter.startUpdateCheck();
                break;
            }
            case R.id.share_button: {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM, shareUri);
                    intent.setType("image/*");
                    intent.putExtra(Intent.EXTRA_SUBJECT, FormatUtils.formatStringRes(getActivity(), R.string.share_title));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Concatenates one orderInfo string per entry in the account's order map, in HashMap order,
     * formatted from the entry's icon and count. Two orders give two formatted strings back to
     * back. An empty map or a missing about config gives the free_try text instead.
     */
    private String buildOrderInfo() {
        String info = "";
        if (AppMain.getInstance().getAboutConfig() != null) {
            HashMap<String, PlaybackBean> os = AppMain.getInstance().getAccount().getOrderMap();

            if (os.size() > 0) {
                for (PlaybackBean o : os.values()) {
                    info += getString(R.string.orderInfo, o.getIcon(), o.getCount());
                }
            } else {
                info = getString(R.string.free_try);
            }
        } else {
            info = getString(R.string.free_try);
        }

        return info;
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    public interface AboutView {
    }

    @Override
    protected void initViews() {
    }

    @Override
    public void loadData() {
        // Gives the log upload button the initial focus once the view is bound.
        if (submit != null) {
            submit.requestFocus();
        }
    }
}
