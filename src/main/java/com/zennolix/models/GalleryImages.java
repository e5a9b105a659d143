package com.zennolix.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The images of a gallery album, passed to the image viewer as Serializable ("GALLERY_INTENT").
 */
public class GalleryImages implements Serializable {

    private final ArrayList<HashMap<String, String>> images;

    public GalleryImages(ArrayList<HashMap<String, String>> images) {
        this.images = images;
    }

    public ArrayList<HashMap<String, String>> getImages() {
        return images;
    }
}
