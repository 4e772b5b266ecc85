/*
 * Robolectric tests of the apps page and the settings panel. They cover the grouped, size-sorted
 * app lists and selecting apps. They also run disable, uninstall, clear, protect and restart
 * through the confirm button and the terminal. Further tests enable and unprotect apps from the
 * settings list and set up the password. The helpers read list rows through their text view, tap a
 * row's button by its label, and wait on the main looper until the terminal prints its closing
 * line. setUp installs two user apps and one system app, with sizes of 1000, 3000 and 2000.
 */
package com.welvarel.rootmasterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.welvarel.rootmasterpro.process.FragmentApps;
import com.welvarel.rootmasterpro.process.ViewSettings;
import com.welvarel.rootmasterpro.process.protector.ScreenService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ProcessMemory.class)
public class AppsTest {
    MainActivity main;
    SharedPreferences prefs = Device.app().getSharedPreferences("prefs", 0);
    PackageManager pm = Device.app().getPackageManager();

    @Before
    public void setUp() throws Exception {
        Device.reset();
        install("com.a.small", "Small", false, 1000);
        install("com.b.big", "Big", false, 3000);
        install("com.c.sys", "Sys", true, 2000);
    }

    /** A package as a device has it: with an icon and a launcher activity. */
    void install(String pkg, String label, boolean system, int kb) throws Exception {
        // The added activity with a MAIN/LAUNCHER filter gives the package a launcher entry.
        Device.install(pkg, label, system, kb);
        ShadowPackageManager spm = shadowOf(pm);
        ComponentName c = new ComponentName(pkg, pkg + ".Main");
        spm.addActivityIfNotPresent(c);
        IntentFilter f = new IntentFilter(Intent.ACTION_MAIN);
        f.addCategory(Intent.CATEGORY_LAUNCHER);
        spm.addIntentFilterForActivity(c, f);
    }

    void start() throws Exception {
        main = Device.startMain();
        // The list fills only after the main looper has run, so the test waits until it has rows.
        Device.idleUntil(() -> !rows(appsList()).isEmpty());
    }

    void disable(String pkg) {
        pm.setApplicationEnabledSetting(pkg, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
    }

    ListView appsList() {
        // The apps page is found by its fragment type; the result is null if the pager has not
        // created it.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof FragmentApps) return f.getView().findViewById(R.id.list);
        return null;
    }

    ListView settingsList() {
        return main.findViewById(R.id.settingsLayout).findViewById(R.id.list);
    }

    static List<String> rows(ListView list) {
        List<String> r = new ArrayList<>();
        // A missing adapter gives an empty list, and any row without a text view is left out.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            TextView t = list.getAdapter().getView(i, null, list).findViewById(R.id.text);
            if (t != null) r.add(t.getText().toString());
        }
        return r;
    }

