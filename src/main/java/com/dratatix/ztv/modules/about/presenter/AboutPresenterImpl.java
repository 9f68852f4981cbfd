/*
 * Drives the About screen's update check and APK download. startUpdateCheck asks the model to
 * fetch update info, and checkVersion compares the server version with the installed one. It then
 * either reports that there is no update or offers a dialog whose confirm button opens the
 * progress view and calls startDownload. The download listener sends progress percentages,
 * installation or errors back to AboutFragment. The downloading flag, downloadUrl and totalBytes
 * are shared between the dialog, the listener and cancelDownload, so only one download runs at a
 * time and the view can stop it.
 */
package com.dratatix.ztv.modules.about.presenter;

import lib.file.download.core.DownloadManager;
import lib.file.download.listener.DownloadListener;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.dorrarix.sdk.net.download.Downloader;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.CloudLogger;
import com.dorrarix.sdk.utils.FileModeUtil;
import com.dorrarix.sdk.utils.FileNameUtil;
import com.dorrarix.sdk.utils.Logger;
import com.dorrarix.sdk.utils.SystemTool;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.CommonCallBackDialog;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.modules.about.model.AboutInfoRequest;
import com.dratatix.ztv.modules.about.views.AboutFragment;

import java.io.File;
import java.util.Locale;

import org.json.JSONObject;

public class AboutPresenterImpl extends BasePresenter<AboutFragment, AboutInfoRequest> {
    /**
     * Set by startDownload and cleared by cancel, stop or the md5 check in onComplete;
     * startDownload ignores calls while it is true.
     */
    private boolean downloading = false;
    /**
     * Length reported by onStart and reset to zero per download; while it is zero, onProgress
     * skips the percentage so it never divides by zero.
     */
    private int totalBytes;
    /**
     * Set when the update dialog is built, so cancelDownload stops the same URL that the dialog's
     * button started.
     */
    private String downloadUrl;

    public AboutPresenterImpl(AboutFragment view) {
        super(view);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        if(getView() != null && getView().getActivity() != null){
            getView().getActivity().runOnUiThread(runnable);
        }
    }


    /**
     * Deletes any update.apk left in the download path after widening the permissions of its
     * directory and of that directory's parent; the fragment calls this each time its view is
     * created.
     */
    public void clearDownloadedApk() {
        File f = new File(SystemTool.getDownloadPath(getView().getContext()), "update.apk");
        Logger.debug("AboutPresenterImpl", "download file path:" + f.getAbsolutePath(), true);

        // change the mode of the download directories to 701
        FileModeUtil.chmod("701", f.getParentFile().getAbsolutePath());
        // Mode 701 gives the owner full access and everyone else only the right to traverse,
        // applied to both levels of the path.
        FileModeUtil.chmod("701", f.getParentFile().getParentFile().getAbsolutePath());


        if (f.exists()) {
            f.delete();
        }
    }

    public void onUpdateInfoLoaded(JSONObject json) {
        checkVersion(json);
    }

    public void onLoadFailed() {
        // Returns without any UI when the fragment is detached, since showNoUpdate needs the
        // activity.
        if(getView() == null || getView().getActivity() == null){
            return;
        }

        getView().showNoUpdate();
    }

    public void cancelDownload() {
        // Clearing the flag before stopping lets a later startDownload begin again, and the view
        // check guards the context lookup.
        if (downloading && getView() != null) {
            downloading = false;
            DownloadManager.getInstance(getView().getBaseActivity()).stop(downloadUrl);
        }
    }

    public void startUpdateCheck() {
        model.load();
    }

