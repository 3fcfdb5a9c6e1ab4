// Stand-in for the outside social share SDK: the error passed to sign-in listeners.
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
