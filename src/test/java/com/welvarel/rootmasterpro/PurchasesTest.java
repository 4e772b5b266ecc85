/*
 * Tests for paid features and ads. The first test walks the offers with no billing connection,
 * then feeds restored purchases in on a background thread and checks the saved flags, the menu,
 * the banner, the widget broadcast and the unlocked mode. The second checks that every screen's ad
 * containers hold a banner unless "removeads" is set.
 */
package com.welvarel.rootmasterpro;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Device.ProcessMemory.class)
public class PurchasesTest {

    @Before
    public void setUp() throws Exception {
        // Clears the shared process lists, su log and device files left by earlier tests.
        Device.reset();
    }

    /** Every ad container on screen, in view order (the main screen's own comes last). */
    private static List<ViewGroup> adContainers(View v, List<ViewGroup> found) {
        // The walk is depth-first and records a parent before its children, so containers come out
        // in view-tree order.
        if (v.getId() == R.id.adContainer) found.add((ViewGroup) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            adContainers(((ViewGroup) v).getChildAt(i), found);
        return found;
    }


    @Test
    public void unpaidOffersStartNothingAndRestoredPurchasesUnlock() throws Exception {
        MainActivity m = Device.startMain();
        Toolbar bar = m.findViewById(R.id.toolbar);
        assertTrue(bar.getMenu().findItem(R.id.remove).isVisible());
        shadowOf(m).clickMenuItem(R.id.remove);
        // BuyPro is static; the PRO dialog it shows is then read back through ShadowDialog.
        MainActivity.BuyPro();
        Dialog pro = ShadowDialog.getLatestDialog();
        View root = pro.getWindow().getDecorView();
        assertNotNull(Device.find(root, "Unlock PRO"));
        assertNotNull(Device.find(root, "No, thanks"));
        // UNLOCK must close the dialog even though no purchase can start here.
        Device.find(root, "UNLOCK").performClick();
        assertFalse(pro.isShowing());
        Device.tapDrawer(m, 7);
        Button activate = m.findViewById(R.id.content_frame).findViewById(R.id.activate);
        // Drawer position 7 holds a mode that is still locked, so its button shows the unlock
        // text; tapping it shows a toast and starts nothing.
        assertEquals(m.getString(R.string.unlock_mode), activate.getText().toString());
        activate.performClick();
        assertEquals("Try it later or update Google Play Services", ShadowToast.getTextOfLatestToast());
        assertNull(Device.nextStarted(m));

        Device.prefs().edit().putBoolean("pro", false).commit();
        List<Purchase> owned = new ArrayList<>();
        for (String sku : new String[]{MainActivity.SKU_SPEED, MainActivity.SKU_BATTERY, MainActivity.SKU_STABILITY,
                MainActivity.SKU_PRO, MainActivity.SKU_REMOVE_ADS})
            owned.add(new Purchase("{\"productId\":\"" + sku + "\",\"purchaseToken\":\"t\",\"purchaseState\":1}", "sig"));
        // Calling from another thread means the app's screen updates must reach the main looper,
        // which idleFor(100) then runs.
        Thread billing = new Thread(() -> m.onPurchaseHistoryRestored(owned));  // the library's own thread
        billing.start();
        billing.join();
        Device.idleFor(100);
        for (String flag : new String[]{"bigspeed", "bigbattery", "bigstability", "pro", "removeads"})
            assertTrue(flag, Device.prefs().getBoolean(flag, false));
        List<ViewGroup> ads = adContainers(m.getWindow().getDecorView(), new ArrayList<>());
        // Only the last container, the main screen's own, is checked for being emptied.
        assertEquals(0, ads.get(ads.size() - 1).getChildCount());
        assertFalse(bar.getMenu().findItem(R.id.remove).isVisible());
        List<Intent> sent = shadowOf(Device.app()).getBroadcastIntents();
        assertEquals(Widget.class.getName(), sent.get(sent.size() - 1).getComponent().getClassName());
        Device.tapDrawer(m, 7);
        activate = m.findViewById(R.id.content_frame).findViewById(R.id.activate);
        assertEquals(m.getString(R.string.activate), activate.getText().toString());
    }

    @Test
    public void bannersFillEveryScreenUnlessAdsRemoved() throws Exception {
        // Each pass rebuilds the main screen, so it reads "removeads" afresh.
        for (boolean removed : new boolean[]{false, true}) {
            Device.prefs().edit().putBoolean("removeads", removed).commit();
            MainActivity m = Device.startMain();
            for (int pos : new int[]{1, 3, 11, 12}) {
                Device.tapDrawer(m, pos);
                List<ViewGroup> ads = adContainers(m.getWindow().getDecorView(), new ArrayList<>());
                // The home screen (position 1) is expected to show four ad containers, and each
                // other screen five.
                assertEquals(pos == 1 ? 4 : 5, ads.size());
                for (ViewGroup c : ads) {
                    assertEquals(removed ? 0 : 1, c.getChildCount());
                    assertTrue(removed || c.getChildAt(0) instanceof AdView);
                }
            }
        }
    }
}
