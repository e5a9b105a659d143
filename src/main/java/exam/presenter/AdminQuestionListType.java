/*
 * Captures List<OnlineExam> as a Gson type token, so fromJson can build a typed list despite
 * generic erasure.
 */
package exam.presenter;

import com.google.gson.reflect.TypeToken;
import com.zennolix.models.OnlineExam;

import java.util.List;

class AdminQuestionListType extends TypeToken<List<OnlineExam>> {
     final ExamQuestionPresenter examQuestionPresenter;

    AdminQuestionListType(ExamQuestionPresenter presenter) {
        this.examQuestionPresenter = presenter;
    }
}
