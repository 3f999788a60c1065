/*
 * Backs a photo grid with one cell per bitmap plus a trailing add cell. Removal is left to the
 * listener: the adapter only reports the tapped position, and the caller must update both lists
 * and call notifyDataSetChanged.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.smart.campus2.R;

import java.io.File;
import java.util.List;

/**
 * 上传照片。imageFiles and bitmaps are the caller's parallel lists; a tap on a cell's delete icon
 * goes to the DeleteButtonPressListener, which removes the entry itself.
 */
public class PhotoAdapter extends BaseAdapter {
    private Context context;
    private List<File> imageFiles;
    private List<Bitmap> bitmaps;
    private DeleteButtonPressListener deleteListener;

    public interface DeleteButtonPressListener {
        void onPressed(int position, View view);
    }

    public PhotoAdapter(Context context, List<File> imageFiles, List<Bitmap> bitmaps) {
        this.context = context;
        this.imageFiles = imageFiles;
        this.bitmaps = bitmaps;
    }

    public void setDeleteListener(DeleteButtonPressListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * With two bitmaps this returns 3; positions 0 and 1 are photos and 2 is the add cell.
     */
    @Override
    public int getCount() {
        // the last cell adds a photo
        return bitmaps.size() + 1;
    }

    @Override
    public File getItem(int position) {
        // Indexed by imageFiles while getCount follows bitmaps, so both lists must stay the same
        // length.
        return imageFiles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_uploadpic, null);
        }
        ImageView image = (ImageView) convertView.findViewById(R.id.iv_loadpic);
        View delete = convertView.findViewById(R.id.iv_del);
        // Views are recycled, so visibility is reset on every bind: shown for photos, hidden on
        // the add cell.
        delete.setVisibility(position < bitmaps.size() ? View.VISIBLE : View.GONE);
        if (position == bitmaps.size()) {
            image.setImageResource(R.drawable.icon_plus);
            return convertView;
        }
        image.setImageBitmap(bitmaps.get(position));
        // Set on every bind so a recycled icon reports this cell's position, not the one it last
        // showed.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleteListener != null)
                    deleteListener.onPressed(position, v);
            }
        });
        return convertView;
    }
}
