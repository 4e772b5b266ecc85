/*
 * Reads and sets the CPU frequency governor of cpu0 through a root shell. Every method sends a
 * shell command string to applyGovernor, which runs it under su and returns what it printed. The
 * mode methods read the list of available governors and write the first preferred name found in
 * it. If none is found they call stock, which writes the governor saved under "defaultGovernor" in
 * the "prefs" preferences.
 */
package com.welvarel.rootmasterpro;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class GovernorApply {

    /**
     * The command is written before "exit", so it must end with a newline or both would run as one
     * line. Output lines are joined with no separator once the shell has exited. An IOException
     * yields an empty string, and an interrupted wait yields "failed" followed by any output.
     */
    private static String applyGovernor(String command) {
        String out = "";
        try {
            Process p = Runtime.getRuntime().exec("su");

            DataOutputStream dos = new DataOutputStream(p.getOutputStream());

            dos.writeBytes(command);
            dos.writeBytes("exit\n");
            dos.flush();

            try {
                p.waitFor();
            }
            catch (InterruptedException e) {
                e.printStackTrace();
                out = "failed";
            }

            BufferedReader is = new BufferedReader(new InputStreamReader(p.getInputStream()));

            String line;
            while((line = is.readLine()) != null && line != "") {
                out += line;
            }
            is.close();
            dos.close();
            p.destroy();


        }
        catch(IOException e) {
            e.printStackTrace();
        }
        return out;
    }
    public static String currGov(){
        return  applyGovernor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");

    }

    public static String getGovs(){
        // The names come back as one line, so callers test for a governor with a substring check.
        return  applyGovernor("cat /sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors\n");
    }

    public static void speed(Context context){
        if(getGovs().contains("performance"))applyGovernor("echo \"performance\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else stock(context);

    }

    /**
     * Writes the first name in this order that the kernel lists.
     */
    public static void battery(Context context){
        String govs = getGovs();
        if(govs.contains("conservative"))applyGovernor("echo \"conservative\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("wheatley"))applyGovernor("echo \"wheatley\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("ondemandx"))applyGovernor("echo \"ondemandx\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("smoothass"))applyGovernor("echo \"smoothass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("lagfree"))applyGovernor("echo \"lagfree\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("scary"))applyGovernor("echo \"scary\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("smartassV2"))applyGovernor("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else stock(context);
    }

    /**
     * smartassV2 is tested before smartass, and interactivex before interactive, because the
     * shorter name is a substring of the longer one and would be chosen even when only the longer
     * governor exists.
     */
    public static void stability(Context context){
        String govs = getGovs();
        if(govs.contains("smartassV2"))applyGovernor("echo \"smartassV2\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("interactivex"))applyGovernor("echo \"interactivex\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("smartass"))applyGovernor("echo \"smartass\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("interactive"))applyGovernor("echo \"interactive\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("intellidemand"))applyGovernor("echo \"intellidemand\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("savagedzen"))applyGovernor("echo \"savagedzen\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("hotplug"))applyGovernor("echo \"hotplug\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else if (govs.contains("pegasusq"))applyGovernor("echo \"pegasusq\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");
        else stock(context);
    }

    public static void stock(Context context){

        // With no saved value, both the write and the log line use "ondemand".
        applyGovernor("echo \""+context.getSharedPreferences("prefs", Context.MODE_PRIVATE).
                getString("defaultGovernor","ondemand")+"\" > /sys/devices/system/cpu/cpu0/cpufreq/scaling_governor\n");

        Log.e("EVENT" , "stock:"+ context.getSharedPreferences("prefs", Context.MODE_PRIVATE).
                getString("defaultGovernor","ondemand")+"\n");
    }

}
