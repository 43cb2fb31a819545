package io.rongcloud.moment.kit.activity;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.altalor.rce.kit.R;

import io.rongcloud.moment.kit.views.AsyncImageView;

import java.util.ArrayList;

/**
 * Shows a feed's pictures full screen, one a page. Extras: "image_uri_all" (the pictures) and
 * "image_uri_current" (the one to open at).
 */
public class ScanPicturesActivity extends AppCompatActivity {
    protected ArrayList<String> images;
    protected ViewPager2 pager;
    private TextView indexView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rcm_activity_scan_pictures);
        images = getIntent().getStringArrayListExtra("image_uri_all");
        if (images == null) {
            images = new ArrayList<>();
        }
        indexView = findViewById(R.id.rcm_pictures_index);
        pager = findViewById(R.id.rcm_pictures_pager);
        pager.setAdapter(new PicturesAdapter());
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                showPosition();
            }
        });
        pager.setCurrentItem(getStartIndex(), false);
        showPosition();
    }

    /**
     * Index of the picture to open at; the first one when the current picture is not given.
     */
    protected int getStartIndex() {
        return Math.max(images.indexOf(getIntent().getStringExtra("image_uri_current")), 0);
    }

    protected void showPosition() {
        indexView.setText(images.isEmpty() ? "" : getString(R.string.rcm_pictures_position, pager.getCurrentItem() + 1, images.size()));
    }

    private class PicturesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            AsyncImageView imageView = new AsyncImageView(parent.getContext(), null);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            return new RecyclerView.ViewHolder(imageView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((AsyncImageView) holder.itemView).displayImage(images.get(position));
        }

        @Override
        public int getItemCount() {
            return images.size();
        }
    }
}
