// Stand-in for the outside social share SDK: anything that can be passed to setShareMedia.
package com.umeng.socialize.media;

public interface UMediaObject {
}
