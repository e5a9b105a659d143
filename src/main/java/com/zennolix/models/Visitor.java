package com.zennolix.models;

import java.io.Serializable;

/**
 * A visitor entry of the visitor log. Passed to the edit screen as Serializable ("VISITOR").
 */
public class Visitor implements Serializable {

    public int visitorId;
    public String name;
    public String mobileNo;
    public String address;
    public String photo;
    public String documents;
    public String purpose;
    public String contactPerson;
    public String cardId;
    public String otp;
    public String printUrl;
    public String inTime;
    public String outTime;
    /**
     * Date of the visit.
     */
    public String visitingDate;
    /**
     * Creation date; the last one is the load-more cursor.
     */
    public String createdDate;
    /**
     * is_verified: 0 not verified, 1 verified by code, 2 not applicable.
     */
    public int verificationStatus;
    public String classSection;
    public int classSectionId;
    public int toUserId;
    public int toRoleId;

    public Visitor() {
    }
}
