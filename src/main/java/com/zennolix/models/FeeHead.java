package com.zennolix.models;

/**
 * A fee head (component) the payer can select. Read by Gson, so the JSON keys are these field
 * names.
 */
public class FeeHead {

    public String name;
    public int amount;
    public boolean selected;

    public FeeHead() {
    }
}
