package com.zennolix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * One exam: its title with its schedule rows (subject, date, time) or its result rows (subject,
 * marks, grade, obtained_marks, max_mark).
 */
public class ExamGroup implements Serializable {

    private String title;
    private ArrayList<HashMap<String, String>> subjects = new ArrayList<>();
    private ArrayList<HashMap<String, String>> marks = new ArrayList<>();

    public ExamGroup() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<HashMap<String, String>> getSubjects() {
        return subjects;
    }

    public ArrayList<HashMap<String, String>> getMarks() {
        return marks;
    }
}
