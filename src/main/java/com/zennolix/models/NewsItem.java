package com.zennolix.models;

import java.util.ArrayList;

/**
 * A post of the news feed.
 */
public class NewsItem {

    /**
     * notice_subject
     */
    public String title;
    /**
     * notice
     */
    public String description;
    /**
     * created_by
     */
    public String senderName;
    /**
     * class_section
     */
    public String className;
    /**
     * send_to_user
     */
    public String targetName;
    /**
     * notice_for
     */
    public int audienceType;
    /**
     * ago_time
     */
    public String ago;
    /**
     * news_created_date; the last one is the load-more cursor.
     */
    public String timestamp;
    public ArrayList<LogMedia> attachments = new ArrayList<>();

    public NewsItem() {
    }
}
