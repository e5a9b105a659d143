package com.zennolix.activities.show_images;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.activities.BaseActivity;
import com.zennolix.adapters.LogMediaAdapter;
import com.zennolix.ho.R;
import com.zennolix.models.LogMedia;

import java.util.ArrayList;

/**
 * The attachments of a post (extra "images", a list of LogMedia) as a grid; a tap opens one
 * (images in ShowImages, links and files in their viewer).
 */
public class ShowAttachments extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_attachments);
        ArrayList<LogMedia> mediaList = (ArrayList<LogMedia>) getIntent().getSerializableExtra("images");
        if (mediaList == null) mediaList = new ArrayList<>();

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.attachments) + " (" + mediaList.size() + ")");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        RecyclerView recyclerView = findViewById(R.id.rvAttachments);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(new LogMediaAdapter(mediaList));
    }
}
