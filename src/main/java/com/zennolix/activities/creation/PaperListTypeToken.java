/*
 * Subclassing TypeToken records the ArrayList<Paper> type that Gson needs when parsing the papers
 * reply.
 */
package com.zennolix.activities.creation;

import com.google.gson.reflect.TypeToken;
import com.zennolix.models.Paper;

import java.util.ArrayList;

class PaperListTypeToken extends TypeToken<ArrayList<Paper>> {
    final CreateHomework homework;

    PaperListTypeToken(CreateHomework homework) {
        this.homework = homework;
    }
}
