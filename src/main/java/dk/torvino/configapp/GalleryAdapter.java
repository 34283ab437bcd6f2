package dk.torvino.configapp;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;

/**
 * Picture gallery of a luminaire: one listitem_picture thumbnail per file name, read from the
 * pictures directory (PictureUtil). A long press remembers the item's position for the context
 * menu that the fragment registered on the RecyclerView, then lets that menu open.
 */
public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
    Context mContext;
    ArrayList<String> mPictures;
    /**
     * Position of the last long-pressed item, 0 before any long press. getPosition hands it to the
     * context menu.
     */
    int position;

    public GalleryAdapter(Context context, ArrayList<String> pictures) {
        mContext = context;
        mPictures = pictures;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.picture);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.listitem_picture, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The whole file is decoded on the main thread at every bind. A missing or unreadable file
        // gives a null bitmap and an empty image.
        File file = new File(PictureUtil.getPictureStorageDir(mContext), mPictures.get(position));
        holder.image.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Read at press time rather than captured at bind, so the position is still right
                // after items move.
                GalleryAdapter.this.position = holder.getAdapterPosition();
                // Returning false leaves the press unconsumed, so the context menu registered on
                // the RecyclerView still opens.
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPictures.size();
    }

    public int getPosition() {
        return position;
    }

    public String getItem(int position) {
        return mPictures.get(position);
    }
}
