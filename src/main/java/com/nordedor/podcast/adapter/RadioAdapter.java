/*
 * List adapter that fills one image_name_item cell per radio with its name and its image loaded
 * through Glide.
 */
package com.nordedor.podcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Radio;

import java.util.List;

public class RadioAdapter extends ListAdapter<Radio> {

    private final Context context;

    public RadioAdapter(Context context, List<Radio> radios) {
        super(radios);
        this.context = context;
    }

    public void setRadios(List<Radio> radios) {
        // Replaces the list only; the caller must notify a data change for the list to redraw.
        items = radios;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is reused, but both name and image are set again below, so it shows no
        // stale radio.
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.image_name_item, parent, false);
        Radio radio = getItem(position);
        ((TextView) view.findViewById(R.id.item_name)).setText(radio.getName());
        // Glide cancels the reused ImageView's earlier load, so a slow image from a previous radio
        // cannot overwrite this one.
        Glide.with(context).load(radio.getImage()).placeholder(R.drawable.default_image)
                .apply(new RequestOptions().centerCrop()).into((ImageView) view.findViewById(R.id.item_image));
        return view;
    }
}
