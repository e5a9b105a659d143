package com.zennolix.models;

import java.util.ArrayList;

/**
 * A dashboard play card: title, subtitle, colours, icon and rows of name/value fields.
 */
public class PlayCard {

    public String title;
    public String subTitle;
    public String cardColor;
    public String titleColor;
    public String subTitleColor;
    public String iconUrl;
    /**
     * Menu id opened on tap; 0 for none.
     */
    public int actionId;
    public ArrayList<KeyValue> fields = new ArrayList<>();

    public PlayCard() {
    }
}
