// Stands in for the dash camera maker's client code: fetches and parses the camera's file lists.
package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

import java.net.URL;
import java.util.ArrayList;

import tw.com.a_i_t.IPCamViewer.CameraCommand;

public class FileBrowserModel {

    public static class ModelException extends Exception {
        public ModelException(String message) {
            super(message);
        }
    }

    /** The format the local screens give an extension; all when none matches. */
    private static FileNode.Format formatOf(String name) {
        String ext = name.substring(name.lastIndexOf('.') + 1);
        if (ext.equalsIgnoreCase("jpg") || ext.equalsIgnoreCase("jpeg")) {
            return FileNode.Format.jpeg;
        } else if (ext.equalsIgnoreCase("avi")) {
            return FileNode.Format.avi;
        } else if (ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("3gp")) {
            return FileNode.Format.mov;
        } else if (ext.equalsIgnoreCase("mp4")) {
            return FileNode.Format.mp4;
        }
        return FileNode.Format.all;
    }

    /**
     * Sends a list command. The reply is an OK group (0, OK, Camera.File.Count=N) followed by one
     * line per file: size,attr,time,name (the name last, so it may hold commas).
     */
    public static ArrayList<FileNode> fetchFileList(URL url) throws ModelException {
        String reply = url == null ? null : CameraCommand.sendRequest(url);
        if (reply == null) {
            throw new ModelException("the camera does not answer");
        }
        String[] lines = reply.split("\n");
        if (lines.length < 2 || !lines[1].contains("OK")) {
            throw new ModelException("the camera refused the list: " + reply);
        }
        ArrayList<FileNode> nodes = new ArrayList<>();
        for (int i = 3; i < lines.length; i++) {
            String[] parts = lines[i].trim().split(",", 4);
            if (parts.length < 4) {
                continue;
            }
            FileNode.Format format = formatOf(parts[3]);
            if (format == FileNode.Format.all) {
                continue;
            }
            try {
                nodes.add(new FileNode(parts[3], format, Integer.parseInt(parts[0]), parts[1], parts[2]));
            } catch (NumberFormatException e) {
                // a malformed line is skipped
            }
        }
        return nodes;
    }
}
