/*
 * Declares the same four members as EditItemsCallback: both field lists, and binding and saving an
 * item through an EditText.
 */
package app.newsedit;

import android.widget.EditText;

import com.zennolix.models.EnquiryField;

import java.util.ArrayList;

public interface EditItemsHost
{
    ArrayList<EnquiryField> getAllItems();

    ArrayList<EnquiryField> getItemsForEdit();

    void bindItemEditor(EnquiryField item, EditText itemDetailsEditText);

    void saveItemEdit(EnquiryField item, EditText itemDetailsEditText);
}
