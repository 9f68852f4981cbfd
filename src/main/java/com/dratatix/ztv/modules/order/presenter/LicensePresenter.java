/*
 * Drives the license screen. onSuccess switches the fragment's loader to loading and asks the
 * model for a license, and the model answers through onMessage or onFailure. Those two update the
 * loader and send a numbered message, with an optional Bundle, to the hosting activity.
 * Separately, loadQrCode builds a 250 by 250 QR bitmap for a URL through TaskRunner and hands it
 * to the fragment.
 */
package com.dratatix.ztv.modules.order.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import net.glxn.qrgen.android.QRCode;

import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.modules.order.model.OrderModelImpl;
import com.dratatix.ztv.modules.order.views.LicenseFragment;

public class LicensePresenter extends BasePresenter<LicenseFragment, OrderModelImpl> {

    public LicensePresenter(LicenseFragment view) {
        super(view);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        // When the view or its activity is gone, the runnable is dropped rather than queued.
        if (getView() != null && getView().getActivity() != null) {
            getView().getActivity().runOnUiThread(runnable);
        }
    }

    public void onSuccess(String cardId) {
        // With no view there is no loader to update, so the request is not sent either.
        if (getView() == null) return;
        getView().getLoader().setStateImmediate(false, true);
        getView().getLoader().showLoading(false);
        model.requestLicense(cardId);
    }

    public void onMessage(String msg) {
        if (getView() != null && getView().getActivity() != null) {
            getView().getLoader().setStateAnimated(true, false);
            getView().getBaseActivity().sendMessage(104, null);
        }
    }

    public void onFailure(String message, int code) {
        // Also returns early on a missing activity, because the message goes through
        // getBaseActivity().
        if (getView() != null && getView().getActivity() != null) {
            Bundle bundle = new Bundle();
            // Both strings are read up front because connect_failed_title is the fallback for a
            // null or empty message; for example, message "" puts that title both on the card
            // field and in the bundle's content.
            String failure = getView().getString(R.string.failure);
            String result = getView().getString(R.string.connect_failed_title);
            bundle.putString("title", failure);
            if (!TextUtils.isEmpty(message)) {
                getView().getCardID().setError(message);
                bundle.putString("content", message);
            } else {
                getView().getCardID().setError(result);
                bundle.putString("content", result);
            }
            getView().getBaseActivity().sendMessage(102, bundle);
            getView().getLoader().setStateAnimated(true, false);
        }
    }

    public void loadQrCode(String qrUrl) {
        generateQrCode(qrUrl);
    }

    private void generateQrCode(final String url) {
        TaskRunner.execute(new TaskRunner.Task() {
            @Override
            public Object compute() {
                return buildQrBitmap();
            }

            @Override
            public void onResult(Object result) {
                showQrBitmap((Bitmap) result);
            }

            Bitmap buildQrBitmap() {
                // Builds the image from the url captured by generateQrCode; onResult receives it
                // as Object and casts it back to Bitmap.
                return QRCode.from(url).withSize(250, 250).bitmap();
            }

            void showQrBitmap(Bitmap bitmap) {
                // The fragment may have lost its view by the time the bitmap is ready, so it is
                // set only if a view remains.
                if(getView() != null){
                    getView().setQrBitmap(bitmap);
                }
            }
        });
    }
}
