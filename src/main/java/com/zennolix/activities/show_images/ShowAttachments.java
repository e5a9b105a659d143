package com.zennolix.activities.show_images;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.GalleryAdapter2;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import gallery.GalleryCallback;

/**
 * The attachments of a post (extra "images", a list of LogMedia) as a grid; a tap opens one
 * (images in ShowImages by position, audio and video in the player, PDFs in their viewer).
 */
public class ShowAttachments extends BaseActivity implements GalleryCallback {
    private ArrayList<LogMedia> mediaList;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_attachments);
        mediaList = (ArrayList<LogMedia>) getIntent().getSerializableExtra("images");
        if (mediaList == null) mediaList = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.attachments) + " (" + mediaList.size() + ")");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.rvAttachments);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new GalleryAdapter2(this));
    }

    @Override
    public List getMediaList() {
        return mediaList;
    }

    /** All attachments go to ShowImages under its map keys, so position is the tapped one's. */
    @Override
    public void openImage(int position) {
        ArrayList<HashMap<String, String>> gallery = new ArrayList<>();
        for (LogMedia media : mediaList) {
            HashMap<String, String> map = new HashMap<>();
            map.put("image_name", media.getTitle());
            map.put("thumb_name", media.getUrl());
            map.put("media_type", "" + media.getSequence());
            map.put("mime_type", media.getDescription());
            map.put("is_download", "" + media.scale);
            gallery.add(map);
        }
        startActivity(new Intent(this, ShowImages.class).putExtra("gallery", gallery).putExtra("position", position));
    }

    @Override
    public BaseActivity getActivity() {
        return this;
    }
}
