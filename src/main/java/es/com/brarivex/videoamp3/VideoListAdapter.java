package es.com.brarivex.videoamp3;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the conversion results: the output path in tv_nombre_video, then its size, green for a
 * success and red for a failure. The three lists are parallel.
 */
public class VideoListAdapter extends ArrayAdapter<String> {
    private final ArrayList<String> sizes;
    private final ArrayList<Boolean> success;

    public VideoListAdapter(Context context, ArrayList<String> paths, ArrayList<String> sizes, ArrayList<Boolean> success) {
        super(context, R.layout.item_video_resumen, R.id.tv_nombre_video, paths);
        this.sizes = sizes;
        this.success = success;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        TextView size = row.findViewById(R.id.tv_size_video);
        size.setText(sizes.get(position));
        size.setTextColor(getContext().getResources().getColor(success.get(position) ? R.color.verde : R.color.rojoMaterial));
        return row;
    }
}
