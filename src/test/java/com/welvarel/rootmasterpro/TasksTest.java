/*
 * Tests for the task list on pager page 0 and the dashboard on page 1, against processes installed
 * and run through Device. They check the grouping and memory order of the rows and the totals on
 * screen. They also check which actions go through su, using oom_adj writes and force-stops, and
 * which work without it. Each test installs its packages before start(), because the first scan
 * runs when the main screen opens.
 */
package com.welvarel.rootmasterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.welvarel.rootmasterpro.process.FragmentMain;
import com.welvarel.rootmasterpro.process.FragmentTasksUser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ProcessMemory.class)
public class TasksTest {
    /**
     * Set by start(); the helpers that read the terminal or dashboard need start() to have run
     * first.
     */
    MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Tasks come from the shared static process list, so it must be emptied first.
        Device.reset();
    }

    /** Installs and runs a package. */
    private static void run(String pkg, boolean system, int pid, int importance, int mb) throws Exception {
        // Dropping the first four characters strips "com.", so rows read "one" or "two"; memory is
        // given in MB and stored as KB, so 20 becomes 20480 KB and shows as "20.00 MB".
        String label = pkg.substring(4);
        Device.install(pkg, label, system, 100);
        Device.run(pkg, pid, importance, mb * 1024);
    }

    /**
     * Page 0 is the task list and page 1 the dashboard; the false argument switches pages without
     * a scroll animation.
     */
    private void start(int page) throws Exception {
        main = Device.startMain();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(page, false);
        Device.idleFor(300);
    }

    private static ListView list() {
        // swipeLayout is static on FragmentTasksUser, so this is the list of the latest task
        // fragment.
        return FragmentTasksUser.swipeLayout.findViewById(R.id.list);
    }

    /** Each row of the task list as shown: its name, then its memory text. */
    private static List<String> rows() {
        List<String> r = new ArrayList<>();
        for (int i = 0; i < FragmentTasksUser.listAdapter.getCount(); i++) {
            // Building every row fresh through getView covers all adapter items, not only those on
            // screen; header rows have no mem_text and add only their name.
            View v = FragmentTasksUser.listAdapter.getView(i, null, list());
            TextView mem = v.findViewById(R.id.mem_text);
            r.add(((TextView) v.findViewById(R.id.text)).getText() + (mem == null ? "" : " " + mem.getText()));
        }
        return r;
    }

    /** Pulls the list down: the swipe layout calls its refresh listener. */
    private static void swipeDown() throws Exception {
        // The refresh listener is read from SwipeRefreshLayout's private field, because the swipe
        // gesture itself is not simulated.
        java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
        f.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) f.get(FragmentTasksUser.swipeLayout)).onRefresh();
    }

    /** The commands su received for packages. */
    private static List<String> su() throws Exception {
        List<String> r = new ArrayList<>();
        // Keeps only lines naming a package, which drops commands such as the governors cat.
        for (String l : Device.suLog()) if (l.contains("com.")) r.add(l);
        return r;
    }

    private View dashboard() {
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentMain) return f.getView();
        return null;
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private String terminal() {
        return text(main.findViewById(R.id.terminalLayout), R.id.terminalText);
    }

    /**
     * Six packages: importance 400 for one, two and the system package sys; 300 for three; 200 for
     * four; 100 for five.
     */
    private void setUpDevice() throws Exception {
        run("com.one", false, 101, 400, 20);
        run("com.two", false, 102, 400, 50);
        run("com.three", false, 103, 300, 10);
        run("com.four", false, 104, 200, 30);
        run("com.five", false, 105, 100, 40);
        run("com.sys", true, 106, 400, 60);
    }

    @Test
    public void taskListIsGroupedOrderedByMemoryAndSwipeRescans() throws Exception {
        setUpDevice();
        start(0);
        // Importance 400 falls under IN BACKGROUND, 300 under SERVICES, and 200 and 100 under IN
        // FOREGROUND. Within each group the order is memory descending, so sys (60) comes before
        // two (50) and one (20).
        assertEquals(Arrays.asList("IN BACKGROUND", "sys 60.00 MB", "two 50.00 MB", "one 20.00 MB",
                "SERVICES", "three 10.00 MB", "IN FOREGROUND", "five 40.00 MB", "four 30.00 MB"), rows());

        run("com.six", false, 107, 300, 15);
        swipeDown();
        // The rescan runs in the background, so the test waits for the new row before checking it.
        Device.idleUntil(() -> rows().contains("six 15.00 MB"));
        // Indices 4 to 6 are the SERVICES header and its rows; six (15 MB) sorts above three (10
        // MB).
        assertEquals(Arrays.asList("SERVICES", "six 15.00 MB", "three 10.00 MB"), rows().subList(4, 7));
    }

    @Test
    public void dashboardShowsUserTasksSwitchesActionAndKillsThem() throws Exception {
        setUpDevice();
        start(1);
        View dash = dashboard();
        // The four user tasks are two, one, three and four, making 50+20+10+30=110 MB; five
        // (importance 100) and the system package are left out.
        assertEquals("Boost\n All 4 user tasks, 110 MB", text(dash, R.id.circleText));
        assertEquals("+2", text(dash, R.id.progres_text3));
        // assertSame requires the very drawable object registered through setApplicationIcon for
        // com.two.
        assertSame(Device.app().getPackageManager().getApplicationIcon("com.two"),
                ((ImageView) dash.findViewById(R.id.progress_image1)).getDrawable());
        FragmentMain.btnHiber.performClick();
        assertEquals("Hibernate\n All 4 user tasks, 110 MB", text(dash, R.id.circleText));
        FragmentMain.btnKill.performClick();
        assertEquals("Kill\n All 4 user tasks, 110 MB", text(dash, R.id.circleText));

        FragmentMain.mainButton.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.terminalLayout).getVisibility());
        Device.idleUntil(() -> terminal().endsWith("Touch screen to continue"));
        // Results follow list order: two and one from the background group, then three, then four.
        assertTrue(terminal(), terminal().contains("command: kill\n\ntwo, result: success\none, result: success\n"
                + "three, result: success\nfour, result: success\n"));
        Device.idleUntil(() -> text(dash, R.id.circleText).startsWith("100% optimized"));
        // Kill goes through the ActivityManager shadow, so no package command reaches su.
        assertEquals(new ArrayList<>(), su());
        FragmentMain.mainButton.performClick();
        // After the kill, a second press has nothing left to act on and shows only a toast.
        assertEquals("No user tasks running...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dashboardHibernateIsProGatedThenForceStopsThroughRoot() throws Exception {
        setUpDevice();
        start(1);
        // Clearing "pro" after start makes hibernate show the PRO dialog instead of running; the
        // terminal stays hidden.
        Device.app().getSharedPreferences("prefs", 0).edit().putBoolean("pro", false).commit();
        FragmentMain.btnHiber.performClick();
        FragmentMain.mainButton.performClick();
        MaterialDialog pro = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(pro.isShowing());
        assertTrue(((TextView) pro.getCustomView()).getText().toString().startsWith("PRO unlocks"));
        assertEquals(View.GONE, main.findViewById(R.id.terminalLayout).getVisibility());

        Device.app().getSharedPreferences("prefs", 0).edit().putBoolean("pro", true).commit();
        FragmentMain.mainButton.performClick();
        Device.idleUntil(() -> terminal().endsWith("Touch screen to continue"));
        // With pro set, hibernate is expected to send one force-stop per user task through su, in
        // list order.
        assertEquals(Arrays.asList("am force-stop com.two", "am force-stop com.one", "am force-stop com.three",
                "am force-stop com.four"), su());
        assertTrue(terminal(), terminal().contains("command: hibernate\n\ntwo, result: "));
        assertTrue(terminal(), terminal().contains("four, result: "));

        // the rescan after it shows Boost again, and Boost is what the main button then runs
        main.findViewById(R.id.terminalLayout).performClick();
        View dash = dashboard();
        Device.idleUntil(() -> text(dash, R.id.circleText).equals("Boost\n All 4 user tasks, 110 MB"));
        FragmentMain.mainButton.performClick();
        Device.idleUntil(() -> terminal().endsWith("Touch screen to continue"));
        assertTrue(terminal(), terminal().contains("command: boost\n\ntwo, result: success\n"));
        // Log entries 0 to 3 are the four force-stops and 4 to 7 the boost writes in the same
        // order, so index 7 is the one for com.four.
        assertEquals("echo -17 > /proc/`pidof com.four`/oom_adj", su().get(7));
    }

    private void tap(String row) {
        // Clicks the button of every visible row whose name matches; rows without a text view are
        // skipped.
        ListView l = list();
        for (int i = 0; i < l.getChildCount(); i++) {
            TextView t = l.getChildAt(i).findViewById(R.id.text);
            if (t != null && t.getText().toString().equals(row)) l.getChildAt(i).findViewById(R.id.button).performClick();
        }
    }

    /** Runs an action on the selected rows: its button, CONFIRM, then waits for the terminal's end. */
    private String act(int button, String info) throws Exception {
        main.findViewById(button).performClick();
        // The confirmation panel must name the action and totals before CONFIRM is pressed.
        assertEquals(info, text(main.findViewById(R.id.infoLayout), R.id.circleText));
        main.findViewById(R.id.yesButton).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.terminalLayout).getVisibility());
        Device.idleUntil(() -> terminal().endsWith("Touch screen to continue"));
        String t = terminal();
        // Tapping the terminal closes it, so the next act starts with it hidden.
        main.findViewById(R.id.terminalLayout).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.terminalLayout).getVisibility());
        return t;
    }

    @Test
    public void selectedTasksBoostThroughRootThenShowBoostedAndHibernateForceStops() throws Exception {
        run("com.one", false, 101, 400, 20);
        run("com.two", false, 102, 400, 50);
        run("com.sys", true, 106, 100, 60);
        start(0);
        tap("two");
        tap("one");
        // two (50 MB) and one (20 MB) make 70 MB.
        assertEquals("2 Activities selected, 70 MB", text(main.findViewById(R.id.controlLayout), R.id.selectText));
        String t = act(R.id.button1, "Boost 2 activities, 70 MB");
        assertTrue(t, t.contains("command: boost\n\ntwo, result: success\none, result: success\n"));
        // With root, boost writes -17 to each task's oom_adj through su, looking the pid up with
        // pidof.
        assertEquals(Arrays.asList("echo -17 > /proc/`pidof com.two`/oom_adj", "echo -17 > /proc/`pidof com.one`/oom_adj"), su());
        Device.idleUntil(() -> rows().contains("two BOOSTED: 50.00 MB"));

        // Selecting the boosted row, pressing hibernate and deselecting it must leave the
        // confirmation panel hidden before one is selected.
        tap("two");
        main.findViewById(R.id.button2).performClick();
        tap("two");
        assertEquals(View.GONE, main.findViewById(R.id.infoLayout).getVisibility());
        tap("one");
        t = act(R.id.button2, "Hibernate 1 activity, 20 MB");
        assertTrue(t, t.contains("command: hibernate\n\none, result: "));
        // Entries 0 and 1 are the two boost writes, so index 2 is the first force-stop.
        assertEquals("am force-stop com.one", su().get(2));
    }

    @Test
    public void withoutRootBoostMarksTasksAndHibernateKillsThem() throws Exception {
        // With su refused, boost still reports success and marks the row; hibernate removes the
        // task, and no package command reaches su.
        Device.refuseRoot(true);
        run("com.one", false, 101, 400, 20);
        run("com.two", false, 102, 400, 50);
        run("com.sys", true, 106, 100, 60);
        start(0);
        tap("two");
        String t = act(R.id.button1, "Boost 1 activity, 50 MB");
        assertTrue(t, t.contains("command: boost\n\ntwo, result: success\n"));
        Device.idleUntil(() -> rows().contains("two BOOSTED: 50.00 MB"));

        tap("one");
        t = act(R.id.button2, "Hibernate 1 activity, 20 MB");
        assertTrue(t, t.contains("command: hibernate\n\none, result: success\n"));
        Device.idleUntil(() -> !rows().contains("one 20.00 MB"));
        assertEquals(new ArrayList<>(), su());
    }

    @Test
    public void killEndsTasksAndRestartRelaunchesThem() throws Exception {
        run("com.one", false, 101, 300, 20);
        run("com.two", false, 102, 400, 50);
        run("com.three", false, 103, 400, 10);
        run("com.sys", true, 106, 100, 60);
        ComponentName launcher = new ComponentName("com.one", "com.one.Main");
        // Only com.one gets a launcher activity, so a restart can relaunch it but not com.three.
        shadowOf(Device.app().getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(Device.app().getPackageManager()).addIntentFilterForActivity(launcher, filter);
        start(0);
        tap("two");
        String t = act(R.id.button3, "Kill 1 activity, 50 MB");
        assertTrue(t, t.contains("command: kill\n\ntwo, result: success\n"));
        Device.idleUntil(() -> !rows().contains("two 50.00 MB"));

        tap("one");
        tap("three");
        // one (20 MB) and three (10 MB) make 30 MB.
        t = act(R.id.button4, "Restart 2 activities, 30 MB");
        // three (importance 400) is listed before one (300), so its failure comes first even
        // though one was tapped first.
        assertTrue(t, t.contains("command: restart\n\nthree, result: failed\none, result: success\n"));
        assertEquals(launcher, Device.nextStarted(main).getComponent());
        assertEquals(new ArrayList<>(), su());
    }
}
