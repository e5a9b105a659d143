/*
 * Contract for loading gallery albums and one album's images, and for teardown.
 */
package gallery2;

public interface GalleryPresenter {

    public void loadAlbumImages(String album);

    public void loadAlbums();

    public void onDestroy();
}
