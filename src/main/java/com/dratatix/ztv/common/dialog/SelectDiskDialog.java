/*
 * Lets the user pick a storage location for recordings. It shows a loading view, queries storage
 * paths through TaskRunner, lists them, and saves the chosen path to SettingsManager as the record
 * path. showDiskList is the single end point for both success and error, so the list, the loader,
 * the button and the window size are set there in every case. diskPaths holds paths in the same
 * order as the labels shown, which lets a list position map back to a path.
 */
package com.dratatix.ztv.common.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dorrarix.sdk.utils.SystemTool;
import com.dorrarix.sdk.utils.TaskRunner;
import com.dratatix.ztv.R;
import com.dratatix.ztv.common.widget.EmptyLoadingView;
import com.dratatix.ztv.settings.SettingsManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class SelectDiskDialog extends ScreenFitDialog {

    public SelectDiskDialog(final Context context, final int themeResId) {
        super(context, themeResId);
    }

    @BindView(R.id.DialogTitle)
    LinearLayout DialogTitle;
    @BindView(R.id.DialogListView)
    ListView DialogListView;
    @BindView(R.id.DialogTitleText)
    TextView DialogTitleText;
    @BindView(R.id.DialogContent)
    LinearLayout DialogContent;
    @BindView(R.id.DialogContentText)
    TextView DialogContentText;
    @BindView(R.id.DialogButton)
    LinearLayout DialogButton;
    @BindView(R.id.DialogButton1)
    Button DialogButton1;
    @BindView(R.id.DialogButton2)
    Button DialogButton2;
    @BindView(R.id.loader_content)
    RelativeLayout loaderContent;

    private EmptyLoadingView loader;
    /**
     * This list is rebuilt on each showDiskList call, and index i is the path behind list row i.
     */
    private ArrayList<String> diskPaths;

    /**
     * Adds a new EmptyLoadingView that fills the given container, centred horizontally, and
     * returns it. Each call adds one more view.
     */
    public EmptyLoadingView createLoadingView(Context context, RelativeLayout parent) {
        EmptyLoadingView loadingView = new EmptyLoadingView(context);
        loadingView.setGravity(Gravity.CENTER_HORIZONTAL);
        RelativeLayout.LayoutParams fullMatchLp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT
        );
        fullMatchLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        parent.addView(loadingView, fullMatchLp);
        return loadingView;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.dialog_listview_layout);
        ButterKnife.bind(this);

        // The loader must exist before loadDisks below, which uses it straight away.
        loader = createLoadingView(getContext(), (RelativeLayout) findViewById(R.id.loader_content));

        if (!TextUtils.isEmpty(title)) {
            DialogTitle.setVisibility(View.VISIBLE);
            DialogTitleText.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            DialogContent.setVisibility(View.VISIBLE);
            DialogContentText.setText(message);
        }

        loadDisks();
    }

    @OnClick({R.id.DialogButton1, R.id.DialogButton2})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.DialogButton1:
                onButton1Click();
                break;
            case R.id.DialogButton2:
                cancelAndExit();
                break;
        }
    }

    /**
     * Shows the loader, then runs the storage query through TaskRunner. A result reaches
     * showDiskList as a map, and an error reaches it as null, which gives an empty list.
     */
    public void loadDisks() {
        loader.setStateImmediate(false, true);
        loader.showLoading(false);

        TaskRunner.execute(new TaskRunner.TaskCallback() {
            @Override
            public Object doInBackground() {
                return queryDisks();
            }

            public HashMap<String, String> queryDisks() {
                return SystemTool.getStoragePaths(getContext(), "ott");
            }

            @Override
            public void onResult(Object result) {
                // The untyped result is cast to the map type that showDiskList expects.
                onDisksLoaded((HashMap) result);
            }

            public void onDisksLoaded(HashMap<String, String> result) {
                showDiskList(result);
            }

            @Override
            public void onError(Throwable t) {
                showDiskList(null);
            }
        });
    }

    private void showDiskList(HashMap<String, String> disks) {
        // Fresh lists are built on each call, and paths and labels are appended together so their
        // indices stay aligned. Each label is save_path_text formatted with the entry's key and
        // then its value, and the key alone is stored as the path.
        diskPaths = new ArrayList<>();
        ArrayList<String> diskLabels = new ArrayList<>();

        if (disks != null) {
            Set<Map.Entry<String,String>> entries = disks.entrySet();
            for (Map.Entry<String,String> entry : entries) {
                String disk = getActivity().getString(R.string.save_path_text, entry.getKey(), entry.getValue());
                diskLabels.add(disk);
                diskPaths.add(entry.getKey());
            }
        }
        ArrayAdapter<String> diskAdapter = new ArrayAdapter<>(getContext(), R.layout.dialog_list_item, R.id.titleTextView, diskLabels);
        DialogListView.setAdapter(diskAdapter);

        DialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path;
                try {
                    // A position outside diskPaths falls back to SystemTool's storage directory,
                    // so every click saves some path before the dialog is dismissed.
                    path = diskPaths.get(position);
                } catch (IndexOutOfBoundsException e) {
                    path = SystemTool.getStorageDir(getContext(), "ott").getAbsolutePath();
                }
                SettingsManager.getInstance().setRecordPath(path);
                dismiss();
            }
        });

        // The loader state changes and the list is shown only after the adapter is in place.
        loader.setStateAnimated(true, false);
        DialogListView.setVisibility(View.VISIBLE);

        // The first button is relabelled cancel and only dismisses, while the second button also
        // finishes the activity.
        DialogButton1.setText(getContext().getString(R.string.cancel));
        DialogButton1.setVisibility(View.VISIBLE);

        Window win = this.getWindow();
        if (win != null) {
            // Width becomes 80% of the screen width. Height is capped at 60% of the screen height
            // only when the decor view is already at least that tall. On a 1920x1080 screen, width
            // becomes 1536 and the cap is 648, so a window 500 pixels tall keeps its height.
            WindowManager.LayoutParams lp = win.getAttributes();

            DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();
            lp.gravity = Gravity.CENTER;
            lp.width = (int) (dm.widthPixels * 0.8);
            if (win.getDecorView().getHeight() >= (int) (dm.heightPixels * 0.6))
                lp.height = (int) (dm.heightPixels * 0.6);

            win.setAttributes(lp);
        }

        // Focus moves to the list so key navigation starts on its rows.
        DialogListView.requestFocus();
    }

    private void onButton1Click() {
        dismiss();
    }

    /**
     * Besides closing the dialog, this finishes the hosting activity.
     */
    private void cancelAndExit() {
        dismiss();

        getActivity().finish();
    }
}
