package es.com.brarivex.videoamp3.fileselector;

import android.content.Context;
import android.widget.ArrayAdapter;

import es.com.brarivex.videoamp3.R;

/**
 * Rows of the folders inside path, one name a row.
 */
public class DirectoryListAdapter extends ArrayAdapter<String> {

    public DirectoryListAdapter(Context context, String[] names, String path) {
        super(context, R.layout.item_directory, R.id.tv_name, names);
    }
}
