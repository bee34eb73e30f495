/*
 * Starts a server as a child java process in the given working directory, writes lines to its
 * standard input and collects everything it prints on a background thread. Tests either call run,
 * which types the lines and stops, or keep an instance, use type and awaitOutput while it runs,
 * and end with stop. After stop the input is closed and type can no longer be used.
 */
package com.example;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.TimeUnit;

/**
 * Runs the README's start command (the stand-in server of stubs/, with the mod woven in) in a
 * working directory, types console lines into it and collects what it prints.
 */
final class StandInServer {
    private final Process process;
    private final Writer console;
    /**
     * This is a StringBuffer because the reader thread appends while awaitOutput reads.
     */
    private final StringBuffer output = new StringBuffer();
    private final Thread outputReader;

    StandInServer(Path workDir) throws IOException {
        // target/classes is made absolute because the child runs in workDir, not in the test's
        // directory.
        String classPath = Path.of("target", "classes").toAbsolutePath() + File.pathSeparator
                + Files.readString(Path.of("target", "classpath.txt")).trim();
        // Error output is merged in, so logged failures show up in the same text.
        process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", classPath, "net.fabricmc.loader.launch.ServerLauncher")
                .directory(workDir.toFile())
                .redirectErrorStream(true)
                .start();
        console = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8);
        // Reading without pause keeps the child from blocking on a full pipe; the loop ends when
        // the process closes its output.
        outputReader = new Thread(() -> {
            try (InputStream input = process.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int read; (read = input.read(buffer)) >= 0; ) {
                    output.append(new String(buffer, 0, read, StandardCharsets.UTF_8));
                }
            } catch (IOException ignored) {
                // The process ended.
            }
        });
        outputReader.start();
    }

    /** Starts the server, types the lines, then "stop", and returns everything it printed. */
    static String run(Path workDir, String... lines) throws Exception {
        StandInServer server = new StandInServer(workDir);
        for (String line : lines) {
            server.type(line);
        }
        return server.stop();
    }

    /** Writes config/server-elo.json with a free web port, and returns that port. */
    static int configureFreePort(Path workDir) throws IOException {
        int port;
        // Port 0 lets the system pick a free port, and the socket is closed so the server can bind
        // it.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Files.createDirectories(workDir.resolve("config"));
        Files.writeString(workDir.resolve("config/server-elo.json"), "{\"publicHost\": \"localhost\", \"webPort\": " + port + "}");
        return port;
    }

    void type(String line) throws IOException {
        console.write(line + "\n");
        console.flush();
    }

    /** Waits until the output holds the text. */
    void awaitOutput(String text) throws InterruptedException {
        // Polls every 50 ms for up to 30 seconds and fails at once if the process has died.
        long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!output.toString().contains(text)) {
            if (System.nanoTime() > deadline || !process.isAlive()) {
                throw new AssertionError("No \"" + text + "\" in:\n" + output);
            }
            Thread.sleep(50);
        }
    }

    String stop() throws Exception {
        type("stop");
        console.close();
        // Closing the input leaves the child at end of input; joining the reader makes the
        // returned text complete.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new AssertionError("The server did not end after stop:\n" + output);
        }
        outputReader.join();
        return output.toString();
    }
}
