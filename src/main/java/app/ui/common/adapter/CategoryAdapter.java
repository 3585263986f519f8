/*
 * Shows the background images as full-width rows and opens the editor with the one tapped. The
 * names array is the only data: getItemCount reads its length, and onBindViewHolder turns
 * names[position] into an asset URI. That URI is used twice, once for Glide to load the row and
 * once as the "bmp_img" extra of the editor intent. Rows are plain ImageViews built in code, so
 * Holder looks up no child views.
 */
package app.ui.common.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnonor.thumbnailmaker.EditorActivity;

/**
 * The home list: one row for each image of the "backgrounds" asset folder. A tap opens the editor
 * with that image's asset URI under "bmp_img", which becomes the canvas background.
 */
public final class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {

    private final Activity activity;
    private final String[] names;

    public CategoryAdapter(Activity activity, String[] names) {
        this.activity = activity;
        this.names = names;
    }

    private static String assetUri(String name) {
        return "file:///android_asset/backgrounds/" + name;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        ImageView image = new ImageView(activity);
        // Each row keeps a 16:9 box against the screen width. On a screen 1080 pixels wide a row
        // is 1080 * 9 / 16 = 607 pixels tall, because the division is on integers.
        int height = parent.getResources().getDisplayMetrics().widthPixels * 9 / 16;
        image.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setPadding(16, 16, 16, 16);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        String uri = assetUri(names[position]);
        ImageView image = (ImageView) holder.itemView;
        image.setContentDescription(names[position]);
        Glide.with(activity).load(uri).into(image);
        // The listener is set again on every bind, so a recycled row always opens the URI of its
        // current position.
        image.setOnClickListener(v ->
                activity.startActivity(new Intent(activity, EditorActivity.class).putExtra("bmp_img", uri)));
    }

    @Override
    public int getItemCount() {
        return names.length;
    }

    static final class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
