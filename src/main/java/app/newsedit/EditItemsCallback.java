/*
 * Declares how an edit screen gets all enquiry fields and those to edit, and binds or saves one
 * through an EditText.
 */
package app.newsedit;

import android.widget.EditText;

import com.zennolix.models.EnquiryField;

import java.util.ArrayList;

public interface EditItemsCallback
{
    ArrayList<EnquiryField> getAllItems();

    ArrayList<EnquiryField> getItemsForEdit();

    void bindItemEditor(EnquiryField item, EditText itemDetailsEditText);

    void saveItemEdit(EnquiryField item, EditText itemDetailsEditText);
}
