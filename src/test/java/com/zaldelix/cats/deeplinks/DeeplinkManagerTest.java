/*
 * Expects a VIEW intent's URI to reach the engine once as onDeeplink, and a MAIN intent to send
 * nothing. After the activity is destroyed, the manager must ignore new-intent events. The list is
 * cleared first because the VIEW intent sent just before destroying adds its own call.
 */
package com.zaldelix.cats.deeplinks;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;

import com.zaldelix.cats.GameTest;
import com.zf3.core.events.NewIntentReceived;

import java.util.List;

import engine.Engine;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class DeeplinkManagerTest extends GameTest {
    @Test
    public void deepLinkReachesEngineUntilTheActivityIsDestroyed() throws Exception {
        new DeeplinkManager();
        Uri uri = Uri.parse("zaldelixcats://shop/item/7");

        controller.newIntent(new Intent(Intent.ACTION_VIEW, uri));
        controller.newIntent(new Intent(Intent.ACTION_MAIN));
        assertEquals(List.of(new Engine.Call("onDeeplink", List.of(uri))), Engine.calls);

        controller.newIntent(new Intent(Intent.ACTION_VIEW, uri));
        controller.pause().stop().destroy();
        Engine.calls.clear();
        EventBus.getDefault().post(new NewIntentReceived());
        assertEquals(List.of(), engineHeard());
    }
}
