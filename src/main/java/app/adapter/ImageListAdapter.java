/*
 * Shows a list of image addresses in a RecyclerView, loading each into its row's ImageView with
 * Glide. The list is kept by reference and a null list shows no rows.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalhwkhw.moni.R;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private List<String> images;
    private Context context;

    public ImageListAdapter(List<String> images, Context context) {
        this.images = images;
        this.context = context;
    }


    @Override
    public void onBindViewHolder(ImageViewHolder holder, int position) {

        // Glide loads asynchronously; starting a load into a reused ImageView replaces the request
        // left over from its previous row.
        Glide.with(context).load(images.get(position)).into(holder.imageView);
    }

    @Override
    public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        return new ImageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.imageview_listview, parent, false));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no row is ever bound against it.
        return images == null ? 0 : images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public ImageViewHolder(View itemView) {

            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.imageview);
        }

    }
}
