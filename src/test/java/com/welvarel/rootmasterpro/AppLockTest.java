/*
 * Robolectric tests of the app lock. They cover the lock service's repeating alarm, the overlay
 * shown while a protected app is on top, unlocking it with the password, and starting or stopping
 * the lock service at boot. setUp marks com.locked as protected and stores a hash of pw as the
 * password. top simulates the foreground app and one alarm tick.
 */
package com.welvarel.rootmasterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.welvarel.rootmasterpro.process.ViewSettings;
import com.welvarel.rootmasterpro.process.protector.Alarm;
import com.welvarel.rootmasterpro.process.protector.ScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ProcessMemory.class)
public class AppLockTest {
    SharedPreferences prefs = Device.app().getSharedPreferences("prefs", 0);
    ShadowAlarmManager alarms = shadowOf((AlarmManager) Device.app().getSystemService(Context.ALARM_SERVICE));
    ShadowAlarmManager.ScheduledAlarm alarm;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // The protection key is the package name followed by PW_PROTECTED.
        prefs.edit().putBoolean("com.locked" + "PW_PROTECTED", true).putString("myPassword", ViewSettings.hashPassword("pw", new byte[16])).commit();
    }

    List<View> windows() {
        // The shadow window manager lists the views added as windows, so its size counts the
        // overlays that are shown.
        return ((ShadowWindowManagerImpl) Shadow.extract(Device.app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** Puts the package's process in front, lets the alarm tick and checks that it set the next tick. */
    void top(String pkg) throws Exception {
        // Rebuilding the process list on each tick leaves pkg, com.other and one shared process
        // serving com.x and com.y running.
        Device.reset();
        Device.processes.add(new ActivityManager.RunningAppProcessInfo("shared", 9, new String[]{"com.x", "com.y"}));
        Device.run("com.other", 11, 400, 1000);
        Device.run(pkg, 10, 100, 1000);
        long now = System.currentTimeMillis();
        // Fires the alarm found last, so alarm must already hold a scheduled one before top is
        // called.
        alarm.operation.send();
        Device.idleFor(100);
        alarm = alarms.peekNextScheduledAlarm();
        // Each tick must schedule the next one at least 1500 ms ahead.
        assertTrue(alarm.triggerAtTime >= now + 1500);
    }

    void unlock(String password) {
        // The first window is taken to be the overlay, so an overlay must be showing.
        View overlay = windows().get(0);
        ((EditText) overlay.findViewById(R.id.overlayPassword)).setText(password);
        overlay.findViewById(R.id.overlayUnlock).performClick();
    }

    @Test
    public void lockServiceTicksEveryOneAndAHalfSecondsAndOverlayAsksForPassword() throws Exception {
        Robolectric.buildService(ScreenService.class).create().startCommand(0, 1);
        alarm = alarms.peekNextScheduledAlarm();
        // The first alarm lands about 1500 ms after the start, within a 1000 ms tolerance, and its
        // window length is zero.
        assertEquals(System.currentTimeMillis() + 1500, alarm.triggerAtTime, 1000);
        assertEquals(0, alarm.getWindowLengthMs());

        top("com.free"); // first tick: records the top app
        assertEquals(0, windows().size());
        top("com.locked");
        assertEquals(1, windows().size());
        assertTrue(Alarm.isShown);
        // A second tick on the same locked app keeps a single overlay.
        top("com.locked");
        assertEquals(1, windows().size());
        unlock("xx");
        assertEquals("Wrong password", ((TextView) windows().get(0).findViewById(R.id.overlayInfo)).getText().toString());
        unlock("pw");
        assertEquals(0, windows().size());
        // Once unlocked, the app stays open while it remains on top.
        top("com.locked");
        assertEquals(0, windows().size());

        // Leaving for another app and coming back locks it again, and leaving also removes the
        // overlay.
        top("com.free");
        top("com.locked");
        assertEquals(1, windows().size());
        top("com.free");
        assertEquals(0, windows().size());
    }

    @Test
    public void bootStartsLockServiceOnlyWhileAnAppIsProtected() throws Exception {
        ShadowApplication app = shadowOf(Device.app());
        // With app_running true, a boot broadcast starts ScreenService; with it false, nothing
        // starts and ScreenService is stopped.
        prefs.edit().putBoolean("app_running", true).commit();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idleFor(100);
        assertEquals(ScreenService.class.getName(), app.getNextStartedService().getComponent().getClassName());
        prefs.edit().putBoolean("app_running", false).commit();
        Device.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Device.idleFor(100);
        assertEquals(null, app.getNextStartedService());
        assertEquals(ScreenService.class.getName(), app.getNextStoppedService().getComponent().getClassName());
    }
}
