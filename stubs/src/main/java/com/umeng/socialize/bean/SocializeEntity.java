// Stand-in for the outside social share SDK: the entity a share is posted under, named by the
// service descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {

    private final String mDescriptor;

    public SocializeEntity(String descriptor) {
        mDescriptor = descriptor;
    }

    @Override
    public String toString() {
        return "SocializeEntity[" + mDescriptor + "]";
    }
}
