// Stands in for the dash camera maker's client code: a background watch on the camera.
package tw.com.a_i_t.IPCamViewer;

import java.net.URL;

/**
 * Daemon thread that sends the version command every few seconds and keeps whether the camera
 * answered.
 */
public class CameraSniffer extends Thread {

    private static final long INTERVAL = 10000;
    private volatile boolean mConnected;

    public CameraSniffer() {
        super("CameraSniffer");
        setDaemon(true);
    }

    public boolean isConnected() {
        return mConnected;
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            URL url = CameraCommand.commandGetVersion();
            String reply = url == null ? null : CameraCommand.sendRequest(url);
            mConnected = reply != null && reply.contains("OK");
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
