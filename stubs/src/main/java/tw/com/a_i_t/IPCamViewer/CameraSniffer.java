// Stands in for the dash camera maker's client code: a background watch on the camera.
package tw.com.a_i_t.IPCamViewer;

import android.util.Log;

import java.net.URL;

/**
 * Daemon thread that sends the version command every few seconds and logs when the camera comes
 * into reach or goes out of it.
 */
public class CameraSniffer extends Thread {

    private static final long INTERVAL = 10000;
    private boolean mConnected;

    public CameraSniffer() {
        super("CameraSniffer");
        setDaemon(true);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            URL url = CameraCommand.commandGetVersion();
            String reply = url == null ? null : CameraCommand.sendRequest(url);
            boolean connected = reply != null && reply.contains("OK");
            if (connected != mConnected) {
                mConnected = connected;
                Log.i("CameraSniffer", connected ? "camera in reach" : "camera out of reach");
            }
            try {
                Thread.sleep(INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
