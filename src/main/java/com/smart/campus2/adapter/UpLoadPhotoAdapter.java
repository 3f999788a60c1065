/*
 * Drives a photo grid in which each picked file appears as a thumbnail with a delete button,
 * followed by one extra slot that asks the host to add a photo. files and urls are parallel lists
 * that share indices, and urls supplies the image shown for each file. Adding and deleting are
 * reported through OnUploadPhotoListener, which the host sets after construction.
 */
package com.smart.campus2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.smart.campus2.R;

import java.io.File;
import java.util.List;

public class UpLoadPhotoAdapter extends BaseAdapter {

    private Context context;
    private List<File> files;
    private List<String> urls;

    public UpLoadPhotoAdapter(Context context, List<File> files, List<String> urls) {

        this.context = context;
        this.files = files;
        this.urls = urls;
    }

    @Override
    public int getCount() {
        // The extra cell is the trailing add slot. For example, two files give three cells, and
        // index 2 is the add slot.
        return files.size() + 1;
    }

    @Override
    public File getItem(int position) {
        return files.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Each call inflates a fresh row; the passed-in view is never reused.
        View view1 = LayoutInflater.from(context).inflate(R.layout.item_uploadpic, null);
        ImageView iv_pic = (ImageView) view1.findViewById(R.id.iv_loadpic);
        ImageView iv_del = (ImageView) view1.findViewById(R.id.iv_del);

        // The index equal to files.size() is the add slot. Clicking its image asks the host to
        // pick a photo, and its delete button is hidden.
        if (position == files.size()) {
            iv_pic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mOnUploadPhotoListener.OnUploadPhoto();
                }
            });
            iv_del.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().displayImage(urls.get(position), iv_pic);

            iv_del.setVisibility(View.VISIBLE);
            iv_del.setOnClickListener(new OnDelListener(position));
        }
        return view1;
    }

    private OnUploadPhotoListener mOnUploadPhotoListener;

    public interface OnUploadPhotoListener {
        void OnUploadPhoto();

        void OnDelPhoto(int postion);
    }

    public void setOnUploadPhotoListener(OnUploadPhotoListener photoListener) {
        mOnUploadPhotoListener = photoListener;
    }

    /**
     * Keeps the row index captured at bind time. On click it removes that entry from both lists,
     * tells the host which index went, and refreshes the grid, so the add slot moves up one place.
     */
    public class OnDelListener implements View.OnClickListener {

        private int postion;

        public OnDelListener(int postion) {
            this.postion = postion;
        }

        @Override
        public void onClick(View view) {
            files.remove(getItem(postion));
            urls.remove(urls.get(postion));
            mOnUploadPhotoListener.OnDelPhoto(postion);
            notifyDataSetChanged();
        }
    }
}
