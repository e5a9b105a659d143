package com.zennolix.models;

/**
 * A student: the parent's current student (StudentCache) and a row of the teacher's attendance
 * list.
 */
public class StudentAttendance {

    private int id;
    private int studentId;
    private int studentSessionId;
    private int sessionId;
    private int classSectionId;
    private int routeId;
    private String name;
    private String className;
    private String image;
    private String gender;
    private String fatherName;
    private String rollNo;

    public String routeCode;
    public String dateOfBirth;
    public String admissionNo;
    public String regNo;

    /**
     * Recorded status from the server; NONE while the row is still to be marked.
     */
    public AttendanceStatus status = AttendanceStatus.NONE;
    /**
     * Mark chosen on the device: 1 present, 2 absent, 3 not marked, 4 leave.
     */
    public int markState;
    /**
     * Leave type code (is_full_day), -1 for none.
     */
    public int leaveTypeIndex = -1;

    public StudentAttendance() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getStudentId() {
        return studentId;
    }

    public void setStudentId(int studentId) {
        this.studentId = studentId;
    }

    public int getStudentSessionId() {
        return studentSessionId;
    }

    public void setStudentSessionId(int studentSessionId) {
        this.studentSessionId = studentSessionId;
    }

    public int getSessionId() {
        return sessionId;
    }

    public void setSessionId(int sessionId) {
        this.sessionId = sessionId;
    }

    public int getClassSectionId() {
        return classSectionId;
    }

    public void setClassSectionId(int classSectionId) {
        this.classSectionId = classSectionId;
    }

    /**
     * The transport route (bus) the student is linked to; 0 means none.
     */
    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getRollNo() {
        return rollNo;
    }

    public void setRollNo(String rollNo) {
        this.rollNo = rollNo;
    }

    public AttendanceStatus getStatus() {
        return status;
    }

    public void setStatus(AttendanceStatus status) {
        this.status = status;
    }
}
