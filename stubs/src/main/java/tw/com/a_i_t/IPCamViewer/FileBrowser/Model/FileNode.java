// Stands in for the dash camera maker's client code: one file of a camera or local listing.
package tw.com.a_i_t.IPCamViewer.FileBrowser.Model;

public class FileNode {

    public enum Format { all, jpeg, avi, mov, mp4 }

    public String mName;
    public Format mFormat;
    public int mSize;
    public String mAttr;
    public String mTime;
    public boolean mSelected;

    public FileNode(String name, Format format, int size, String attr, String time)
            throws FileBrowserModel.ModelException {
        if (name == null || name.length() == 0) {
            throw new FileBrowserModel.ModelException("file node without a name");
        }
        mName = name;
        mFormat = format;
        mSize = size;
        mAttr = attr;
        mTime = time;
    }
}
