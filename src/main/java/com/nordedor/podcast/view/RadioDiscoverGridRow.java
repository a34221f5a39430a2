/*
 * The row fills itself once in the constructor from its discover entry and keeps that entry.
 * Whoever handles a grid tap can read the entry back with getDiscover.
 */
package com.nordedor.podcast.view;

import android.content.Context;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Discover;

/**
 * A radio tile of the discover grid: the entry's image and name.
 */
public class RadioDiscoverGridRow extends RelativeLayout {

    private final Discover discover;

    public RadioDiscoverGridRow(Context context, Discover discover) {
        super(context);
        this.discover = discover;
        // Inflating with this as root attaches the layout as a child, so the findViewById calls
        // below find its views.
        inflate(context, R.layout.image_name_item, this);
        ((TextView) findViewById(R.id.item_name)).setText(discover.getName());
        Glide.with(context).load(discover.getImage()).placeholder(R.drawable.default_image)
                .apply(new RequestOptions().centerCrop()).into((ImageView) findViewById(R.id.item_image));
    }

    public Discover getDiscover() {
        return discover;
    }
}
