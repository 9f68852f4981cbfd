/*
 * Handles the app init response by replacing the stored service-provider config and packages,
 * updating user details, and then posting ApiResultEvent 259. getActivity returns null, so the
 * inherited dialogs are skipped while the session-code retry still works. EPG lists and API errors
 * are stored through the same data store.
 */
package com.dratatix.ztv.common.callback;

import android.text.TextUtils;

import com.dorrarix.sdk.bean.CategoryBean;
import com.dorrarix.sdk.bean.ServiceProviderBean;
import com.dorrarix.sdk.bean.PlaybackBean;
import com.dorrarix.sdk.callback.ListCallback;
import com.dorrarix.sdk.network.http.Headers;
import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dratatix.ztv.AppMain;
import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.common.bean.ErrorInfo;
import com.dratatix.ztv.events.ApiResultEvent;
import com.dratatix.ztv.settings.SettingsManager;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class AppInitCallback extends ActivityRequestCallback<CategoryBean> implements ListCallback {

    public AppInitCallback(boolean showDialog) {
        super(showDialog);
    }

    @Override
    public BaseActivity getActivity() {
        return null;
    }

    @Override
    public void onException(Throwable e) {
        super.onException(e);
    }

    @Override
    public void onSuccess(int status, Headers httpResponse, CategoryBean bean) {
        // Order matters: saveConfig clears packages along with the config, so saving packages
        // first would lose them.
        saveConfig(bean.getServiceProvider());
        saveChannels(bean.getPackages());
        // User fields change only when the email is non-empty.
        if (!TextUtils.isEmpty(bean.getEmail())) {
            SettingsManager manager = SettingsManager.getInstance(ApplicationUtil.getContext());
            manager.setUserEmail(bean.getEmail());
            manager.setUserFirstName(bean.getFirstName());
            manager.setUserLastName(bean.getLastName());
        }
        // Posted after every store is written, so listeners read the new data.
        EventBus.getDefault().post(new ApiResultEvent(259));
    }

    @Override
    public void onError(int code, String msg, String data, String response) {
        // Failures are stored as a notice instead of shown; an exception while storing is only
        // logged.
        ErrorInfo e = new ErrorInfo();
        try {
            e.code = code;
            e.title = msg;
            e.message = data;
            e.detail = response;
            AppMain.getInstance().getDataStore().saveNotice(e);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    @Override
    public void onListLoaded(JSONArray jsArray) {
        // A null or empty array leaves the previous EPG in place; otherwise the EPG is cleared and
        // replaced.
        if (jsArray != null && jsArray.length() > 0) {
            AppMain.getInstance().getDataStore().clearEpg();
            AppMain.getInstance().getDataStore().saveEpg(jsArray);
        }
    }

    private void saveChannels(ArrayList<PlaybackBean> list) {
        // A null list leaves packages empty, because saveConfig has already cleared them.
        if (list == null) return;
        AppMain.getInstance().getDataStore().savePackages(list);
    }

    private void saveConfig(ServiceProviderBean config) {
        // The held store is dropped before the calls below go through getDataStore.
        AppMain.getInstance().dataStore = null;
        AppMain.getInstance().getDataStore().clearPackagesAndSp();
        AppMain.getInstance().getDataStore().saveSp(config);
    }

    @Override
    public boolean shouldUseCache() {
        return true;
    }

}
