/*
 * Contract for a screen holding Specification items that loads one using a given progress bar and
 * view.
 */
package marks;

import android.view.View;
import android.widget.ProgressBar;

import com.zennolix.models.Specification;

import java.util.ArrayList;

public interface SpecificationView {
    ArrayList<Specification> getSpecifications();

    void loadSpecifications(Specification specification, ProgressBar pbLoader, View view);
}
