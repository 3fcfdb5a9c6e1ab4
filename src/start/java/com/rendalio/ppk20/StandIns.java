package com.rendalio.ppk20;

import com.rendalio.ppk20.stubs.AppServer;
import com.rendalio.ppk20.stubs.CameraServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Starts the server and camera stand-ins from stubs/ on this machine, once, and points the app's
 * settings at them: ppk20.base_url (URLConstants.BASE_URL) and camera.ip (CameraCommand). It must
 * run before the app's classes read those settings.
 */
public class StandIns {

    public static AppServer server;
    public static CameraServer camera;
    /** What the server stand-in printed, SMS codes among it. */
    public static final ByteArrayOutputStream serverLog = new ByteArrayOutputStream();

    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        PrintStream log = new PrintStream(new Tee(serverLog, System.out), true, "UTF-8");
        server = new AppServer(new File("stubs/server/articles.json"), 0, log);
        server.start();
        System.setProperty("ppk20.base_url", server.getBaseUrl());

        // The camera deletes for real, so it gets a copy of the sample SD card.
        File sd = Files.createTempDirectory("camera-sd").toFile();
        copy(new File("stubs/camera-sd"), sd);
        camera = new CameraServer(sd, 0);
        camera.start();
        System.setProperty("camera.ip", "127.0.0.1:" + camera.getPort());
    }

    static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    private static class Tee extends OutputStream {
        private final OutputStream a, b;

        Tee(OutputStream a, OutputStream b) {
            this.a = a;
            this.b = b;
        }

        @Override
        public synchronized void write(int c) throws IOException {
            a.write(c);
            b.write(c);
        }

        @Override
        public synchronized void write(byte[] buf, int off, int len) throws IOException {
            a.write(buf, off, len);
            b.write(buf, off, len);
        }
    }
}
