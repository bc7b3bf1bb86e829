/*
 * Shows a five-column grid of custom database images followed by the standard icons. When one is
 * tapped, it posts an ImageSelectedEvent tagged with the class of the activity that opened the
 * picker, then finishes. show() passes zeroId and the currently selected index as intent extras.
 * onCreate builds the adapter's counts from the current database and the icon cache. The adapter
 * converts between grid positions and a picker-specific index numbering in which the standard
 * icons start at 0 and custom images follow them.
 */
package com.norsarex.passwordmanagerxp;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class ImageSelectActivity extends BaseActivity {

    //*******************************************************************
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMainMenuResId = 0;
        setContentView(R.layout.activity_image_select);
        RecyclerView lv = findViewById(R.id.lvImages);
        lv.setLayoutManager(new GridLayoutManager(this, 5));
        ImagesAdapter a = new ImagesAdapter();
        a.targetClass = g.curActivity.getClass();
        a.mCustomImageCount = g.app.getCurDb().getImages().getCount();
        a.mZeroId = getIntent().getIntExtra("zeroId", -1);
        a.mStdImageCount = g.iconCache.stdIconCount;
        // A non-zero zeroId adds one extra standard slot at index 0 for that icon. This shifts
        // every other picker index up by one relative to the icon cache.
        if(a.mZeroId != 0)
            a.mStdImageCount++;
        a.mSelectedImageIndex = getIntent().getIntExtra("selected", -1);
        a.mDbId = g.app.getCurDb().getId();
        lv.setAdapter(a);
        // Starts the grid scrolled to the cell of the preselected index, using the same mapping
        // the adapter uses for clicks.
        lv.scrollToPosition(a.imageIndexToPosition(a.mSelectedImageIndex));
    }

    //*******************************************************************
    public static void show(int zeroId, int selectedId)
    {
        Intent mIntent = new Intent(g.appContext, ImageSelectActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("zeroId", zeroId);
        mBundle.putInt("selected", selectedId);
        mIntent.putExtras(mBundle);
        g.curActivity.startActivity(mIntent);
    }

    //*******************************************************************
    private static class ImagesAdapter extends RecyclerView.Adapter<ImageHolder>
    {
        private int mStdImageCount;
        private int mCustomImageCount;
        private int mZeroId;
        private String mDbId;
        int mSelectedImageIndex = -1;
        private Class<?> targetClass;
        @NonNull
        @Override
        public ImageHolder onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {

            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.icon_item, parent, false);
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);

            ImageHolder holder = new ImageHolder(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int itemPosition = ((RecyclerView)parent).getChildAdapterPosition(v);
                    // The event carries the picker index, not the icon cache index. With a
                    // non-zero zeroId, the two differ by the extra leading slot.
                    g.bus.post(new ImageSelectedEvent(targetClass, positionToImageIndex(itemPosition)));
                    // close activity
                    g.curActivity.finish();
                }
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(ImageHolder holder, int position) {
            final ImageView iv = holder.imageView;
            final int index = positionToImageIndex(position);
            if(index == mSelectedImageIndex)
                iv.setBackgroundColor(g.getThemeColor(R.attr.colorBgHighlight));
            else
                iv.setBackgroundColor(Color.TRANSPARENT);
            // Converts a picker index to an icon cache index. With zeroId -1, index 0 becomes -1
            // and then -2 after the decrement, so it is reset to -1. Index 1 becomes 0, and index
            // 23 becomes 22, the first custom icon. With zeroId 0 there is no extra slot and
            // indices pass through unchanged.
            int i = index;
            if(i == 0)
                i = mZeroId;
            if(mZeroId != 0 && --i < 0)
                i = mZeroId;
            iv.setImageBitmap(g.iconCache.getIcon(i, mDbId));
            g.iconCache.setIconFilter(iv, i);
        }

        @Override
        public int getItemCount() {
            return mStdImageCount + mCustomImageCount;
        }

        private int positionToImageIndex(int position)
        {
            // The first mCustomImageCount positions show custom images, numbered after the
            // standard ones. With 3 custom and 23 standard, position 0 maps to index 23 and
            // position 3 maps to index 0.
            if(position < mCustomImageCount)
                return mStdImageCount + position;
            return position - mCustomImageCount;
        }

        private int imageIndexToPosition(int index)
        {
            // Inverse of positionToImageIndex. With the same counts, index 23 returns position 0
            // and index 0 returns position 3.
            if(index >= mStdImageCount)
                return index - mStdImageCount;
            return index + mCustomImageCount;
        }

    }

    //*******************************************************************
    private static class ImageHolder extends RecyclerView.ViewHolder
    {
        private final ImageView imageView;

        public ImageHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            int padding = g.dp(4);
            itemView.setPadding(padding, padding * 2, padding, padding * 2);
        }
    }

    //*******************************************************************
    // events
    //*******************************************************************
    public static class ImageSelectedEvent
    {
        public Class<?> target;
        public int selectedImageIndex;

        public ImageSelectedEvent(Class<?> target, int selectedImageIndex)
        {
            this.target = target;
            this.selectedImageIndex = selectedImageIndex;
        }
    }

}
