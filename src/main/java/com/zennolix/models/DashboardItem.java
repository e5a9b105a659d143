package com.zennolix.models;

import java.util.ArrayList;

/**
 * A dashboard row: type 1 holds play cards, type 2 trending entries, type 3 a web page whose URL
 * is the title.
 */
public class DashboardItem {

    public String title;
    public int type;
    public ArrayList<?> items;

    public DashboardItem(String title, int type, ArrayList<?> items) {
        this.title = title;
        this.type = type;
        this.items = items;
    }
}
