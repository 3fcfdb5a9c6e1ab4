// Stands in for the dash camera maker's client code: builds the camera's command URLs and sends
// them over HTTP. The commands are those the camera stand-in (stubs/server CameraServer) answers.
package tw.com.a_i_t.IPCamViewer;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Commands are GET {@code http://<camera ip>/cmd?op=<name>[&...]}; the reply is plain text in
 * groups of three lines: status code, "OK", key=value. A refused command answers "709\n?".
 */
public class CameraCommand {

    public static final String PROPERTY_VERSION = "Camera.Version";

    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 5000;

    /** The camera as host:port, from the system property camera.ip; null when not set. */
    public static String getCameraIp() {
        String ip = System.getProperty("camera.ip");
        return ip == null || ip.length() == 0 ? null : ip;
    }

    private static URL command(String query) {
        String ip = getCameraIp();
        if (ip == null) {
            return null;
        }
        try {
            return new URL("http://" + ip + "/cmd?op=" + query);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public static URL commandGetVersion() {
        return command("version");
    }

    public static URL commandRecordStatusUrl() {
        return command("recordstatus");
    }

    /** Asks which live stream the camera offers (Camera.Preview.RTSP.av=1, 2 or 3). */
    public static URL commandQueryAV1Url() {
        return command("streamtype");
    }

    /** Toggles recording. */
    public static URL commandCameraRecordUrl() {
        return command("record");
    }

    /** Asks the video resolution (Camera.Menu.VideoRes). */
    public static URL commandGetVideo() {
        return command("getvideores");
    }

    /** Sets the video resolution, e.g. 1080P30; the mode is not used. */
    public static URL commandSetmovieresolutionUrl(int mode, String resolution) {
        return resolution == null ? null : command("setvideores&value=" + encode(resolution));
    }

    public static URL commandListPhotoUrl() {
        return command("listphoto");
    }

    public static URL commandListVideoUrl() {
        return command("listvideo");
    }

    /** Deletes the camera file whose path is name (and a video's thumbnail). */
    public static URL commandDeleteFileUrl(String name) {
        return name == null ? null : command("delete&name=" + encode(name));
    }

    /** The JPEG thumbnail of the camera file name (a photo is its own thumbnail). */
    public static String GetThumbImg(String name) {
        return "http://" + getCameraIp() + "/thumb" + name;
    }

    /** Sends the GET and returns the reply text, null on any failure. */
    public static String sendRequest(URL url) {
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setUseCaches(false);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
                return out.toString("UTF-8");
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /** Sends params[0] in the background; subclasses handle the reply in onPostExecute. */
    public static class SendRequest extends AsyncTask<URL, Integer, String> {
        @Override
        protected String doInBackground(URL... params) {
            return params.length == 0 ? null : sendRequest(params[0]);
        }
    }
}
