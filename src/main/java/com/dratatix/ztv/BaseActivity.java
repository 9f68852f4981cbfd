package com.dratatix.ztv;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.widget.Toast;

import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dratatix.ztv.common.contract.MvpContract;
import com.dratatix.ztv.common.dialog.CommonCallBackDialog;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.modules.others.views.ClearFragment;
import com.dratatix.ztv.modules.others.views.DeviceInfoFragment;

/**
 * Base of every screen. It creates the presenter and forwards the lifecycle to it, shows the
 * DialogFragmentFactory dialogs by id and fragments in containers, and hands the SDK's
 * SERVER_MESSAGE broadcasts to the hooks a screen overrides.
 */
public abstract class BaseActivity<P extends MvpContract.LifecycleView> extends FragmentActivity
        implements MvpContract.ActivityHolder {

    public static final String ACTION_SERVER_MESSAGE = "com.dorrarix.sdk.intent.action.SERVER_MESSAGE";

    protected P presenter;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver serverMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onServerMessage(intent);
        }
    };

    /**
     * Sets presenter; it may leave it null, and nothing is then forwarded.
     */
    protected abstract void createPresenter();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        createPresenter();
        if (presenter != null) {
            presenter.onCreate(savedInstanceState);
        }
        // The senders are this app's own processes.
        IntentFilter filter = new IntentFilter(ACTION_SERVER_MESSAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(serverMessageReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(serverMessageReceiver, filter);
        }
    }

    // Each presenter hook carries the name of the callback that calls it; release is logged as
    // "destroy".
    @Override
    protected void onStart() {
        super.onStart();
        if (presenter != null) {
            presenter.onStart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (presenter != null) {
            presenter.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (presenter != null) {
            presenter.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (presenter != null) {
            presenter.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(serverMessageReceiver);
        handler.removeCallbacksAndMessages(null);
        release();
        super.onDestroy();
    }

    /**
     * Releases the presenter once; later calls do nothing.
     */
    public void release() {
        if (presenter != null) {
            presenter.release();
            presenter = null;
        }
    }

    public P getPresenter() {
        return presenter;
    }

    public BaseActivity getActivity() {
        return this;
    }

    @Override
    public BaseActivity getBaseActivity() {
        return this;
    }

    public void onLoadFinished(boolean isSuccess, String msg) {
    }

    /**
     * Shows dialog id on the main thread; callable from any thread.
     */
    public void sendMessage(final int id, final Bundle data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                showDialogFragment(id, data);
            }
        });
    }

    /**
     * Shown under DialogFragmentFactory.getTag(id), where DialogFragmentFactory.dismissDialog
     * looks for it.
     */
    public void showDialogFragment(int id, Bundle args) {
        DialogFragmentFactory.newInstance(id, args).show(getSupportFragmentManager(), DialogFragmentFactory.getTag(id));
    }

    public void showFragment(int id, Bundle args) {
        showDialogFragment(id, args);
    }

    public void showFragment(int containerId, Fragment fragment, String tag) {
        showFragment(containerId, fragment, tag, true);
    }

    /**
     * With replace false the fragment goes over the one in the container, which is hidden until
     * removeFragment takes the new one away.
     */
    public void showFragment(int containerId, Fragment fragment, String tag, boolean replace) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (replace) {
            transaction.replace(containerId, fragment, tag);
        } else {
            // Added before the one in the container is hidden, so the focus it drops lands in the new one.
            Fragment current = manager.findFragmentById(containerId);
            transaction.add(containerId, fragment, tag);
            if (current != null) {
                transaction.commitAllowingStateLoss();
                transaction = manager.beginTransaction().hide(current);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the fragment under tag and shows again the hidden fragment under showTag, or every
     * hidden fragment when showTag is null.
     */
    public void removeFragment(String tag, String showTag) {
        FragmentManager manager = getSupportFragmentManager();
        Fragment fragment = manager.findFragmentByTag(tag);
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = manager.beginTransaction().remove(fragment);
        for (Fragment hidden : manager.getFragments()) {
            if (hidden.isHidden() && (showTag == null || showTag.equals(hidden.getTag()))) {
                transaction.show(hidden);
            }
        }
        transaction.commitAllowingStateLoss();
    }

    public void showMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    public void showMessage(int resId) {
        showMessage(getString(resId));
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showTips(String tips) {
        Toast.makeText(this, tips, Toast.LENGTH_LONG).show();
    }

    /**
     * message_type 5: text sent from the local server's web page; 8 and 9: its "clear" and
     * "device_info" calls, which open the cleaner and the device info page; 10: a video uploaded to
     * it, as a file:// URI; 11/12/13: a reservation to play, to play and record, or a recording started (the
     * action numbers the launch path gives as bootType: 0, 2, and 1 for recording).
     * Without a type, DownloadService's is_download (an update apk downloaded and verified, offered
     * as About offers one), network_disconnect and use_mobile.
     */
    protected void onServerMessage(Intent intent) {
        if (intent.getIntExtra("is_download", 0) == 1) {
            final String path = intent.getStringExtra("download_path");
            CommonCallBackDialog dialog = new CommonCallBackDialog(this, R.style.MyDialog);
            dialog.setTitle(intent.getStringExtra("download_title"));
            dialog.setMessage(intent.getStringExtra("download_message"));
            dialog.setButton1(getString(R.string.updatebut), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ApplicationUtil.installFromPath(path);
                    dialog.dismiss();
                }
            });
            dialog.setButton2(getString(R.string.cancel), null);
            dialog.show();
        } else if (intent.getIntExtra("network_disconnect", 0) == 1) {
            showTips(getString(R.string.connect_network_error_content));
        } else if (intent.getIntExtra("use_mobile", 0) == 1) {
            showTips(getString(R.string.connect_mobile_network_content));
        }
        String message = intent.getStringExtra("message");
        int channelId = intent.getIntExtra("channelID", -1);
        String stId = intent.getStringExtra("stID");
        switch (intent.getIntExtra("message_type", -1)) {
            case 5:
                showDanmakuText(true, message);
                break;
            case 8:
                showFragment(android.R.id.content, new ClearFragment(), "server_page", false);
                break;
            case 9:
                showFragment(android.R.id.content, new DeviceInfoFragment(), "server_page", false);
                break;
            case 10:
                playUrl(message);
                break;
            case 11:
                showOperationInfo(message, 5000);
                handleSourceSwitch(channelId, stId, 0);
                break;
            case 12:
                showOperationInfo(message, 5000);
                handleSourceSwitch(channelId, stId, 2);
                break;
            case 13:
                showOperationInfo(message, 5000);
                handleSourceSwitch(channelId, stId, 1);
                break;
            default:
                break;
        }
    }

    /**
     * Back first closes a page the local server opened.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && getSupportFragmentManager().findFragmentByTag("server_page") != null) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
                removeFragment("server_page", null);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void exitPlayer() {
    }

    public void showDanmakuText(boolean userSend, String text) {
    }

    public void playUrl(String url) {
    }

    public void showOperationInfo(String text, long time) {
    }

    public void hideOperationInfo() {
    }

    protected void handleSourceSwitch(int channelId, String stId, int type) {
    }
}
