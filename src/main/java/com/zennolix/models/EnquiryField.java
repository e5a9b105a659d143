package com.zennolix.models;

/**
 * One editable field of an enquiry. value is the coded value sent to the server, textValue the
 * text shown for it.
 */
public class EnquiryField {

    public String key;
    public int editable;
    public int dropdown;
    /**
     * is_calender: picked with a date picker.
     */
    public int picker;
    public int isRequired;
    public String label;
    public String value;
    public String textValue;

    public EnquiryField(String key, int editable, int dropdown, int picker, int isRequired,
                        String label, String value, String textValue) {
        this.key = key;
        this.editable = editable;
        this.dropdown = dropdown;
        this.picker = picker;
        this.isRequired = isRequired;
        this.label = label;
        this.value = value;
        this.textValue = textValue;
    }
}
