package homework;

import com.zennolix.models.Specification;

import java.util.ArrayList;

/**
 * A screen listing class sections for homework or diary; a tapped row opens the posting screen.
 */
public interface AlmanacPagingView {

    ArrayList<Specification> getSpecifications();

    void createHomework(Specification specification);
}
