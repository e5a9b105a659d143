package com.zennolix.models;

/**
 * An online exam (question paper). Read by Gson, so the JSON keys are these field names.
 */
public class OnlineExam {

    public int questionId;
    public String name;
    public String paper;
    public String examDate;
    public String scheduledDate;
    public String startTime;
    public String endTime;
    public String duration;
    public String maxMark;
    public String actionLabel;
    public String url;
    /**
     * 0 not yet open (or not attempted), any other value open.
     */
    public int state;

    public OnlineExam() {
    }
}
