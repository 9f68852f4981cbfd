/*
 * Builds and manages the app's dialogs as a DialogFragment whose kind is picked by an integer id.
 * newInstance stores the id in the arguments bundle. When the fragment creates its dialog,
 * onCreateDialog reads that id and the other argument keys, hands them to a builder, and sets the
 * fragment's cancellable flag for some ids. show adds the fragment with a state-loss-tolerant
 * commit. dismissDialog later finds it by the tag from getTag(id), so it works only for fragments
 * shown under that tag. The host must be a BaseActivity, since onCreateDialog casts to one and
 * every builder takes one.
 */
package com.dratatix.ztv.common.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;

import com.dratatix.ztv.BaseActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.utils.FormatUtils;

public class DialogFragmentFactory extends DialogFragment {

    /**
     * The caller's bundle, if given, is reused and gets the id written into it, replacing any
     * earlier "id" value. For example, newInstance(102, args) with "title" and "content" keys
     * yields a common dialog built from those keys.
     */
    public static DialogFragmentFactory newInstance(int id, Bundle args) {
        DialogFragmentFactory dialog = new DialogFragmentFactory();
        if (args == null) {
            args = new Bundle();
        }
        args.putInt("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * commitAllowingStateLoss lets the fragment be added even after the activity has saved its
     * state. Any exception from the commit is swallowed, so the dialog may not appear and the
     * caller is not told.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, tag);
        try {
            ft.commitAllowingStateLoss();
        } catch (Exception e) {
        }
    }

    /**
     * Example: id 2 gives "2_dialog".
     */
    public static String getTag(int id) {
        return String.valueOf(id) + "_dialog";
    }

