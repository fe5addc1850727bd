/*
 * Exercises the SDK bridge through the engine's recorded callbacks. GameTest's setup has already
 * created and resumed the activity, so createApi finds the host entries. Most tests start from
 * init, which stores an earlier privacy acceptance, runs initSdk, drains its callbacks and clears
 * them, so assertions see only what the test itself triggered. Each test ends by cleaning up the
 * bridge and resetting the Payment singleton, whose answer would otherwise carry into the next
 * test.
 */
package com.zaldelix.cats.quicksdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

import com.quicksdk.Extend;
import com.quicksdk.Payment;
import com.quicksdk.User;
import com.zad.core.DelayedGAIDUpdateStarted;
import com.zaldelix.cats.GameTest;
import com.zaldelix.cats.quicksdk.entity.GameRoleInfo;
import com.zaldelix.cats.quicksdk.entity.OrderInfo;
import com.zf.AppStorage;
import com.zf3.threads.ThreadManager;

import java.util.List;

import engine.Engine;
import host.AppHost;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

public class QuickSdkAPITest extends GameTest {
    private QuickSdkAPI api;
    /**
     * Counts DelayedGAIDUpdateStarted events received while this test object is subscribed to the
     * default bus.
     */
    private int gaidUpdates;

    /** Created as the engine does, once the game activity has started. */
    @Before
    public void createApi() {
        api = new QuickSdkAPI();
    }

    @Subscribe
    public void onGaidUpdate(DelayedGAIDUpdateStarted event) {
        gaidUpdates++;
    }

    @After
    public void cleanupApi() {
        api.cleanup();
        Payment.getInstance().setAnswerPaid(false);
    }

    /** initSdk with the privacy policy accepted earlier, as on every launch after the first. */
    private void init() throws Exception {
        // commit writes synchronously, before initSdk checks the stored acceptance.
        AppStorage.preferences.putInt("qk_privacy_accept", 1, true);
        api.initSdk();
        engineHeard();
        Engine.calls.clear();
    }

    @Test
    public void initWithPrivacyAcceptedEarlierInitialisesTheSdk() throws Exception {
        // Subscribed only around initSdk, so gaidUpdates counts exactly the events that call
        // posts.
        EventBus.getDefault().register(this);
        AppStorage.preferences.putInt("qk_privacy_accept", 1, true);
        api.initSdk();
        EventBus.getDefault().unregister(this);
        assertEquals(List.of("onPrivacyAccepted", "onInitCompleted"), engineHeard());
        // The last call is onInitCompleted, and it carries a single true.
        assertEquals(List.of(true), lastCall().args());
        assertEquals(1, gaidUpdates);
    }

    @Test
    public void initWithoutThreadManagerRegistersNothing() {
        // Removing the ThreadManager registration affects only this test; the next test's activity
        // registers a new one in onCreate.
        AppHost.instance().register(ThreadManager.class, null);
        QuickSdkAPI orphan = new QuickSdkAPI();
        orphan.initSdk();
        assertFalse(EventBus.getDefault().isRegistered(orphan));
        assertEquals("Failed to initialise qiucksdk: thread manager is absent.",
            ShadowLog.getLogsForTag("QuickSdkAPI").get(0).msg);
    }

