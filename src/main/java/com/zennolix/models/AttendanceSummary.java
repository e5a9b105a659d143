/*
 * Holds one period's attendance as the server reported it. It keeps the month, year and title of
 * the period, the share of present, absent, leave and half-leave days, and the day records as
 * string maps. The class computes nothing; every value is set from outside.
 */
package com.zennolix.models;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Attendance of one month (or the whole session): percentages and the day records (attendance
 * date, reason, attendance status).
 */
public class AttendanceSummary {

    private String month;
    private int year;
    private String title;
    private double presentPercent;
    private double absentPercent;
    private double leavePercent;
    /**
     * Public, with no getter or setter, unlike the other percentages.
     */
    public double halfLeavePercent;
    /**
     * Starts empty, so getRecords never returns null until setRecords replaces the list.
     * getRecords hands out this same list, so changes made through it are kept.
     */
    private LinkedList<HashMap<String, String>> records = new LinkedList<>();

    public AttendanceSummary() {
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public double getPresentPercent() {
        return presentPercent;
    }

    public void setPresentPercent(double presentPercent) {
        this.presentPercent = presentPercent;
    }

    public double getAbsentPercent() {
        return absentPercent;
    }

    public void setAbsentPercent(double absentPercent) {
        this.absentPercent = absentPercent;
    }

    public double getLeavePercent() {
        return leavePercent;
    }

    public void setLeavePercent(double leavePercent) {
        this.leavePercent = leavePercent;
    }

    public LinkedList<HashMap<String, String>> getRecords() {
        return records;
    }

    public void setRecords(LinkedList<HashMap<String, String>> records) {
        this.records = records;
    }
}