    /**
     * Reads url, version and md5 with empty defaults, closes the waiting dialog with id 101, then
     * decides. Any exception ends in showNoUpdate, including a version with fewer than three
     * dash-separated parts, a non-numeric part or a missing description.
     */
    private void checkVersion(final JSONObject json) {
        final String url = json.optString("url", "");
        final String version = json.optString("version", "");
        final String md5 = json.optString("md5", "");

        try {
            DialogFragmentFactory.dismissDialog((BaseActivity) getView().getActivity(),101);

            if (!TextUtils.isEmpty(version)) {
                // The build number is the third dash-separated field. For "2.1-rel-120" against an
                // installed "2.1-rel-118", 120 > 118, so the update dialog is offered; an equal or
                // lower number shows no update.
                int newVersionCode = Integer.parseInt(version.split("-")[2]);
                int currentVersionCode = Integer.parseInt(ApplicationUtil.getVersionName().split("-")[2]);

                CloudLogger.log("AboutPresenterImpl", "new_version_code:" + newVersionCode, true);
                CloudLogger.log("AboutPresenterImpl", "current_version_code:" + currentVersionCode, true);
                if (newVersionCode <= currentVersionCode) {
                    getView().showNoUpdate();
                } else {
                    // With a newer version but an empty url nothing is shown, and the waiting
                    // dialog has already been dismissed above.
                    if (!TextUtils.isEmpty(url)) {
                        downloadUrl = url;
                        CommonCallBackDialog dialog = new CommonCallBackDialog(getView().getActivity(), R.style.MyDialog);
                        dialog.setTitle(String.format(getView().getString(R.string.version), version));
                        dialog.setMessage(json.getString("description"));
                        dialog.setButton1(getView().getString(R.string.updatebut), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The progress view is shown before the download starts, so
                                // onProgress has a dialog to update.
                                getView().showUpdateProgress(json);
                                startDownload(downloadUrl, md5);
                                dialog.dismiss();
                            }
                        });
                        dialog.setButton2(getView().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setCancelable(false);
                        dialog.show();
                    }
                }
            } else {
                getView().showNoUpdate();
            }
        } catch (Exception e) {
            e.printStackTrace();
            getView().showNoUpdate();
        }

    }

    /**
     * Cancels the update-info request by its tag. Unless a download is already running, it then
     * resets totalBytes and downloads url as update.apk into the download path, routing listener
     * events to the view.
     */
    private void startDownload(final String url, final String md5) {
        try {
            // cancel the pending update-info request
            Downloader.cancelByTag(model.getCancelTag());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!downloading) {
            totalBytes = 0;
            downloading = true;
            DownloadManager.getInstance(AppMain.getAppContext(getView().getBaseActivity())).download(url, SystemTool.getDownloadPath(getView().getBaseActivity()), "update.apk"
                    , new DownloadListener() {
                        @Override
                        public void onPrepare() {
                            Logger.info("AboutPresenterImpl", String.format("Prepare downloading %s", url), true);
                        }

                        @Override
                        public void onStart(String fileName, String url, int length) {
                            totalBytes = length;
                        }

                        @Override
                        public void onProgress(int bytes) {
                            Logger.info("AboutPresenterImpl", String.format(Locale.US, "downloading %d", bytes), true);

                            if (totalBytes > 0) {
                                // Multiplying by 100L makes the product a long, so large files do
                                // not overflow int; 1,500,000 of 3,000,000 bytes gives 50.
                                int percent = (int) (bytes * 100L / totalBytes);
                                if (getView() != null) {
                                    getView().updateProgress(percent);
                                }
                            }
                        }

                        @Override
                        public void onStop(int bytes) {
                            Logger.info("AboutPresenterImpl", String.format(Locale.US, "download stop at %d", bytes), true);
                            downloading = false;
                            if (getView() != null) {
                                getView().dismissProgress();
                            }
                        }

                        @Override
                        public void onComplete(final File f) {
                            // The file is installed only when its md5 matches the value from the
                            // update info; on a mismatch it is deleted and the view shows error
                            // 200 with the text "CRC Fail".
                            if (FileNameUtil.checkMd5(f.getAbsolutePath(), md5)) {
                                //校验成功
                                downloading = false;

                                if (getView() != null) {
                                    getView().dismissProgress();
                                    getView().installApk(f);
                                }
                            } else {
                                Logger.info("AboutPresenterImpl", "crc fall", true);
                                //crc fail
                                downloading = false;

                                if (f.exists()) {
                                    f.delete();
                                }

                                if (getView() != null) {
                                    String err = String.format(Locale.US, "downloading error[%d]: %s", 200, "CRC Fail");
                                    getView().dismissProgress();
                                    getView().showError(err);
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorString) {
                            String err = String.format(Locale.US, "downloading error[%d]: %s", errorCode, errorString);
                            Logger.info("AboutPresenterImpl", err, true);
                            // The failed URL is removed from the download manager before the error
                            // is shown.
                            DownloadManager.getInstance(AppMain.getInstance()).remove(url);

                            if (getView() != null) {
                                getView().dismissProgress();
                                getView().showError(err);
                            }
                        }
                    });
        }
    }

}