    @Test
    public void acceptingThePrivacyDialogStoresItAndInitialises() throws Exception {
        // No acceptance is stored at first, so initSdk shows the dialog instead of initialising.
        assertFalse(api.checkPrivacy());
        api.initSdk();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("onPrivacyAccepted", "onInitCompleted"), engineHeard());
        assertTrue(api.checkPrivacy());
    }

    @Test
    public void decliningThePrivacyDialogFinishesTheActivity() throws Exception {
        api.showPrivacy();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(List.of(), engineHeard());
        assertTrue(activity.isFinishing());
        assertFalse(api.checkPrivacy());
    }

    @Test
    public void onlyResultsOfItsOwnPermissionRequestInitialise() throws Exception {
        init();
        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        int[] denied = {PackageManager.PERMISSION_DENIED};
        // Neither a result under another request code nor one with empty arrays may initialise. A
        // result under 1000 with READ_PHONE_STATE does, even though it was denied.
        activity.onRequestPermissionsResult(12001, permissions, denied);
        activity.onRequestPermissionsResult(1000, new String[0], new int[0]);
        assertEquals(List.of(), engineHeard());
        activity.onRequestPermissionsResult(1000, permissions, denied);
        assertEquals(List.of("onInitCompleted"), engineHeard());
    }

    @Test
    public void loginSignsInAGuest() throws Exception {
        init();
        api.login();
        assertEquals(List.of("onLoginSuccessed"), engineHeard());
        // The success callback is expected to carry three non-null arguments.
        assertEquals(3, lastCall().args().stream().filter(arg -> arg != null).count());
    }

    @Test
    public void logoutSucceedsOnlyWhenSignedIn() throws Exception {
        init();
        api.login();
        api.logout();
        // The second logout comes after the user is signed out and must fail.
        api.logout();
        assertEquals(List.of("onLoginSuccessed", "onLogoutSuccessed", "onLogoutFailed"), engineHeard());
    }

    @Test
    public void switchAccountThroughCallFunctionSignsInAnotherGuest() throws Exception {
        init();
        api.login();
        // 99 is not a supported function, so callFunction returns false and nothing is sent.
        assertFalse(api.callFunction(99));
        assertTrue(api.callFunction(Extend.FUNC_SWITCH_ACCOUNT));
        assertEquals(List.of("onLoginSuccessed", "onSwitchAccountSuccessed"), engineHeard());
        // The switch callback's first argument must differ from the login callback's first
        // argument, which shows that another guest was signed in.
        assertNotEquals(Engine.calls.get(0).args().get(0), lastCall().args().get(0));
    }

    @Test
    public void payIsUnpaidUnlessTheBillingStandInIsSetPaid() throws Exception {
        init();
        OrderInfo order = new OrderInfo();
        order.setOrderId("order-1");
        order.setExtrasParams("gems=100");
        // Payment answers unpaid by default, which gives onPayFailed with only the order id. After
        // setAnswerPaid(true), the second pay succeeds with the order id, "guest" and the extras
        // string.
        api.pay(order, new GameRoleInfo());
        Payment.getInstance().setAnswerPaid(true);
        api.pay(order, new GameRoleInfo());
        // A single drain is enough; both results arrive in the order pay was called.
        engineHeard();
        assertEquals(List.of(new Engine.Call("onPayFailed", List.of("order-1")),
            new Engine.Call("onPaySuccessed", List.of("order-1", "guest", "gems=100"))), Engine.calls);
    }

    @Test
    public void exitSucceeds() throws Exception {
        init();
        api.exit();
        assertEquals(List.of("onExitSuccessed"), engineHeard());
    }

    @Test
    public void setRoleInfoHandsTheRoleToTheSdk() throws Exception {
        init();
        GameRoleInfo role = new GameRoleInfo();
        api.setRoleInfo(role, true);
        // assertSame requires the SDK to keep the caller's object rather than a copy.
        assertSame(role, User.getInstance().getGameRoleInfo());
    }

    @Test
    public void channelQueriesAnswerFromTheChannel() {
        // Needs no init, since these answers come straight from the channel.
        assertEquals(0, api.getChannelType());
        assertEquals("guest", api.getChannelName());
        assertEquals("local", api.getExtrasConfig("region"));
        assertEquals("1.0-standin", api.getSdkVersion());
        assertEquals("1.0-standin", api.getChannelSdkVersion());
        assertTrue(api.isFunctionSupported(Extend.FUNC_SWITCH_ACCOUNT));
        api.setShowExitDialog(true);
        assertTrue(api.isShowExitDialog());
    }

    @Test
    public void cleanupUnregistersFromTheEventBus() throws Exception {
        init();
        api.cleanup();
        // After cleanup the bridge is no longer a bus subscriber, so later posts cannot reach it.
        assertFalse(EventBus.getDefault().isRegistered(api));
    }
}
