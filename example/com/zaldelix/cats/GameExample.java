/*
 * Drives every bridge through one short session on top of the activity GameTest has already
 * created and resumed. Privacy is accepted by clicking the dialog, then sign-in, a token request
 * and a deep link follow, and finally a reminder is scheduled and fired after the game is paused.
 * Engine.calls is cleared only in GameTest's setup, so the final printout lists every call of the
 * whole session in order. The engineHeard calls in between only drain the UI and game threads.
 */
package com.zaldelix.cats;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zaldelix.cats.anrsupervisor.AnrSupervisorFacade;
import com.zaldelix.cats.deeplinks.DeeplinkManager;
import com.zaldelix.cats.quicksdk.QuickSdkAPI;
import com.zf3.notifications.AndroidNotificationManager;

import java.lang.reflect.Method;

import engine.Engine;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Plays the game engine: GameTest launches GameActivity under Robolectric, this creates the
 * bridges as the engine does, calls a few of their jobs and prints what the engine heard.
 * Run: mvn -B test -Dtest=GameExample
 */
public class GameExample extends GameTest {
    /** The engine calls the facade's package-private methods through JNI, which ignores access. */
    private static void callFacade(AnrSupervisorFacade facade, String name) throws Exception {
        // The method is looked up by name with no parameter types, so only a no-argument method
        // such as start or stop can be called this way.
        Method method = AnrSupervisorFacade.class.getDeclaredMethod(name);
        method.setAccessible(true);
        method.invoke(facade);
    }

    @Test
    public void playTheEngine() throws Exception {
        QuickSdkAPI quickSdk = new QuickSdkAPI();
        AndroidNotificationManager notifications = new AndroidNotificationManager(1L);
        new DeeplinkManager();
        AnrSupervisorFacade anrSupervisor = new AnrSupervisorFacade();
        callFacade(anrSupervisor, "start");

        quickSdk.initSdk();
        // On a fresh launch initSdk finds no stored acceptance and shows the privacy dialog.
        // Clicking its positive button accepts it and lets initialisation go on.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        engineHeard();
        quickSdk.login();
        notifications.requestToken();
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("zaldelixcats://shop/item/7")));

        Bundle reminder = new Bundle();
        reminder.putInt("id", 1);
        reminder.putString("message", "The cats miss you");
        notifications.schedule(reminder);
        // Pausing clears the activity's resumed flag, which its NotificationGate reports; while
        // the game is resumed, a fired reminder would be held back.
        controller.pause();
        ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        // Fires each scheduled alarm at once instead of waiting for its time, which is what gets
        // the reminder shown.
        alarms.getScheduledAlarms().forEach(alarms::fireAlarm);
        engineHeard();
        callFacade(anrSupervisor, "stop");
        quickSdk.cleanup();

        System.out.println("The engine heard:");
        Engine.calls.forEach(call -> System.out.println("  " + call.name() + call.args()));
        System.out.println("Notifications shown: " + shadowOf(activity.getSystemService(NotificationManager.class)).size());
    }
}
