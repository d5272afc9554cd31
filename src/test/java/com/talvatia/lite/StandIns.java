package com.talvatia.lite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/** Starts the stand-ins of stubs/ for a test and waits until they answer. */
public final class StandIns {
    private StandIns() {}

    public static Process updateServer(int newestVersion, int port) throws IOException {
        return start("stubs/server/UpdateServer.java", String.valueOf(newestVersion), String.valueOf(port));
    }

    /** Runs a single-file Java stand-in and returns once it printed its first line. */
    static Process start(String source, String... args) throws IOException {
        String[] command = new String[args.length + 2];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = source;
        System.arraycopy(args, 0, command, 2, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null) throw new IOException(source + " did not start");
        return process;
    }
}
