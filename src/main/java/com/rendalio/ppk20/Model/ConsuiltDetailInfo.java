/*
 * Holds a status code, a message and one detail record with source, content, time, title, ids,
 * image and link strings, plus its list of comments.
 */
package com.rendalio.ppk20.Model;

import java.util.List;

/**
 * 资讯详情
 */
public class ConsuiltDetailInfo {

    public String code;
    public String msg;
    public ConsuiltAlldata result;

    public static class ConsuiltAlldata {
        public String origin;
        public String content;
        public String time;
        public String tilte;
        public String collectId;
        public String thumbImg;
        public String url;
        public String id;

        public List<Comment> commentlist;
    }

    /**
     * Each comment names two parties, initiator and respondent, each with id, name and logo, plus
     * its content and time.
     */
    public static class Comment {
        public String id;
        public String initiator;
        public String initiatorName;
        public String respondent;
        public String respondentName;
        public String initiatorLogo;
        public String respondentLogo;
        public String content;
        public String time;
    }
}
