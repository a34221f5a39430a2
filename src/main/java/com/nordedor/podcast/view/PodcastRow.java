/*
 * Shows one podcast as a list row with cover image, name and episode count. The constructor
 * inflates podcast_list_item and binds through setPodcast. The cover is loaded by Glide with a
 * placeholder and centre crop, and clipped to the view's outline. setPodcast only redraws the
 * views, so getPodcast still returns the podcast given to the constructor.
 */
package com.nordedor.podcast.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.R;
import com.nordedor.podcast.domain.Podcast;

/**
 *  PodcastRow view inherits a RelativeLayout.
 *  podcast_list_item is a simple image, name, and episodes text;
 */
public class PodcastRow extends RelativeLayout {

    private Context mContext;
    private Podcast podcast;                                            //Podcast object;

    public PodcastRow(Context context, Podcast podcast) {
        super(context);
        mContext = context;
        this.podcast = podcast;
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.podcast_list_item, this);
        setPodcast(podcast);
    }

    public void setPodcast(Podcast podcast) {
        ImageView image = findViewById(R.id.podcast_image);
        // Clipping to the outline makes the image follow the shape of its background, such as
        // rounded corners.
        image.setClipToOutline(true);
        Glide.with(mContext)
                .load(podcast.getImage())
                .placeholder(R.drawable.ic_default_podcast_small)
                .apply(new RequestOptions().centerCrop())
                .into(image);

        TextView pName = findViewById(R.id.podcast_name);
        pName.setText(podcast.getName());
        TextView pEpisodeCount = findViewById(R.id.podcast_episodes);

        // Counts the episodes of every season. A null list shows "0 episodes".
        if(podcast.getEpisodes() != null) {
            // The count text is built as the number plus " episodes", so 1 shows as "1 episodes".
            pEpisodeCount.setText(podcast.getEpisodesCount() + " episodes");
        } else {
            pEpisodeCount.setText("0 episodes");
        }
    }

    public Podcast getPodcast() {
        return podcast;
    }

}
