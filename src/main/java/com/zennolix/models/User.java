package com.zennolix.models;

/**
 * A student or staff member in attendance, feedback, e-document and visitor screens. Fields keep
 * the server's key names.
 */
public class User {

    public int id;
    public String name;
    public String avatar;
    public int role_id;
    public String role_name = "";
    public String mobile_no;
    public int session_id;
    public int student_sessin_map_id;
    public int class_section_id;
    public String father_name;
    public String roll_no;
    public String reg_no;

    /**
     * Recorded status from the server; NONE while the row is still to be marked.
     */
    public AttendanceStatus attendance_status = AttendanceStatus.NONE;
    /**
     * Mark chosen on the device: 1 present, 2 absent, 3 not marked, 4 leave.
     */
    public int selection;
    /**
     * Leave type code (is_full_day), -1 for none.
     */
    public int leave_type = -1;

    public User() {
    }

    public User(int id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * List label.
     */
    @Override
    public String toString() {
        return name;
    }
}
