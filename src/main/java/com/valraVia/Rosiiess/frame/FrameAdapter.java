/*
 * Supplies a grid with one image per drawable resource id, where position i shows frames[i].
 * getView reuses recycled rows through a holder kept in each row's tag and has Glide load the
 * resource into the row's image.
 */
package com.valraVia.Rosiiess.frame;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import com.valraVia.Rosiiess.R;

public class FrameAdapter extends BaseAdapter {

    Context context;
    Integer[] frameIds;
    LayoutInflater inflater;

    public FrameAdapter(Context context, Integer[] frames) {
        this.context = context;
        // The array reference is stored as given, and getCount reads its length, so an empty array
        // gives an empty grid.
        this.frameIds = frames;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return frameIds.length;
    }

    @Override
    public Object getItem(int i) {
        // Callers get the position back and look up frameIds themselves.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class FrameViewHolder {
        ImageView frameImage;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        FrameViewHolder holder;
        View row = view;

        // A null view means the grid has no recycled row to offer, so one is inflated and its
        // holder is tagged. Otherwise the tagged holder is reused, which avoids a findViewById on
        // every scroll.
        if (row == null) {
            holder = new FrameViewHolder();

            row = inflater.inflate(R.layout.list_grid_view_imgs, viewGroup, false);
            holder.frameImage = row.findViewById(R.id.iv_frames);
            row.setTag(holder);
        } else {
            holder = (FrameViewHolder) row.getTag();
        }

        // Glide replaces any earlier load on a reused ImageView, so a recycled row does not keep
        // showing the previous frame.
        Glide.with(context).load(frameIds[i]).into(holder.frameImage);
        return row;
    }
}
