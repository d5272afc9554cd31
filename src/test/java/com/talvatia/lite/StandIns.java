package com.talvatia.lite;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

/** Starts the stand-ins of stubs/ for a test and waits until they answer. */
public final class StandIns {
    /** The stand-ins' loopback address; -Ddevice.host lets parallel runs use their own. */
    public static final String DEVICE_HOST = System.getProperty("device.host", "127.0.0.1");

    private StandIns() {}

    public static Process updateServer(int newestVersion, int port) throws Exception {
        return start("stubs/server/UpdateServer.java", String.valueOf(newestVersion), String.valueOf(port), DEVICE_HOST);
    }

    /** The camera device stand-in, sending frames made from a skin-toned test image with dark spots. */
    public static Process device() throws Exception {
        File jpg = new File("target/device-frame.jpg");
        BufferedImage image = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(220, 180, 160));
        g.fillRect(0, 0, 640, 480);
        g.setColor(new Color(90, 60, 50));
        for (int i = 0; i < 40; i++) g.fillOval(20 + (i * 97) % 600, 20 + (i * 53) % 440, 8, 8);
        g.dispose();
        ImageIO.write(image, "jpg", jpg);
        return start("stubs/device/DeviceStandIn.java", jpg.getPath(), DEVICE_HOST);
    }

    /** Sends one control line (e.g. "key MODE", "moisture 12000") to the running device stand-in. */
    public static void control(String line) throws IOException {
        try (Socket socket = new Socket(DEVICE_HOST, 5001)) {
            OutputStream out = socket.getOutputStream();
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /** Runs a single-file Java stand-in, its output in target/, and returns once it printed a line. */
    static Process start(String source, String... args) throws Exception {
        String[] command = new String[args.length + 2];
        command[0] = System.getProperty("java.home") + "/bin/java";
        command[1] = source;
        System.arraycopy(args, 0, command, 2, args.length);
        File log = new File("target", new File(source).getName() + ".log");
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(log).start();
        for (int i = 0; i < 300 && log.length() == 0; i++) {
            if (!process.isAlive()) throw new IOException(source + " ended: " + Files.readString(log.toPath()));
            Thread.sleep(50);
        }
        return process;
    }
}