    static void tap(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView t = row.findViewById(R.id.text);
            // Every row with a matching label gets its button clicked, not just the first.
            if (t != null && t.getText().toString().equals(label)) row.findViewById(R.id.button).performClick();
        }
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    boolean shown(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Selects the apps, taps the action button and CONFIRM; returns what the terminal shows at the end. */
    String act(int button, String... labels) throws Exception {
        for (String l : labels) tap(appsList(), l);
        main.findViewById(button).performClick();
        main.findViewById(R.id.yesButton).performClick();
        return finish();
    }

    String finish() throws Exception {
        // The test treats this line as the end of the command's output.
        Device.idleUntil(() -> text(R.id.terminalText).contains("Touch screen to continue"));
        String log = text(R.id.terminalText);
        // Touching the terminal continues, as its last line asks, and the 500 ms idle lets what
        // follows run.
        main.findViewById(R.id.terminalLayout).performClick();
        Device.idleFor(500);
        return log;
    }

    @Test
    public void appsListedBySizeInGroupsAndSettingsListShowsDisabledAndProtected() throws Exception {
        install("com.d.sys2", "Sys2", true, 2500);
        install("com.e.off", "Off", false, 500);
        disable("com.e.off");
        install("com.f.locked", "Locked", false, 700);
        prefs.edit().putBoolean("com.f.lockedPW_PROTECTED", true).commit();
        start();
        Device.idleUntil(() -> !rows(settingsList()).isEmpty());
        // Each group is sorted by size, largest first: Big at 3000 before Small at 1000, and Sys2
        // at 2500 before Sys at 2000. Off and Locked are installed but left out of the apps list;
        // they appear only in the settings list.
        assertEquals(Arrays.asList("INSTALLED APPS", "Big", "Small", "SYSTEM APPS", "Sys2", "Sys"), rows(appsList()));
        assertEquals(Arrays.asList("DISABLED APPS", "Off", "PROTECTED APPS", "Locked"), rows(settingsList()));
    }

    @Test
    public void disableWithRootSendsPmDisableAndMovesAppsToDisabled() throws Exception {
        start();
        tap(appsList(), "Big");
        tap(appsList(), "Small");
        // Big at 3000 plus Small at 1000 makes 4000, shown as 4 MB.
        assertEquals("2 Apps selected, 4 MB", text(R.id.selectText));
        assertEquals("Protect Disable Uninstall Clear", text(R.id.cText1) + " " + text(R.id.cText2) + " " + text(R.id.cText3) + " " + text(R.id.cText4));
        // With root, all four action buttons are shown.
        for (int b : new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.cText1}) assertTrue(shown(b));
        main.findViewById(R.id.button1).performClick();
        main.findViewById(R.id.yesButton).performClick();
        disable("com.b.big"); // what su's "pm disable" does on the device
        disable("com.a.small");
        // After the command header, each app gets a line with its label and its result.
        assertTrue(finish().contains("command: disable\n\nBig, result: success\nSmall, result: success\n"));
        assertTrue(Device.suLog().containsAll(Arrays.asList("pm disable com.b.big", "pm disable com.a.small")));
        // Disabled apps move to the settings list, and the empty INSTALLED APPS group is dropped
        // along with its header.
        Device.idleUntil(() -> rows(settingsList()).equals(Arrays.asList("DISABLED APPS", "Big", "Small")));
        assertEquals(Arrays.asList("SYSTEM APPS", "Sys"), rows(appsList()));
    }

    @Test
    public void uninstallReportsEachAppAndClearSendsPmClear() throws Exception {
        start();
        for (String l : new String[]{"Big", "Small"}) tap(appsList(), l);
        main.findViewById(R.id.button3).performClick();
        main.findViewById(R.id.yesButton).performClick();
        shadowOf(pm).deletePackage("com.b.big"); // the device removed Big; Small stays
        // Big, deleted from the package manager, reports success; Small, still installed, reports
        // failed.
        assertTrue(finish().contains("Big, result: success\nSmall, result: failed\n"));
        Device.idleUntil(() -> rows(appsList()).equals(Arrays.asList("INSTALLED APPS", "Small", "SYSTEM APPS", "Sys")));
        assertTrue(act(R.id.button4, "Sys").contains("command: clear\n\nSys, result: success\n"));
        // Uninstall is sent with -k, and clear is sent for the system app as well.
        assertTrue(Device.suLog().containsAll(Arrays.asList("pm uninstall -k com.b.big", "pm uninstall -k com.a.small", "pm clear com.c.sys")));
    }

