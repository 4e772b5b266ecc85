/*
 * Checks launching from the launcher: the splash starts nothing at first and nothing twice, and
 * after about 10 s it starts MainActivity exactly once. The main screen must then show the
 * 13-entry drawer open and the pager on page 1, and must cache the heap sizes and the governor
 * that it read from the device files set up beforehand.
 */
package com.welvarel.rootmasterpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ProcessMemory.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
        // The build.prop entries and the current governor are what su's cat and getprop return,
        // and the assertions at the end check them in prefs.
        Device.deviceFile("/system/build.prop", "ro.product.model=x\ndalvik.vm.heapsize=384m\ndalvik.vm.heapgrowthlimit=192m\n");
        Device.deviceFile("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor", "interactive\n");
    }

    @Test
    public void launcherOpensMainScreenWithDrawerAndPager() throws Exception {
        Intent launch = Device.app().getPackageManager().getLaunchIntentForPackage(Device.app().getPackageName());
        // recreate() rebuilds the splash; both null checks ensure this leads to no early start and
        // no second start.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().recreate().get();
        assertEquals(null, Device.nextStarted(splash));
        Thread.sleep(10300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = Device.nextStarted(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(null, Device.nextStarted(splash));

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Device.idleFor(1000);
        Device.drawFrames(main);
        assertEquals(13, ((ListView) main.findViewById(R.id.left_drawer)).getAdapter().getCount());
        assertTrue(MainActivity.mDrawerLayout.isDrawerOpen(Gravity.LEFT));
        assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
        // The values are stored without their "m" suffix, so "384m" is saved as "384".
        assertEquals("384", Device.prefs().getString("getprop dalvik.vm.heapsize", null));
        assertEquals("192", Device.prefs().getString("getprop dalvik.vm.heapgrowthlimit", null));
        assertEquals("interactive", Device.prefs().getString("defaultGovernor", null));
    }
}
