/*
 * Splash screen that gets the app ready and then hands off to ChannelPlayer. onCreate loads the
 * splash background and, on Android 6.0 and later, makes sure the phone and storage permissions
 * are granted before it calls the presenter's startVerify. The presenter reports back through
 * onDeviceIdReady, which shows the version and device id and asks for an update check, and through
 * onLoadFinished or setLoading, which lead to onUpdateChecked. That method either sends the
 * pending update info as message 87 or, after recording the version and adding a shortcut, starts
 * the player. The download progress methods post their work with runOnUiThread so they can be
 * called off the main thread.
 */
package com.dratatix.ztv.modules.splash.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.TextView;

import com.dorrarix.sdk.DorraRixCore;
import com.dorrarix.sdk.CoreService;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.bean.UpdateInfo;
import com.dratatix.ztv.common.dialog.ProgressDialog;
import com.dratatix.ztv.modules.player.activity.ChannelPlayer;
import com.dratatix.ztv.modules.splash.update.SplashPresenter;
import com.dratatix.ztv.utils.FormatUtils;
import com.dratatix.ztv.utils.PermissionUtils;
import com.dratatix.ztv.utils.SplashUtils;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class SplashActivity extends BaseActivity<SplashPresenter> {

    /**
     * versionText, deviceIdText and loadingText stay null until onDeviceIdReady looks them up.
     */
    public TextView versionText;
    public TextView deviceIdText;
    private TextView loadingText;
    private ProgressDialog progressDialog;

    @Override
    protected void createPresenter() {
        presenter = new SplashPresenter(this);
        presenter.setModel(new com.dratatix.ztv.modules.splash.presenter.SplashModel());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        // onDestroy clears this drawable again.
        getWindow().setBackgroundDrawable(SplashUtils.loadSplashDrawable(this));
        // Before Android 6.0, permissions are granted at install time, so no runtime request is
        // needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkPermissions();
        } else {
            getPresenter().startVerify();
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing the background before super.onDestroy drops the window's reference to the
        // splash drawable.
        getWindow().setBackgroundDrawable(null);
        super.onDestroy();
    }

    @Override
    public void onLoadFinished(boolean isSuccess, String msg) {
        onUpdateChecked(isSuccess);
    }

    /**
     * false once the channel list is loaded: the update notice, if any, comes first. true once
     * that notice is closed.
     */
    public void setLoading(boolean loading) {
        // Passes the flag straight on to onUpdateChecked. true starts the player, while false
        // looks for pending UpdateInfo first.
        onLoadFinished(loading, null);
    }

    @TargetApi(23)
    public void checkPermissions() {
        final String[] permissions = new String[]{
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        if (PermissionUtils.hasPermissions(this, permissions)) {
            getPresenter().startVerify();
        } else {
            // The dialog can't be cancelled, so the user must tap OK, and that starts the system
            // permission request.
            new AlertDialog.Builder(this).setTitle(R.string.need_permission).setMessage(R.string.need_permission_content)
                    .setCancelable(false).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    Dexter.checkPermissions(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            if (report.areAllPermissionsGranted()) {
                                getPresenter().startVerify();
                            } else {
                                // With any permission denied, the app can't go on. The user is
                                // sent to the app's system settings, and this process ends.
                                new AlertDialog.Builder(SplashActivity.this).setMessage(R.string.no_permission)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                try {
                                                    final Intent intent = new Intent();
                                                    // The settings screen opens in a new task, so it
                                                    // stays up after finish() and killProcess end this
                                                    // process.
                                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                                                    intent.setData(uri);
                                                    startActivity(intent);
                                                    finish();
                                                    android.os.Process.killProcess(android.os.Process.myPid());
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // No rationale is shown. The request goes on to the system dialog
                            // directly.
                            token.continuePermissionRequest();
                        }
                    }, permissions);
                }
            }).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onDeviceIdReady(String deviceId) {
        String version = DorraRixCore.getVersionName();
        versionText = findViewById(R.id.versionNumber);
        deviceIdText = findViewById(R.id.deviceIdNumber);
        loadingText = findViewById(R.id.loading_text);
        // The version name comes from DorraRixCore rather than from this app's package info.
        versionText.setText(version);
        setLoadingText(R.string.load);
        // With no device id, CoreService is started and an alert is shown. checkUpdate is not
        // called in that case.
        if (TextUtils.isEmpty(deviceId)) {
            Intent intent = new Intent(this, CoreService.class);
            intent.setPackage(getPackageName());
            intent.putExtra("intent_method", 1799);
            startService(intent);
            String alert = FormatUtils.formatStringRes(this, R.string.no_device_id);
            new AlertDialog.Builder(this).setMessage(alert).create().show();
        } else {
            // The device id must have at least 10 characters, or substring throws. For example,
            // "abcdef1234xyz" gives the label text followed by "ABCDEF1234".
            String id = getString(R.string.about_lable_deviceid).concat(deviceId.substring(0, 10).toUpperCase(Locale.US));
            deviceIdText.setText(id);
            getPresenter().checkUpdate();
        }
    }


    /**
     * Sends the legacy launcher broadcast that installs a home-screen shortcut to SplashActivity.
     * The "duplicate" extra set to false asks the launcher not to add a second copy.
     */
    public void createShortcut() {
        Intent addShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        addShortcut.putExtra("duplicate", false);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Intent.ShortcutIconResource shortcutIconResource = Intent.ShortcutIconResource.fromContext(getApplicationContext(), R.mipmap.ic_launcher);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, shortcutIconResource);
        Intent launcherIntent = new Intent(getApplicationContext(), SplashActivity.class);
        addShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launcherIntent);
        sendBroadcast(addShortcut);
    }


    public void setLoadingText(int resId) {
        // The catch covers calls made before onDeviceIdReady has looked up loadingText, and
        // resource ids that don't resolve.
        try {
            loadingText.setText(getString(resId));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The stored "vn" is null on first run, so this returns true then, and again whenever the
     * version name differs from the one saved.
     */
    private boolean isVersionChanged() {
        String version = AppMain.getInstance().getPreferences().getString("vn", null);
        return !TextUtils.equals(version, DorraRixCore.getVersionName());
    }

    /**
     * apply() writes asynchronously. The value is read back only on a later launch.
     */
    private void saveVersion() {
        SharedPreferences.Editor editor = AppMain.getInstance().getPreferences().edit();
        editor.putString("vn", DorraRixCore.getVersionName());
        editor.apply();
    }

    @Override
    public boolean onKeyDown(final int keyCode, KeyEvent event) {
        // Back is consumed and turned into message 103, so pressing it does not simply close the
        // splash screen.
        if (KeyEvent.KEYCODE_BACK == event.getKeyCode()) {
            sendMessage(103, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Unlike the other dialog methods, this one doesn't post to the UI thread, so it must be
     * called from the main thread.
     */
    public void showDownloading() {
        progressDialog = new ProgressDialog(this, R.style.MyDialog);
        progressDialog.setTitle(FormatUtils.formatStringRes(this, R.string.version));
        // The maximum is 100, so updateProgress expects a percentage from 0 to 100.
        progressDialog.setMaxProgress(100);
        progressDialog.setProgress(0);
        progressDialog.setCancelable(true);
        // The listener runs on every dismissal: when the user cancels, and when hideDownloading
        // closes the dialog. Both paths call resumeDownload.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                presenter.resumeDownload();
            }
        });
        progressDialog.show();
    }

    public void hideDownloading() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers calls made before showDownloading has created the dialog.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void updateProgress(final int progress) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.setProgress(progress);
                }
            }
        });
    }

    public void installApk(final File file) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ApplicationUtil.install(file);
            }
        });
    }

    public void showError(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(message);
            }
        });
    }

    /**
     * When an update was reported, message 87 carries the title, message and detail fields as
     * "title", "content" and "url". When no UpdateInfo is held, the method takes the same route as
     * noUpdate: it records the version, makes a shortcut if the version changed, and starts the
     * player.
     */
    public void onUpdateChecked(boolean noUpdate) {
        if (noUpdate) {
            if (isVersionChanged()) {
                saveVersion();
                createShortcut();
            }
            startChannelPlayer();
        } else {
            UpdateInfo info = AppMain.getInstance().getUpdateManager().getUpdateInfo();
            if (info != null) {
                Bundle data = new Bundle();
                data.putString("title", info.title);
                data.putString("content", info.message);
                data.putString("url", info.detail);
                sendMessage(87, data);
            } else {
                if (isVersionChanged()) {
                    saveVersion();
                    createShortcut();
                }
                startChannelPlayer();
            }
        }
    }

    private void startChannelPlayer() {
        Intent intent = new Intent(this, ChannelPlayer.class);
        // The extras are forwarded only when a bootType was given. Then channelID defaults to -1
        // and stID may be null.
        int bootType = getIntent().getIntExtra("bootType", -1);
        if (bootType != -1) {
            int channelId = getIntent().getIntExtra("channelID", -1);
            String stId = getIntent().getStringExtra("stID");
            intent.putExtra("channelID", channelId);
            intent.putExtra("stID", stId);
            intent.putExtra("bootType", bootType);
        }
        startActivity(intent);
        // finish() removes the splash screen, so Back from the player does not return to it.
        finish();
    }
}
