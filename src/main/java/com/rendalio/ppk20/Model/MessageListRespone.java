/*
 * Unlike the code-based responses, the status is in respCode, and result is a bare list whose
 * entries hold image and id strings plus users with logo and name.
 */
package com.rendalio.ppk20.Model;

import java.util.List;

/**
 * 消息列表
 */
public class MessageListRespone {

    public String respCode;
    public String msg;
    public List<MessageInfo> result;

    public static class MessageInfo {
        public String informationImg;
        public String informationId;
        public String commentId;
        public List<UserInfo> users;
    }

    public static class UserInfo {
        public String logo;
        public String userName;
    }
}
