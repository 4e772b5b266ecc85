// Stand-in for RootTools: root checks through the `su` found on PATH; written for this project from its callers.
package com.stericson.RootTools;

import com.stericson.RootTools.exceptions.RootDeniedException;
import com.stericson.RootTools.execution.Shell;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeoutException;

public class RootTools {
    public static boolean isAccessGiven() {
        try {
            Process p = new ProcessBuilder("su").redirectErrorStream(true).start();
            try (OutputStream o = p.getOutputStream()) {
                o.write("id\nexit\n".getBytes());
            } catch (IOException ignored) { // su may exit without reading
            }
            try (InputStream in = p.getInputStream()) {
                while (in.read() != -1) { }
            }
            // Root counts as given when su exits with code 0, whereas RootTools reads the `id`
            // output and requires uid=0.
            return p.waitFor() == 0;
        } catch (IOException e) {
            return false;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    public static boolean isBusyboxAvailable() {
        String path = System.getenv("PATH");
        if (path != null) {
            for (String dir : path.split(File.pathSeparator)) {
                File f = new File(dir, "busybox");
                if (f.isFile() && f.canExecute()) return true;
            }
        }
        return false;
    }

    public static Shell getShell(boolean root) throws IOException, TimeoutException, RootDeniedException {
        if (root && !isAccessGiven()) throw new RootDeniedException("Root access denied");
        return new Shell();
    }
}
