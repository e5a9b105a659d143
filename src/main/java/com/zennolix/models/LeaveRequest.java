/*
 * Holds one leave application as text: date, status and reason sit behind getters and setters,
 * while the admin's reason is a public field set directly. All four start null.
 */
package com.zennolix.models;

/**
 * A leave application with its status (Pending, Approved, ...) and the admin's reason.
 */
public class LeaveRequest {

    private String date;
    private String status;
    private String reason;
    /**
     * Read and written directly, with no accessor.
     */
    public String adminReason;

    public LeaveRequest() {
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
