/*
 * Robolectric tests that drive the main screen's drawer, each mode screen, the booster screen
 * (MovieScreen), the home-screen widget and the tutorial and about screens against the simulated
 * Device. They check what the user sees, along with the su command log, the remaining processes,
 * the saved preferences and the broadcasts sent. Each test starts from Device.reset(), because
 * Device keeps processes and memory figures in static collections and the su log and refuse flag
 * on disk. The helpers activate and press confirm a mode through its dialog, then build the
 * booster from the intent the main screen started.
 */
package com.welvarel.rootmasterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.echo.holographlibrary.Bar;
import com.echo.holographlibrary.BarGraph;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The ProcessMemory shadow makes getProcessMemoryInfo report the figures Device.run stored for
 * each pid, and makes killBackgroundProcesses remove the matching entries from Device.processes,
 * so kills can be asserted on that list.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ProcessMemory.class)
public class ModesTest {

    @Before
    public void setUp() throws Exception {
        // Without this reset, processes, the su log or a refusal flag from the previous test would
        // carry into this one.
        Device.reset();
    }

    private static String title(MainActivity m) {
        // Reads the toolbar title; the tests compare it against strings such as "Active - Big
        // Battery".
        return ((TextView) m.findViewById(R.id.tvTitle)).getText().toString();
    }

