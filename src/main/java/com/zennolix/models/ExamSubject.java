/*
 * Holds one timetable period as plain text fields, filled one by one through setters after the
 * empty constructor. Nothing is checked or derived, so each field stays null until its setter
 * runs, and a getter returns exactly what was last set.
 */
package com.zennolix.models;

/**
 * A timetable period: subject, class and teacher in a time slot of a weekday.
 */
public class ExamSubject {

    private String id;
    private String subjectId;
    private String subjectName;
    private String className;
    private String teacherName;
    /**
     * The slot is kept as the text it was given; nothing here parses it into a start or end time.
     */
    private String timeSlot;
    private String day;

    public ExamSubject() {
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTimeSlot() {
        return timeSlot;
    }

    public void setTimeSlot(String timeSlot) {
        this.timeSlot = timeSlot;
    }

    public void setDay(String day) {
        this.day = day;
    }
}
