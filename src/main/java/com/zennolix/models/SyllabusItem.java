package com.zennolix.models;

/**
 * A syllabus document: its name and the URL of the file.
 */
public class SyllabusItem {

    private int id;
    private String name;
    private String syllabus;
    /**
     * is_download: 1 when the file may be downloaded.
     */
    public int download = 1;

    public SyllabusItem() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSyllabus() {
        return syllabus;
    }

    public void setSyllabus(String syllabus) {
        this.syllabus = syllabus;
    }
}