    private static boolean drawerOpen() {
        // mDrawerLayout is static on MainActivity, so this reflects the most recently created main
        // screen.
        return MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    private static String bars(BarGraph g) {
        String s = "";
        // Each value is truncated to an int and followed by a space, so bars of 20, 100 and 50
        // give "20 100 50 ", with the trailing space the expected strings include.
        for (Bar b : g.getBars()) s += (int) b.getValue() + " ";
        return s;
    }

    private static TextView text(ListView l, int i) {
        // getChildAt counts visible child views, not adapter positions; the two agree only while
        // the list is scrolled to the top.
        return l.getChildAt(i).findViewById(R.id.text);
    }


    /** Taps the button of the latest dialog. */
    private static void press(String button) {
        // Matches the button by exact text; if nothing matches, find returns null and performClick
        // throws, which fails the test.
        Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), button).performClick();
    }

    /** Activates the mode shown, confirms, and opens the booster as MainFragment starts it. */
    private static MovieScreen activate(MainActivity m) {
        m.findViewById(R.id.activate).performClick();
        press("Yes");
        Intent in = Device.nextStarted(m);
        // A start from the mode screen carries no "mode" extra, unlike the widget path, whose
        // intents carry "5" or "7".
        assertNull(in.getStringExtra("mode"));
        return Robolectric.buildActivity(MovieScreen.class, in).setup().get();
    }

    @Test
    public void drawerOpensScreensAndShowsActiveMode() throws Exception {
        // Seeding "active" with 8 before start is what makes the title name Big Battery, the mode
        // at drawer position 8.
        Device.prefs().edit().putInt("active", 8).commit();
        MainActivity m = Device.startMain();
        Device.drawFrames(m);
        assertEquals(13, ((ListView) m.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertEquals("Active - Big Battery", title(m));
        // barGraph is static on DrawerAdapter, so it shows the graph of the active mode set above.
        assertEquals("20 100 50 ", bars(DrawerAdapter.barGraph));
        // pos and titles are paired by index; screens has only three entries, so the Home tap
        // (position 1) is checked only through home_layout's visibility.
        int[] pos = {4, 11, 12, 1};
        String[] titles = {"Battery", "Tutorial", "About", "Home"};
        Class<?>[] screens = {MainFragment.class, MainFragmentTutorial.class, MainFragmentAbout.class};
        for (int i = 0; i < 4; i++) {
            Device.tapDrawer(m, pos[i]);
            assertEquals(titles[i], title(m));
            assertEquals(i == 3, m.findViewById(R.id.home_layout).getVisibility() == View.VISIBLE);
            if (i < 3) assertEquals(screens[i], m.getSupportFragmentManager().findFragmentById(R.id.content_frame).getClass());
        }
    }

    @Test
    public void modeScreenShowsTextsAndConfirmStartsBooster() throws Exception {
        MainActivity m = Device.startMain();
        // Drawer position 3 opens the Speed mode; the no-root test later expects "Active - Speed"
        // after activating from it.
        Device.tapDrawer(m, 3);
        View f = m.findViewById(R.id.content_frame);
        ListView list = f.findViewById(R.id.list);
        String[] texts = m.getResources().getStringArray(R.array.mode_speed);
        // All rows are laid out, so the child indices used below equal adapter positions.
        assertEquals(texts.length, list.getChildCount());
        assertEquals(texts[1], text(list, 1).getText().toString());
        assertEquals("80 30 50 ", bars(f.findViewById(R.id.bargraph)));
        int h = list.getChildAt(1).getHeight();
        // The first tap expands row 1 and the second collapses it back to height h.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getChildAt(1), 1, 1);
            Device.drawFrames(m);
            assertEquals(i == 0, list.getChildAt(1).getHeight() > h);
        }
        // Tapping row 1 and then row 2 should leave only row 2 open: row 1 returns to height h and
        // gets the down icon, while row 2 gets up.
        for (int row = 1; row < 3; row++) {
            list.performItemClick(list.getChildAt(row), row, row);
            Device.drawFrames(m);
        }
        assertEquals(h, list.getChildAt(1).getHeight());
        assertEquals(R.drawable.down, ((ListItem) list.getAdapter().getItem(1)).getDrawable());
        assertEquals(R.drawable.up, ((ListItem) list.getAdapter().getItem(2)).getDrawable());
        // The cast expects a plain ColorDrawable background; any other drawable type throws
        // ClassCastException.
        assertEquals(m.getResources().getColor(R.color.light_blue),
                ((ColorDrawable) f.findViewById(R.id.activate).getBackground()).getColor());
        assertNotNull(activate(m));
    }

    @Test
    public void boosterRunsBigBatteryAndRebootsOnYes() throws Exception {
        // "bigbattery" unlocks the mode, and the two getprop entries are the cached heap values
        // the boost reads; with these the expected build.prop edit writes heapsize=280m.
        Device.prefs().edit().putBoolean("bigbattery", true).putString("getprop dalvik.vm.heapsize", "256")
                .putString("getprop dalvik.vm.heapgrowthlimit", "128").commit();
        // Importance 400 is IMPORTANCE_BACKGROUND and 100 is IMPORTANCE_FOREGROUND; only the
        // background process should be killed, leaving com.front alone at the end.
        Device.run("com.back", 501, 400, 1000);
        Device.run("com.front", 502, 100, 1000);
        MainActivity m = Device.startMain();
        Device.tapDrawer(m, 8);
        MovieScreen ms = activate(m);
        TextView t = ms.findViewById(R.id.title);
        // The timings are staged: after 1 s the governor step shows, and after another 9.5 s the
        // run has reached success.
        Device.idleFor(1000);
        assertEquals("Setting conservative governor...", t.getText().toString());
        Device.idleFor(9500);
        assertEquals(m.getString(R.string.success), t.getText().toString());
        ListView lv = ms.findViewById(R.id.lv);
        String console = "";
        for (int i = 0; i < lv.getAdapter().getCount(); i++) console += lv.getAdapter().getItem(i) + "\n";
        // The console is expected to list CPU info first (lines beginning "processor") and, later,
        // a MemTotal: line.
        assertTrue(console, console.startsWith("processor") && console.contains("\nMemTotal:"));
        String su = String.join("\n", Device.suLog());
        String gov = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_";
        // The joined log must hold the governors cat immediately followed by the echo; reset
        // removed every device file, so with no governor list the expected choice is ondemand.
        assertTrue(su, su.contains("cat " + gov + "available_governors\necho \"ondemand\" > " + gov + "governor"));
        assertTrue(su, su.contains("mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system"));
        assertTrue(su, su.contains("sed -i -r 's/^.*(wifi.supplicant_scan_interval=)"));
        assertTrue(su, su.contains("sed -i -r 's/^.*(dalvik.vm.heapsize=).*$/dalvik.vm.heapsize=280m/g' /system/build.prop"));
        assertEquals(1, Device.processes.size());
        assertEquals("com.front", Device.processes.get(0).processName);

        // The first button press stores the active mode as 8 and asks about rebooting; Yes must
        // log a line that is exactly "reboot".
        ms.findViewById(R.id.button).performClick();
        assertEquals(8, Device.prefs().getInt("active", 0));
        press(m.getString(R.string.r_yes_dia));
        assertTrue(Device.suLog().contains("reboot"));
        // The second press gets No, which only finishes the booster; the title on the main screen
        // then shows the new active mode.
        ms.findViewById(R.id.button).performClick();
        press(m.getString(R.string.r_no_dia));
        assertTrue(ms.isFinishing());
        Device.drawFrames(m);
        assertEquals("Active - Big Battery", title(m));
    }

    @Test
    public void boosterWithoutRootFinishesOpensDrawerAndUpdatesWidget() throws Exception {
        MainActivity m = Device.startMain();
        Device.tapDrawer(m, 3);
        // Root is refused only after the main screen has started, so only the booster runs without
        // root.
        Device.refuseRoot(true);
        MovieScreen ms = activate(m);
        // An early press must not finish the booster; after 10.5 s of idling the same press
        // finishes it.
        ms.findViewById(R.id.button).performClick();
        assertFalse(ms.isFinishing());
        Device.idleFor(10500);
        ms.findViewById(R.id.button).performClick();
        assertTrue(ms.isFinishing());
        assertEquals(3, Device.prefs().getInt("active", 0));
        Device.drawFrames(m);
        assertEquals("Active - Speed", title(m));
        java.util.List<Intent> sent = shadowOf(Device.app()).getBroadcastIntents();
        // The most recent broadcast must be the widget update aimed at Widget, so the widget
        // redraws with the new mode.
        Intent b = sent.get(sent.size() - 1);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, b.getAction());
        assertEquals(Widget.class.getName(), b.getComponent().getClassName());
    }

    @Test
    public void widgetButtonStartsBoosterInItsMode() throws Exception {
        // Only Big Speed is unlocked; the governor list offers performance, which the Big Speed
        // run is expected to pick.
        Device.prefs().edit().putBoolean("bigspeed", true).commit();
        String gov = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_";
        Device.deviceFile(gov + "available_governors", "ondemand performance\n");
        Device.run("com.back", 501, 400, 1000);
        ShadowAppWidgetManager wm = shadowOf(AppWidgetManager.getInstance(Device.app()));
        // createWidget inflates R.layout.widget for Widget, and getViewFor returns the view its
        // buttons are clicked on.
        View w = wm.getViewFor(wm.createWidget(Widget.class, R.layout.widget));
        assertNotNull(((ImageView) w.findViewById(R.id.currMode)).getDrawable());
        w.findViewById(R.id.stability).performClick();
        Device.idleFor(100);
        assertEquals("5", shadowOf(Device.app()).getNextStartedActivity().getStringExtra("mode"));
        w.findViewById(R.id.speed).performClick();
        Device.idleFor(100);
        Intent in = shadowOf(Device.app()).getNextStartedActivity();
        // recreate() checks that the Big Speed dialog is still shown after the activity is
        // rebuilt.
        TransparentActivity ta = Robolectric.buildActivity(TransparentActivity.class, in).setup().recreate().get();
        assertNotNull(Device.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Big Speed"));
        press(ta.getString(R.string.activate));
        in = Device.nextStarted(ta);
        assertEquals("7", in.getStringExtra("mode"));
        MovieScreen ms = Robolectric.buildActivity(MovieScreen.class, in).setup().get();
        Device.idleFor(1000);
        assertEquals("Setting performance governor...", ((TextView) ms.findViewById(R.id.title)).getText().toString());
        assertTrue(String.join("\n", Device.suLog()).contains("cat " + gov + "available_governors\necho \"performance\" > " + gov + "governor"));
        // The single background process is expected to be gone after the Big Speed run.
        assertTrue(Device.processes.isEmpty());
    }

    @Test
    public void bigStabilityTakesTheInteractiveGovernor() throws Exception {
        String gov = "/sys/devices/system/cpu/cpu0/cpufreq/scaling_";
        Device.deviceFile(gov + "available_governors", "ondemand interactive performance\n");
        GovernorApply.stability(Device.app());
        assertEquals("echo \"interactive\" > " + gov + "governor", Device.suLog().get(1));
    }

    @Test
    public void tutorialShowsDividersAndAboutOpensMailAndStore() throws Exception {
        MainActivity m = Device.startMain();
        Device.tapDrawer(m, 11);
        ListView list = m.findViewById(R.id.content_frame).findViewById(R.id.list);
        String[] texts = m.getResources().getStringArray(R.array.mode_tutorial);
        assertEquals(texts.length, list.getAdapter().getCount());
        // Rows are expected to show the array texts with any "divider" prefix removed; the first
        // row reads DASHBOARD.
        assertEquals("DASHBOARD", text(list, 0).getText().toString());
        int h = list.getChildAt(1).getHeight();
        list.performItemClick(list.getChildAt(1), 1, 1);
        Device.drawFrames(m);
        assertTrue(list.getChildAt(1).getHeight() > h);
        list.smoothScrollToPosition(texts.length - 1);
        Device.drawFrames(m);
        // After scrolling to the end, the first visible position maps each child back to its array
        // entry: divider entries must use one text colour and the rest the other, compared as ARGB
        // ints.
        for (int i = 0; i < list.getChildCount(); i++) {
            String s = texts[list.getFirstVisiblePosition() + i];
            assertEquals(s.replace("divider", ""), text(list, i).getText().toString());
            assertEquals(s, s.startsWith("divider") ? 0xff1e88e5 : 0xde000000, text(list, i).getCurrentTextColor());
        }

        Device.tapDrawer(m, 12);
        View about = m.findViewById(R.id.content_frame);
        about.findViewById(R.id.button2).performClick();
        // The started intent carries the mail intent in Intent.EXTRA_INTENT, so the mail intent is
        // read from there.
        Intent mail = Device.nextStarted(m).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        about.findViewById(R.id.button3).performClick();
        // The store button must open the store page for the app's own package id.
        assertEquals("market://details?id=com.welvarel.rootmasterpro", Device.nextStarted(m).getDataString());
    }

    @Test
    public void menuToggleAndBackDriveDrawerAndDoubleBackExits() throws Exception {
        MainActivity m = Device.startMain();
        Device.drawFrames(m);
        // The main screen starts with its drawer open, so this first back closes it rather than
        // leaving the screen.
        m.onBackPressed();
        Device.drawFrames(m);
        assertFalse(drawerOpen());
        shadowOf(m).clickMenuItem(R.id.open_menu);
        Device.drawFrames(m);
        assertTrue(drawerOpen());
        // ivDrawer toggles the drawer: the first click closes the drawer the menu opened, and the
        // second reopens it.
        for (int i = 0; i < 2; i++) {
            m.findViewById(R.id.ivDrawer).performClick();
            Device.drawFrames(m);
            assertEquals(i == 1, drawerOpen());
        }
        m.onBackPressed();
        Device.drawFrames(m);
        assertFalse(drawerOpen());

        // With the drawer closed, one back press shows the exit toast. After 2.1 s that press has
        // lapsed, so the next press shows a second toast instead of exiting, and only a prompt
        // third press finishes the screen.
        int toasts = ShadowToast.shownToastCount();
        m.onBackPressed();
        assertEquals("Press again to exit", ShadowToast.getTextOfLatestToast());
        Device.idleFor(2100);
        m.onBackPressed();
        assertFalse(m.isFinishing());
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }
}
