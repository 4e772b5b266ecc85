package com.welvarel.rootmasterpro;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The device the tests run the app on: installed packages, running processes with their memory,
 * the su stand-in's log (stubs/bin/su writes target/su/su.log and refuses while target/su/refuse exists)
 * and the files that su's cat and getprop read (target/su/device).
 * Tests that use processes run with @Config(shadows = Device.ProcessMemory.class).
 */
public class Device {

    static final File SU_DIR = new File("target/su");
    static final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
    static final Map<Integer, Integer> pssKb = new HashMap<>();

    /** The device's memory figures per process, and a kill that really ends the package's processes. */
    @Implements(ActivityManager.class)
    public static class ProcessMemory extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].dalvikPss = pssKb.getOrDefault(pids[i], 0);
            }
            return infos;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            processes.removeIf(p -> p.processName.equals(packageName));
            setProcesses(new ArrayList<>(processes));
        }
    }

    /** A fresh device: no processes, an empty su log, no device files, root granted. */
    static void reset() throws Exception {
        processes.clear();
        pssKb.clear();
        refuseRoot(false);
        new File(SU_DIR, "su.log").delete();
        if (new File(SU_DIR, "device").exists()) try (java.util.stream.Stream<java.nio.file.Path> files = Files.walk(new File(SU_DIR, "device").toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /** Gives the device a file, as su's cat and getprop read it. */
    static void deviceFile(String path, String text) throws Exception {
        File file = new File(SU_DIR, "device" + path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes());
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void install(String pkg, String label, boolean system, int apkKb) throws Exception {
        File apk = File.createTempFile(pkg, ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
            f.setLength(apkKb * 1000L);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.applicationInfo.enabled = true;
        info.applicationInfo.sourceDir = info.applicationInfo.publicSourceDir = apk.getPath();
        shadowOf(app().getPackageManager()).installPackage(info);
        shadowOf(app().getPackageManager()).setApplicationIcon(pkg, new android.graphics.drawable.ColorDrawable(apkKb));
    }

    static void run(String pkg, int pid, int importance, int memoryKb) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(pkg, pid, new String[]{pkg});
        info.importance = importance;
        processes.add(info);
        pssKb.put(pid, memoryKb);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(new ArrayList<>(processes));
    }

    static void refuseRoot(boolean refuse) throws Exception {
        SU_DIR.mkdirs();
        File flag = new File(SU_DIR, "refuse");
        if (refuse) flag.createNewFile();
        else flag.delete();
    }

    static List<String> suLog() throws Exception {
        File log = new File(SU_DIR, "su.log");
        return log.exists() ? Files.readAllLines(log.toPath()) : new ArrayList<>();
    }

    /** Lets the main looper and the background tasks run until the condition holds (at most 10 s). */
    static void idleUntil(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    static void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** The main screen as the splash opens it, once its first task scan has ended. */
    static MainActivity startMain() throws Exception {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("NoAddSplash", "NoAddSplash");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idleUntil(() -> com.welvarel.rootmasterpro.process.FragmentMain.isLoaded);
        idleFor(1000);
        return main;
    }

    /** Lets animations that move on drawing (the drawer's slide) run to their end. */
    static void drawFrames(Activity activity) throws Exception {
        android.view.View decor = activity.getWindow().getDecorView();
        android.graphics.Canvas canvas = new android.graphics.Canvas(
                android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        for (int i = 0; i < 40; i++) {
            decor.draw(canvas);
            idleFor(50);
        }
    }

    static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences("prefs", 0);
    }

    /** Taps a drawer entry and lets the drawer settle. */
    static void tapDrawer(MainActivity main, int position) throws Exception {
        ((android.widget.ListView) main.findViewById(R.id.left_drawer)).performItemClick(null, position, position);
        drawFrames(main);
    }

    /** The view under root that shows exactly this text. */
    static android.view.View find(android.view.View v, String text) {
        if (v instanceof android.widget.TextView && ((android.widget.TextView) v).getText().toString().equals(text)) return v;
        for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
            android.view.View found = find(((android.view.ViewGroup) v).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
