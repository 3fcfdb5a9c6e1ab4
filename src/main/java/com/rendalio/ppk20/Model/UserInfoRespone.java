/*
 * Code and message with a result holding one user's name, account, logo, id, token, mobile and
 * email, all as strings.
 */
package com.rendalio.ppk20.Model;

/**
 * 用户登录信息！
 */
public class UserInfoRespone {
    public String code;
    public String msg;
    public UserInfo result;

    public static class UserInfo {
        public String userName;
        public String account;
        public String logo;
        public String id;
        public String token;
        public String mobile;
        public String email;
    }
}
