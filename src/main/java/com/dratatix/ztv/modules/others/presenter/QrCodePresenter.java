/*
 * Encodes a text string as a 300×300 QR code bitmap away from the UI thread and hands it to the
 * fragment. showQrCode passes the text to a TaskRunner task: doInBackground builds the bitmap with
 * QRGen, and onPostExecute gives it to the view. The view is checked again when the bitmap
 * arrives, so a fragment that has gone away by then gets nothing.
 */
package com.dratatix.ztv.modules.others.presenter;

import android.graphics.Bitmap;

import net.glxn.qrgen.android.QRCode;

import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.common.presenter2.BasePresenter;
import com.dratatix.ztv.modules.others.model.QrModelImpl;
import com.dratatix.ztv.modules.others.views.QrCodeFragment;

public class QrCodePresenter extends BasePresenter<QrCodeFragment, QrModelImpl> {
    public QrCodePresenter(QrCodeFragment view) {
        super(view);
    }

    @Override
    public void runOnUi(Runnable runnable) {
        if (getView() != null && getView().getActivity() != null) {
            getView().getActivity().runOnUiThread(runnable);
        }
    }

    public void showQrCode(String text) {
        generateQrCode(text);
    }

    private void generateQrCode(final String text) {
        TaskRunner.runAsync(new TaskRunner.Task<Bitmap>() {
            @Override
            public void onPostExecute(Bitmap bitmap) {
                showBitmap(bitmap);
            }

            @Override
            public Bitmap doInBackground() {
                return generateBitmap();
            }

            public Bitmap generateBitmap() {
                return QRCode.from(text)
                        .withSize(300, 300)
                        .bitmap();
            }

            public void showBitmap(Bitmap bitmap) {
                if (getView() != null) {
                    getView().setQrBitmap(bitmap);
                }
            }
        });
    }
}
