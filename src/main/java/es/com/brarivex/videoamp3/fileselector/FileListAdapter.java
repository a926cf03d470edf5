package es.com.brarivex.videoamp3.fileselector;

import android.content.Context;
import android.widget.ArrayAdapter;

import es.com.brarivex.videoamp3.R;

/**
 * Rows of the video files inside path. Each row is a CheckableRelativeLayout, so the ListView's
 * multiple choice marks its CheckBox.
 */
public class FileListAdapter extends ArrayAdapter<String> {

    public FileListAdapter(Context context, String[] names, String path) {
        super(context, R.layout.item_file, R.id.tv_name, names);
    }
}
