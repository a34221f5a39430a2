/*
 * Subclasses supply the image URL and label for an item and may override the tap. Binding sets the
 * label, loads the image through Glide with a placeholder and centre crop, and wires the tap to
 * the bound item.
 */
package com.nordedor.podcast.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.nordedor.podcast.R;

import java.util.List;

/**
 * A horizontal strip of image-and-name cells (image_name_item), one per item of the list.
 */
abstract class ImageNameAdapter<T> extends RecyclerView.Adapter<ImageNameAdapter.Holder> {

    protected final Context context;
    /**
     * Subclass setters replace this list; the RecyclerView redraws only after the caller notifies
     * a data change.
     */
    protected List<T> items;

    ImageNameAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    abstract String getImage(T item);

    abstract String getName(T item);

    /**
     * What a tap on the item does; nothing unless a strip says so.
     */
    void onItemClick(T item) {
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the cell itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.image_name_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        T item = items.get(position);
        holder.name.setText(getName(item));
        // Glide cancels a recycled ImageView's earlier request, so a slow load never lands on a
        // reused cell.
        Glide.with(context).load(getImage(item)).placeholder(R.drawable.default_image)
                .apply(new RequestOptions().centerCrop()).into(holder.image);
        // Set on every bind so a recycled holder taps the item it now shows, not its previous one.
        holder.itemView.setOnClickListener(v -> onItemClick(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks the two views up once per inflated cell, so rebinding skips findViewById.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView name;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.item_image);
            name = view.findViewById(R.id.item_name);
        }
    }
}
