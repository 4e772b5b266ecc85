package com.welvarel.rootmasterpro;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;

/**
 * Stores the device's own settings once, before any mode changes them: the CPU governor that
 * GovernorApply.stock restores and the Dalvik heap sizes (in MB) that HeapSizeApply reads,
 * each kept under the command that reads it.
 */
public class DefaultSettings {

    public DefaultSettings(Context context) {
        SharedPreferences sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        if (sp.contains("getprop dalvik.vm.heapsize")) return;

        SharedPreferences.Editor editor = sp.edit();
        String governor = GovernorApply.currGov().trim();
        if (!governor.isEmpty()) editor.putString("defaultGovernor", governor);
        for (String command : new String[]{"getprop dalvik.vm.heapsize", "getprop dalvik.vm.heapgrowthlimit"}) {
            String value = "";
            try {
                value = new CMDExecuteRAM().run(command.split(" "), "/").replaceAll("[^0-9]", "");
            } catch (IOException e) {
                e.printStackTrace();
            }
            editor.putString(command, value);
        }
        editor.apply();
    }
}
