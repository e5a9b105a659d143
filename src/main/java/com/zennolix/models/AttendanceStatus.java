package com.zennolix.models;

/**
 * Attendance already recorded for a person, from the server's attendance_status code (P, A, HL,
 * PL, other leave codes, NM). NONE means nothing is recorded yet, so the row can still be marked.
 * toString gives the label the attendance lists show.
 */
public enum AttendanceStatus {
    PRESENT("Present"),
    ABSENT("Absent"),
    LEAVE("Leave"),
    HALF_LEAVE("Half Leave"),
    PREPARATORY_LEAVE("Preparatory Leave"),
    NOT_MARKED("Not Marked"),
    NONE("");

    private final String label;

    AttendanceStatus(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
