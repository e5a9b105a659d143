package gallery;

import com.zennolix.activities.BaseActivity;

import java.util.List;

/**
 * Host of a media grid (GalleryAdapter2): the media shown, opening one full screen, and the
 * activity that asks for storage permission before a download.
 */
public interface GalleryCallback {
    List getMediaList();

    void openImage(int position);

    BaseActivity getActivity();
}
