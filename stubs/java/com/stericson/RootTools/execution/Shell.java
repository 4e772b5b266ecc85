// Stand-in for RootTools' Shell: runs a command's lines through `su` on a background thread and
// reports output and the exit code on the main looper; written for this project from its callers.
package com.stericson.RootTools.execution;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class Shell {
    public void add(final CommandCapture c) {
        final String[] lines = c.commands;
        final Handler main = new Handler(Looper.getMainLooper());
        Thread t = new Thread(() -> {
            try {
                Process p = new ProcessBuilder("su").redirectError(ProcessBuilder.Redirect.INHERIT).start();
                try (Writer w = new OutputStreamWriter(p.getOutputStream())) {
                    for (String line : lines) w.write(line + "\n");
                    w.write("exit\n");
                } catch (IOException ignored) { // su exited without reading; its exit code tells
                }
                try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
                    for (String l; (l = r.readLine()) != null; ) {
                        final String line = l;
                        main.post(() -> c.commandOutput(c.id, line));
                    }
                }
                final int code = p.waitFor();
                main.post(() -> c.commandCompleted(c.id, code));
            } catch (IOException | InterruptedException e) {
                main.post(() -> c.commandTerminated(c.id, String.valueOf(e.getMessage())));
            }
        }, "su-shell");
        t.setDaemon(true);
        t.start();
    }
}