    @Test
    public void withoutRootProtectAsksForPasswordAndRestartRelaunches() throws Exception {
        Device.refuseRoot(true);
        // The two runs give this app and Big one process each; the restart later kills Big's.
        Device.run(Device.app().getPackageName(), 40, 100, 9000); // this app, in front
        Device.run("com.b.big", 41, 400, 9000);
        start();
        // Clearing the earlier service starts lets the later check see only the one that protect
        // starts.
        shadowOf(Device.app()).clearStartedServices();
        tap(appsList(), "Small");
        assertEquals("1 App selected, 1 MB", text(R.id.selectText));
        // Without root, the Disable and Uninstall buttons are hidden, and only Protect and Restart
        // remain.
        assertFalse(shown(R.id.button1) || shown(R.id.button3));
        assertTrue(shown(R.id.button2) && shown(R.id.button4));
        assertEquals("Protect Restart", text(R.id.cText1) + " " + text(R.id.cText4));
        assertTrue(act(R.id.button2).contains("command: protect\n\nSmall, result: success\n"));
        // With no password stored in these prefs, protecting opens the dialog with the
        // new-password field.
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.password1).isShown());
        assertTrue(prefs.getBoolean("com.a.smallPW_PROTECTED", false));
        Device.idleUntil(() -> rows(settingsList()).equals(Arrays.asList("PROTECTED APPS", "Small")));
        // Protecting an app starts the lock service.
        assertEquals(ScreenService.class.getName(), shadowOf(Device.app()).getNextStartedService().getComponent().getClassName());

        assertTrue(act(R.id.button4, "Big").contains("command: restart\n\nBig, result: success\n"));
        assertEquals(1, Device.processes.size()); // Big's process was killed
        // The restarted app is launched again through an activity start.
        assertEquals("com.b.big", Device.nextStarted(main).getComponent().getPackageName());
        // Without root, no pm command reaches su.
        assertFalse(Device.suLog().toString().contains("pm "));
    }

    @Test
    public void tappingDisabledAppEnablesItAndProtectedAppLosesProtection() throws Exception {
        install("com.e.off", "Off", false, 500);
        disable("com.e.off");
        // Big starts out protected, so it is listed only in the settings list until it is
        // unprotected.
        prefs.edit().putBoolean("com.b.bigPW_PROTECTED", true).commit();
        start();
        tap(settingsList(), "Off");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable?", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // su returns false on errors, so the wait keeps polling until the command is logged.
        Device.idleUntil(() -> su("pm enable com.e.off"));

        tap(settingsList(), "Big");
        d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove protection?", shadowOf(d).getTitle().toString());
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.idleUntil(() -> !rows(settingsList()).contains("Big"));
        assertFalse(prefs.getBoolean("com.b.bigPW_PROTECTED", true));
        // Removing protection clears the flag and puts Big back in the apps list.
        assertTrue(rows(appsList()).contains("Big"));
    }

    @Test
    public void settingsPanelSetsPasswordAndOpensStoreAndMail() throws Exception {
        start();
        main.findViewById(R.id.settingsButton).performClick();
        assertTrue(shown(R.id.settingsLayout));

        main.findViewById(R.id.pwSetup).performClick();
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        View ok = d.getActionButton(DialogAction.POSITIVE);
        // OK stays disabled until both new-password fields hold the same text.
        assertFalse(ok.isEnabled());
        type(d, R.id.password1, "ab");
        type(d, R.id.password2, "ax");
        assertEquals("Password does not match", ((TextView) d.findViewById(R.id.pwInfo)).getText().toString());
        assertFalse(ok.isEnabled());
        type(d, R.id.password2, "ab");
        assertTrue(ok.isEnabled());
        ok.performClick();
        // Only a hashed form is stored, which this check against the plain text shows.
        assertFalse(prefs.getString("myPassword", "").equals("ab"));

        main.findViewById(R.id.pwSetup).performClick();
        d = (MaterialDialog) ShadowDialog.getLatestDialog();
        ok = d.getActionButton(DialogAction.POSITIVE);
        type(d, R.id.password1, "cd");
        type(d, R.id.password2, "cd");
        // Once a password exists, the dialog also asks for the current one, and OK stays disabled
        // until it matches.
        type(d, R.id.password0, "zz");
        assertEquals("Wrong current password", ((TextView) d.findViewById(R.id.pwInfo0)).getText().toString());
        assertFalse(ok.isEnabled());
        type(d, R.id.password0, "ab");
        ok.performClick();
        assertTrue(ViewSettings.passwordMatches(prefs.getString("myPassword", ""), "cd"));

        // Like opens the store page for this package; dislike starts a chooser that wraps a mailto
        // SENDTO intent.
        main.findViewById(R.id.like).performClick();
        Intent store = Device.nextStarted(main);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.welvarel.rootmasterpro", store.getDataString());
        main.findViewById(R.id.dislike).performClick();
        // The mail intent is read from EXTRA_INTENT of the started intent, where a chooser carries
        // it.
        Intent mail = Device.nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());

        main.findViewById(R.id.settingsBack).performClick();
        Animation a = main.findViewById(R.id.settingsLayout).getAnimation(); // frames: run the slide to its end
        // Asking for the transformation at the start time and again 1000 ms later takes the
        // animation past its end, which runs the end callback that hides the panel.
        for (int t : new int[]{0, 1000}) a.getTransformation(SystemClock.uptimeMillis() + t, new Transformation());
        Device.idleFor(100);
        assertEquals(View.GONE, main.findViewById(R.id.settingsLayout).getVisibility());
    }

    /**
     * Exceptions count as not yet logged, so this check can serve as an idleUntil condition.
     */
    static boolean su(String command) {
        try {
            return Device.suLog().contains(command);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * setText triggers the dialog's checks on the fields just as typing would.
     */
    static void type(MaterialDialog d, int id, String s) {
        ((EditText) d.findViewById(id)).setText(s);
    }
}
