package com.zennolix.models;

/**
 * Attendance already recorded for a person, from the server's attendance_status code (P, A, HL,
 * PL, other leave codes, NM). NONE means nothing is recorded yet, so the row can still be marked.
 */
public enum AttendanceStatus {
    PRESENT, ABSENT, LEAVE, HALF_LEAVE, PREPARATORY_LEAVE, NOT_MARKED, NONE
}