    /**
     * Does nothing for a null activity or when no fragment has the tag. If
     * dismissAllowingStateLoss throws, plain dismiss is tried, and an exception from that call is
     * not caught.
     */
    public static void dismissDialog(BaseActivity activity, int id) {
        if (activity != null) {
            DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(getTag(id));
            if (fragment != null) {
                try {
                    fragment.dismissAllowingStateLoss();
                } catch (Exception e) {
                    fragment.dismiss();
                }
            }
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments come from newInstance, which always sets "id"; a fragment created without
        // them would fail here.
        final int id = getArguments().getInt("id");
        // The cast requires the host activity to be a BaseActivity.
        final BaseActivity activity = (BaseActivity) getActivity();
        // Ids 1, 2, 22 and 41 are never cancellable, and 101 takes its flag from "cancel". An
        // unknown id falls through to the default DialogFragment dialog.
        switch (id) {
            case 101:
                setCancelable(getArguments().getBoolean("cancel"));
                return createLoadingDialog(activity, getArguments().getString("title"), getArguments().getString("content"), getArguments().getBoolean("cancel"));
            case 102:
                // The "html" flag defaults to false when the key is missing.
                return createCommonDialog(activity, getArguments().getString("title"), getArguments().getString("content"), getArguments().getInt("icon"), getArguments().getBoolean("html", false));
            case 1:
                setCancelable(false);
                return createLoginDialog(activity);
            case 103:
                return createQuitDialog(activity);
            case 2:
                setCancelable(false);
                // The "api" value is 0 when the key is absent, as Bundle.getInt defaults to 0.
                return createConnectionErrorDialog(activity, getArguments().getInt("api"));
            case 87:
                return createNoticeDialog(activity, getArguments().getString("title"), getArguments().getString("content"), getArguments().getString("url"));
            case 41:
                // The fragment applies its own flag to the dialog, so the builder's is set here too.
                setCancelable(false);
                return createFailureDialog(activity);
            case 22:
                setCancelable(false);
                return createApiErrorDialog(activity, getArguments().getString("data"));
            case 104:
                return createRestartDialog(activity);
        }
        return super.onCreateDialog(savedInstanceState);
    }

    /**
     * With html set, content is parsed by Html.fromHtml so markup shows as styled text; otherwise
     * it is shown as given. Only button 1 gets text.
     */
    public static Dialog createCommonDialog(BaseActivity activity, String title, String content, int icon, boolean html) {
        CommonDialog dialog = new CommonDialog(activity, R.style.MyDialog);
        dialog.setTitle(title);
        if (html) {
            dialog.setMessage(Html.fromHtml(content));
        } else {
            dialog.setMessage(content);
        }
        dialog.setButton1Text(activity.getString(R.string.sure_btn));
        return dialog;
    }

    /**
     * Title and message come from fixed string resources, unlike createLoadingDialog, which takes
     * them from the caller.
     */
    public static Dialog createLoginDialog(BaseActivity activity) {
        LoadingDialog dialog = new LoadingDialog(activity, R.style.MyDialog);
        dialog.setTitle(activity.getString(R.string.wait));
        dialog.setMessage(activity.getString(R.string.login));
        return dialog;
    }

    public static Dialog createLoadingDialog(BaseActivity activity, String title, String content, boolean canCancel) {
        LoadingDialog dialog = new LoadingDialog(activity, R.style.MyDialog);
        dialog.setTitle(title);
        dialog.setMessage(content);
        return dialog;
    }

    /**
     * The chosen server index is kept on the dialog through setApiServer.
     */
    public static Dialog createConnectionErrorDialog(BaseActivity activity, int api) {
        ConnectionErrorDialog dialog = new ConnectionErrorDialog(activity, R.style.MyDialog);
        dialog.setTitle(R.string.connect_failed_title);
        dialog.setMessage(activity.getString(R.string.connect_failed_content));
        dialog.setApiServer(api);
        return dialog;
    }

    /**
     * Only the exact text "not_allow_ip" selects the area-limited message. Any other value,
     * including null, is passed to the server_error format string. For example, "timeout" produces
     * server_error formatted with "timeout".
     */
    public static Dialog createApiErrorDialog(BaseActivity activity, String error) {
        String content;
        if (TextUtils.equals(error, "not_allow_ip")) {
            content = activity.getResources().getString(R.string.area_limited);
        } else {
            content = String.format(activity.getResources().getString(R.string.server_error), error);
        }
        ApiErrorDialog dialog = new ApiErrorDialog(activity, R.style.MyDialog);
        dialog.setTitle(R.string.connect_failed_title);
        dialog.setMessage(content);
        return dialog;
    }

    /**
     * Cancelling is turned off on the dialog itself here, not through the fragment's
     * setCancelable.
     */
    public static Dialog createQuitDialog(BaseActivity activity) {
        QuitDialog dialog = new QuitDialog(activity, R.style.MyDialog);
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * The message is resolved with FormatUtils.formatStringRes rather than plain getString.
     */
    public static Dialog createRestartDialog(BaseActivity activity) {
        RestartDialog dialog = new RestartDialog(activity, R.style.MyDialog);
        dialog.setTitle(activity.getString(R.string.verfiy_reboot));
        dialog.setMessage(FormatUtils.formatStringRes(activity, R.string.restart_dialog_content));
        dialog.setButton1Text(activity.getString(R.string.yes));
        return dialog;
    }

    /**
     * A platform AlertDialog with one positive button whose only action is to dismiss.
     */
    public static Dialog createFailureDialog(BaseActivity activity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.failure))
                .setPositiveButton(activity.getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setCancelable(false);
        return builder.create();
    }

    /**
     * Unlike the other builders, this is an instance method, so it is reached only through
     * onCreateDialog. The content is always parsed as HTML.
     */
    private Dialog createNoticeDialog(BaseActivity activity, String title, String content, String url) {
        NoticeDialog dialog = new NoticeDialog(activity, R.style.MyDialog);
        dialog.setTitle(title);
        dialog.setMessage(Html.fromHtml(content));
        dialog.setUrl(url);
        dialog.setButton1Text(activity.getString(R.string.continue_button));
        // The second button text is set only for a non-empty url that is not the literal text
        // "null". NoticeDialog shows its second button only when that text is present.
        if (!TextUtils.isEmpty(url) && !TextUtils.equals(url, "null")) {
            dialog.setButton2Text(activity.getString(R.string.view_more));
        }
        return dialog;
    }
}
