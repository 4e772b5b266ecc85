/*
 * Runs an external command from an argument array, in the given working directory when one is
 * passed, and returns its output and error text together as one string. The text comes back only
 * after the process closes its output, and each line ends with a newline.
 */
package com.welvarel.rootmasterpro;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Runs a command in a working directory and returns everything it printed, line by line.
 */
public class CMDExecuteCPU {

    public synchronized String run(String[] cmd, String workdirectory) throws IOException {
        ProcessBuilder builder = new ProcessBuilder(cmd);
        if (workdirectory != null) builder.directory(new File(workdirectory));
        // Merging stderr into stdout lets one reader collect the error messages too.
        builder.redirectErrorStream(true);
        Process process = builder.start();

        StringBuilder result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            result.append(line).append('\n');
        }
        reader.close();
        return result.toString();
    }
}
