/*
 * Rewrites dalvik.vm.heapsize in /system/build.prop for the "bigbattery" mode, using heap values
 * stored earlier in the "prefs" preferences. The edits are root command batches queued on a
 * RootTools shell, and each batch remounts /system read-write, runs sed, then remounts it
 * read-only.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;
import android.content.SharedPreferences;

import com.stericson.RootTools.RootTools;
import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.CommandCapture;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class HeapSizeApply {
	public static void setHeap(Context context, String mode) {
		SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
		try {
			// Both values are stored under keys shaped like the getprop command. A missing key
			// yields "exception", which fails parsing, and the outer catch then ends the method
			// with nothing changed.
			int heapsize = Integer.parseInt(sp.getString("getprop dalvik.vm.heapsize", "exception"));
			int heapgrowthlimit = Integer.parseInt(sp.getString("getprop dalvik.vm.heapgrowthlimit", "exception"));
			if (mode.equals("bigspeed")) {
				// Adds 20% rounded down to a multiple of 4. For heapsize 128 the increase is 25,
				// and 25 % 4 = 1, so 152 is compared with the growth limit.
				int increase = (int) (heapsize * 0.2);
				if (heapsize + increase - increase % 4 < heapgrowthlimit)
					return;
			}
			else if (mode.equals("bigbattery")) {
				int increase = (int) (heapsize * 0.1);
				// Adds 10% rounded down to a multiple of 4. For example, 128 gives an increase of
				// 12 and a new size of 140, while 100 gives 10 - 2 and a new size of 108.
				int newheapsize = heapsize + increase - increase % 4;

				CommandCapture command = null;
				if (RootTools.isAccessGiven()) {
					// This first batch sets wifi.supplicant_scan_interval to 150 in the same file,
					// before the heap edit.
					String[] arr = new String[] {
							"mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system", 
							"sed -i -r 's/^.*(wifi.supplicant_scan_interval=).*$/wifi.supplicant_scan_interval=150/g' /system/build.prop", 
							"mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system", 
					};
					
					RootTools.getShell(true).add(new CommandCapture(0, arr));
				}
				if (RootTools.isAccessGiven()) {
					String[] arr = new String[] {
							"mount -o remount,rw -t yaffs2 /dev/block/mtdblock3 /system", 
							"sed -i -r 's/^.*(dalvik.vm.heapsize=).*$/dalvik.vm.heapsize=" + newheapsize + "m/g' /system/build.prop", 
							"mount -o remount,ro -t yaffs2 /dev/block/mtdblock3 /system", 
					};
					command = new CommandCapture(0, arr);
				}
				
				try {
					RootTools.getShell(true).add(command);
				} catch (IOException e) {
					e.printStackTrace();
				} catch (TimeoutException e) {
					e.printStackTrace();
				} catch (RootDeniedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
		}
	}
}
