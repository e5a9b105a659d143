package documents;

import android.widget.ProgressBar;

import com.zennolix.activities.homescreen.HomeScreen;
import com.zennolix.fragments.edoc.models.DocumentType;
import com.zennolix.models.User;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The e-documents screen as DocumentPresenter and DocumentAdapter drive it: document types, the
 * document rows, the staff list and the upload form.
 */
public interface DocumentFragment {
    ArrayList<DocumentType> getDocumentTypes();

    ArrayList<HashMap<String, String>> getDocumentRows();

    ArrayList<User> getUsers();

    /** Asks the user, then deletes the document with the given id in the row at position. */
    void confirmDelete(int position, String id, ProgressBar progressBar);

    void showSelectedStaff();

    void clear();

    DocumentType getSelectedDocumentType();

    HomeScreen getHomeScreen();

    /** The user whose documents are shown: the user itself (roles 4/5) or the chosen staff. */
    String getUserID();

    void resetAttachment();

    void refreshAdapter();

    void setUploadingVisibility(int visibility);

    void setLoadingVisibility(int visibility);
}
