/*
 * Lists video paths as selectable rows and records the selection in a map from adapter position to
 * path, for the SelectVideo screen that hosts the list. Checking a row's box or tapping its layout
 * adds or removes an entry. Each change updates that activity's select button, which is enabled
 * with a count while anything is selected, and hides the sort bar until the selection is empty
 * again. getSelectedVideos hands the chosen paths back in the order they were picked. Every
 * listener casts the context to SelectVideo, so the adapter must be created with that activity.
 */
package es.com.brarivex.videoamp3.adapter;

import android.content.Context;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import es.com.brarivex.videoamp3.R;
import es.com.brarivex.videoamp3.SelectVideo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.VideoViewHolder> {
    Context context;
    List<String> videos = new ArrayList<>();
    /**
     * Keys are holder.getAdapterPosition() values and values are paths. LinkedHashMap keeps insertion order, so
     * selected paths come back in the order they were picked. Re-putting an existing key does not
     * change that order.
     */
    HashMap<Integer,String> selectedVideos = new LinkedHashMap<>();
    private View.OnClickListener itemClickListener;

    public VideoAdapter(List<String> videos, Context context){
        this.videos = videos;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Builds a new list on each call, so changing it doesn't touch the selection; it is empty when
     * nothing is selected.
     */
    public List<String> getSelectedVideos(){
        List<String> videos = new ArrayList<>();
        for (Map.Entry<Integer, String> video : selectedVideos.entrySet()){
            videos.add(video.getValue());
        }
        return videos;
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder holder, int position) {
        final String ruta = videos.get(position);

        holder.title.setText(ruta.substring(ruta.lastIndexOf(File.separator)+1,ruta.length()));
        // Keeps the trailing separator: "/sdcard/DCIM/a.mp4" shows "/sdcard/DCIM/".
        holder.path.setText(ruta.substring(0, ruta.lastIndexOf(File.separator)+1));

        final File f = new File(ruta);
        final Date d = new Date(f.lastModified());
        final String date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(d);

        holder.date.setText(date);
        holder.size.setText(Formatter.formatShortFileSize(context,new File(ruta).length()));

        // The check state comes from the map, so a recycled row shows the selection of its current
        // position and not of its previous one.
        if (selectedVideos.containsKey(holder.getAdapterPosition())){
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        // Cargamos la miniatura del video en el ImageView.
        Glide.with(context).load(new File(ruta)).override(100,75).centerCrop()
                .placeholder(R.drawable.icon_video).into(holder.thumb);

        holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                 if (isChecked) {
                     // Putting an already-selected position only overwrites its path and leaves
                     // its place in the pick order unchanged.
                     selectedVideos.put(holder.getAdapterPosition(), videos.get(holder.getAdapterPosition()));

                     if (selectedVideos.size() > 0){
                         ((SelectVideo) context).findViewById(R.id.linear_sort).setVisibility(View.GONE);
                         Button b = ((SelectVideo) context).findViewById(R.id.bt_sel_vids);
                         b.setEnabled(true);
                         b.setText(context.getString(R.string.seleccionar) + " (" + selectedVideos.size() + ")");
                     }

                 } else {
                     // Unchecking a row that was never recorded changes neither the map nor the
                     // button.
                     if (selectedVideos.containsKey(holder.getAdapterPosition())){
                         selectedVideos.remove(holder.getAdapterPosition());

                         Button b = ((SelectVideo) context).findViewById(R.id.bt_sel_vids);

                         if (selectedVideos.size() == 0 ){
                             ((SelectVideo) context).findViewById(R.id.linear_sort).setVisibility(View.VISIBLE);
                             b.setEnabled(false);
                             b.setText(context.getString(R.string.seleccionar));
                         } else {
                             b.setText(context.getString(R.string.seleccionar) + " (" + selectedVideos.size() + ")");
                         }
                     }
                }
            }
        });

        // setChecked on the box also fires the checkbox listener, which already updates the map
        // and button; the put or remove that follows repeats it with the same result.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (holder.checkBox.isChecked()){
                    holder.checkBox.setChecked(false);
                    selectedVideos.remove(holder.getAdapterPosition());

                    Button b = ((SelectVideo) context).findViewById(R.id.bt_sel_vids);

                    if (selectedVideos.size() == 0){
                        ((SelectVideo) context).findViewById(R.id.linear_sort).setVisibility(View.VISIBLE);
                        b.setEnabled(false);
                        b.setText(context.getString(R.string.seleccionar));
                    } else {
                        b.setText(context.getString(R.string.seleccionar) + " (" + selectedVideos.size() + ")");
                    }
                } else {
                    holder.checkBox.setChecked(true);
                    selectedVideos.put(holder.getAdapterPosition(), videos.get(holder.getAdapterPosition()));

                    if (selectedVideos.size() > 0){
                        ((SelectVideo) context).findViewById(R.id.linear_sort).setVisibility(View.GONE);
                        Button b = ((SelectVideo) context).findViewById(R.id.bt_sel_vids);
                        b.setEnabled(true);
                        b.setText(context.getString(R.string.seleccionar) + " (" + selectedVideos.size() + ")");
                    }
                }
            }
        });


    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_video, null);

        // The null check makes taps on the row root do nothing while no listener is set.
        itemView.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // El listener nunca se asigna en esta clase
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            }
        });

        return new VideoViewHolder(itemView);
    }

    /**
     * Caches the row views once; itemLayout is the area whose tap toggles selection.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {
        public CheckBox checkBox;
        public TextView title,size,date, path;
        public ImageView thumb;
        public RelativeLayout itemLayout;

        public VideoViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_titulo);
            size = itemView.findViewById(R.id.tv_size);
            date = itemView.findViewById(R.id.tv_date);
            path = itemView.findViewById(R.id.tv_ruta);
            thumb = itemView.findViewById(R.id.iv_thumb);
            checkBox = itemView.findViewById(R.id.cb_video);
            itemLayout = itemView.findViewById(R.id.rel_item);
        }
    }

}
