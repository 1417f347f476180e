package com.cytavex.tv;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** Starts the stand-in servers of stubs/ for the tests, once each, on this machine. */
public final class Stubs {
    private static String xtream;
    private static boolean backend;

    private Stubs() {}

    /** The Xtream stand-in's base address, e.g. http://127.0.0.1:PORT (user and password "demo"). */
    public static synchronized String xtream() throws Exception {
        if (xtream == null) {
            int port;
            try (ServerSocket s = new ServerSocket(0)) { port = s.getLocalPort(); }
            start(port, "stubs/xtream/server.py", String.valueOf(port));
            xtream = "http://127.0.0.1:" + port;
        }
        return xtream;
    }

    /** The refusing backend stand-in, on the port of the app's default backend setting. */
    public static synchronized void backend() throws Exception {
        if (!backend) {
            start(8790, "stubs/backend/server.py", "8790");
            backend = true;
        }
    }

    private static void start(int port, String... args) throws Exception {
        String[] cmd = new String[args.length + 1];
        cmd[0] = "python3";
        System.arraycopy(args, 0, cmd, 1, args.length);
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true)
            .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        for (int i = 0; i < 100; i++) {
            try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (IOException e) { Thread.sleep(100); }
        }
        throw new IllegalStateException("stub did not start: " + String.join(" ", args));
    }
}
