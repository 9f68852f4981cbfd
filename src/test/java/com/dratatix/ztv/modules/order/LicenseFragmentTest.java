/*
 * Tests the licence page after device registration. An empty card id must show a field error and
 * send no licenseUrl request. A card id the server refuses must show the dialog tagged getTag(102)
 * and the refusal text as the field error, with no dialog tagged getTag(104). Request counts come
 * from ApiServer and are compared before and after each submit.
 */
package com.dratatix.ztv.modules.order;

import android.widget.EditText;

import com.dratatix.ztv.R;
import com.dratatix.ztv.common.dialog.DialogFragmentFactory;
import com.dratatix.ztv.modules.PageHost;
import com.dratatix.ztv.modules.order.views.LicenseFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ztv.stub.api.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class LicenseFragmentTest {

    private LicenseFragment page;
    private PageHost host;

    @Before
    public void setUp() throws Exception {
        PageHost.register();
        page = LicenseFragment.newInstance();
        host = PageHost.show(page);
    }

    private EditText cardId() {
        return (EditText) page.getView().findViewById(R.id.cardID);
    }

    @Test
    public void emptyCardIdShowsTheFieldErrorAndSendsNothing() throws Exception {
        int asked = ApiServer.requestCount("licenseUrl");
        page.onClick(page.getView().findViewById(R.id.submit));
        assertEquals(page.getString(R.string.card_pay_err), cardId().getError().toString());
        // Waits 200 ms so that a request sent in the background would have reached the server
        // before the count is read.
        Thread.sleep(200);
        assertEquals(asked, ApiServer.requestCount("licenseUrl"));
    }

    @Test
    public void cardIdGoesToTheServerWhichRefusesIt() throws Exception {
        int asked = ApiServer.requestCount("licenseUrl");
        cardId().setText("1234-5678");
        page.onClick(page.getView().findViewById(R.id.submit));
        PageHost.waitFor(new PageHost.Condition() {
            @Override
            public boolean met() {
                return host.getSupportFragmentManager().findFragmentByTag(DialogFragmentFactory.getTag(102)) != null;
            }
        });
        // Exactly one licenseUrl request is expected for the submit.
        assertEquals(asked + 1, ApiServer.requestCount("licenseUrl"));
        assertEquals("This card cannot be activated", cardId().getError().toString());
        // Nothing offers the restart that a granted licence leads to.
        assertNull(host.getSupportFragmentManager().findFragmentByTag(DialogFragmentFactory.getTag(104)));
    }
}
