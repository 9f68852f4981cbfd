/*
 * Shows a connection-failure message with two buttons, then lets the user pick an API server from
 * a list. onCreate binds the views and fills the list from a string array. Button 1 swaps the
 * buttons and message for that list. Button 2 dismisses the dialog and finishes its activity.
 * Picking the first or second entry switches DorraRixCore to that index and saves it in the
 * default shared preferences; any pick then notifies the optional listener and dismisses. Title
 * and message are read once in onCreate, so they must be set before the dialog is first shown.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrarix.sdk.DorraRixCore;
import com.dratatix.ztv.R;

public class ConnectionErrorDialog extends ScreenFitDialog {

    /**
     * Optional; null is allowed and is checked before each call.
     */
    protected OnServerSelectedListener listener;

    public ConnectionErrorDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    private int apiServer;

    @BindView(R.id.DialogTitleText)
    TextView DialogTitleText;
    @BindView(R.id.DialogTitle)
    LinearLayout DialogTitle;
    @BindView(R.id.DialogContentText)
    TextView DialogContentText;
    @BindView(R.id.DialogContent)
    LinearLayout DialogContent;
    @BindView(R.id.DialogButton1)
    Button DialogButton1;
    @BindView(R.id.DialogButton2)
    Button DialogButton2;
    @BindView(R.id.DialogButton)
    LinearLayout DialogButton;
    @BindView(R.id.DialogListView)
    ListView DialogListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views exist only after this inflate, and ButterKnife.bind must follow it so the
        // @BindView fields are filled before they are used below.
        setContentView(R.layout.dialog_listview_layout);
        ButterKnife.bind(this);

        String[] entries = getContext().getResources().getStringArray(R.array.pref_entries_server);
        DialogListView.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.dialog_list_item, R.id.titleTextView, entries));
        DialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // apply() updates the in-memory preferences at once and writes them to disk in the
                // background.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getContext()).edit();
                // Only positions 0 and 1 are handled. The index is passed to DorraRixCore.switchApiServer and
                // also stored under pref_key_api_server in the default shared preferences.
                switch (position) {
                    case 0:
                        DorraRixCore.switchApiServer(0);
                        editor.putInt("pref_key_api_server", 0);
                        editor.apply();
                        break;
                    case 1:
                        DorraRixCore.switchApiServer(1);
                        editor.putInt("pref_key_api_server", 1);
                        editor.apply();
                        break;
                    default:
                        break;
                }
                // Runs for every position, so a pick beyond index 1 still notifies the listener
                // and closes the dialog without switching servers.
                if (listener != null) {
                    listener.onServerSelected();
                }
                dismiss();
            }
        });

        // Each block is made visible only when its text is non-empty; otherwise it keeps the
        // visibility it has in the inflated layout.
        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
            DialogContentText.setText(message);
        }
        // Both buttons are shown from the start; the server list appears only after button 1 is
        // pressed.
        DialogButton1.setText(getContext().getString(R.string.connect_button_select));
        DialogButton1.setVisibility(View.VISIBLE);
        DialogButton2.setText(getContext().getString(R.string.connect_button_exit));
        DialogButton2.setVisibility(View.VISIBLE);
    }

    public void setApiServer(int apiServer) {
        this.apiServer = apiServer;
    }

    /**
     * The title text is replaced, but DialogTitle's visibility is left alone, so the new title
     * shows only if onCreate made the title visible. Focus moves to the list so key navigation
     * starts on the servers.
     */
    private void showServerList() {
        DialogButton1.setVisibility(View.GONE);
        DialogButton2.setVisibility(View.GONE);
        DialogListView.setVisibility(View.VISIBLE);
        DialogListView.requestFocus();
        DialogTitleText.setText(R.string.pref_tit_api_server);
        DialogContent.setVisibility(View.GONE);
    }

    /**
     * Dismisses first, then finishes the activity returned by getActivity().
     */
    private void exitApp() {
        dismiss();
        getActivity().finish();
    }

    /**
     * Reached through the debounced click listeners set up in the view binding.
     */
    @OnClick({R.id.DialogButton1, R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                showServerList();
                break;
            case R.id.DialogButton2:
                exitApp();
                break;
        }
    }

    /**
     * Replaces any earlier listener and returns this so the call can be chained after
     * construction.
     */
    public ConnectionErrorDialog setListener(OnServerSelectedListener listener) {
        this.listener = listener;
        return this;
    }

    public interface OnServerSelectedListener {
        void onServerSelected();
    }
}
