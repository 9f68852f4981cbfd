/*
 * Opens the factory's dialogs through HostActivity.sendMessage and finds each one by the tag
 * DialogFragmentFactory.getTag gives its id. It checks the texts of the title, content and button
 * views against the app's strings or the Bundle passed in. Ids 103 and 104 are expected to name
 * the app. 87 renders its HTML content and adds a view-more button. 102 shows the given texts. 2
 * lists the servers of R.array.pref_entries_server and saves the picked index through
 * SettingsManager.
 */
package com.dratatix.ztv.common.dialog;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dratatix.ztv.HostActivity;
import com.dratatix.ztv.R;
import com.dratatix.ztv.settings.SettingsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DialogFragmentFactoryTest {

    /**
     * A new activity for each test, so dialogs from one test never remain for the next.
     */
    private HostActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(HostActivity.class).setup().get();
    }

    /**
     * The main looper is idled so the dialog for the message is added before the fragment is
     * looked up by its tag; if none was added, fragment is null and getDialog throws.
     */
    private Dialog open(int id, Bundle args) {
        activity.sendMessage(id, args);
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(DialogFragmentFactory.getTag(id));
        return fragment.getDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = (TextView) dialog.findViewById(id);
        // A view counts only when it and its parent are VISIBLE; otherwise null is returned, so a
        // hidden view fails against any expected text.
        return view.getVisibility() == View.VISIBLE && ((View) view.getParent()).getVisibility() == View.VISIBLE
                ? view.getText().toString() : null;
    }

    /**
     * Formats a string resource with arguments, matching how the titles and contents put the app
     * name in.
     */
    private String string(int id, Object... args) {
        return activity.getString(id, args);
    }

    @Test
    public void quitAndRestartNameTheApp() {
        String app = string(R.string.app_name);
        // The quit and restart dialogs take no arguments.
        Dialog quit = open(103, null);
        assertEquals(string(R.string.exit_title, app), text(quit, R.id.DialogTitleText));
        assertEquals(string(R.string.exit_dialog_content), text(quit, R.id.DialogContentText));
        assertEquals(string(R.string.exit_app), text(quit, R.id.DialogButton1));
        assertEquals(string(R.string.exit_button), text(quit, R.id.DialogButton2));

        Dialog restart = open(104, null);
        assertEquals(string(R.string.verfiy_reboot), text(restart, R.id.DialogTitleText));
        assertEquals(string(R.string.restart_dialog_content, app), text(restart, R.id.DialogContentText));
        assertEquals(string(R.string.yes), text(restart, R.id.DialogButton1));
    }

    @Test
    public void noticeAndCommonDialogsShowTheirTextsAndButtons() {
        Bundle notice = new Bundle();
        notice.putString("title", "Maintenance");
        notice.putString("content", "<b>Tonight</b> 2-3h");
        notice.putString("url", "http://localhost/notice");
        Dialog dialog = open(87, notice);
        assertEquals("Maintenance", text(dialog, R.id.DialogTitleText));
        // The <b> markup is expected to be rendered, so only its text remains.
        assertEquals("Tonight 2-3h", text(dialog, R.id.DialogContentText));
        assertEquals(string(R.string.continue_button), text(dialog, R.id.DialogButton1));
        assertEquals(string(R.string.view_more), text(dialog, R.id.DialogButton2));

        Bundle common = new Bundle();
        common.putString("title", "Server");
        common.putString("content", "Out of service");
        dialog = open(102, common);
        assertEquals("Server", text(dialog, R.id.DialogTitleText));
        assertEquals("Out of service", text(dialog, R.id.DialogContentText));
        // The common dialog's first button carries the sure text.
        assertEquals(string(R.string.sure_btn), text(dialog, R.id.DialogButton1));
    }

    @Test
    public void connectionErrorListsTheServersAndKeepsTheChoice() {
        Bundle args = new Bundle();
        args.putInt("api", 0);
        Dialog dialog = open(2, args);
        assertEquals(string(R.string.connect_failed_title), text(dialog, R.id.DialogTitleText));
        assertEquals(string(R.string.connect_failed_content), text(dialog, R.id.DialogContentText));

        // The first button is expected to show the server list in the same dialog, since the list
        // is looked up there.
        dialog.findViewById(R.id.DialogButton1).performClick();
        ListView servers = (ListView) dialog.findViewById(R.id.DialogListView);
        String[] entries = activity.getResources().getStringArray(R.array.pref_entries_server);
        assertEquals(entries.length, servers.getAdapter().getCount());
        assertEquals(entries[1], servers.getAdapter().getItem(1));

        // performItemClick at position 1 picks the second entry, and the settings then return 1 as
        // the chosen server.
        servers.performItemClick(null, 1, 1);
        assertEquals(1, new SettingsManager(activity).getApiServer());
    }
}
