/*
 * Adds an urgency flag and a list of target class ids to Almanac.
 */
package com.zennolix.models;

import java.util.ArrayList;

public class Notice extends Almanac {
    public boolean isUrgent = false;
    public ArrayList<Integer> targetClassIds;
}
