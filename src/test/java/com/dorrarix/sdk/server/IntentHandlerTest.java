package com.dorrarix.sdk.server;

import android.content.Intent;

import org.junit.Test;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class IntentHandlerTest extends ServerTestBase {

    @Test
    public void opensAnImageAndPassesOnAWebAddress() throws Exception {
        assertEquals(0, post("/api/intent/image_view", "url=http%3A%2F%2Fpics.example%2Fa.png").getInt("error_code"));
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/*", view.getType());
        assertEquals("http://pics.example/a.png", view.getDataString());

        assertEquals(0, post("/api/intent/web", "url=http%3A%2F%2Fnews.example%2F").getInt("error_code"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The newest broadcast is the one sent for the web request.
        Intent message = sent.get(sent.size() - 1);
        assertEquals(5, message.getIntExtra("message_type", 0));
        assertEquals("http://news.example/", message.getStringExtra("message"));
    }
}
