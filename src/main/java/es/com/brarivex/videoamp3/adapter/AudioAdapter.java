/*
 * Binds a list of audio file paths into RecyclerView rows showing name, modification date, size
 * and a Glide thumbnail. Each row gets a popup menu to rename, delete, share, play or edit tags.
 * The list given to the constructor is kept by reference and changed in place by delete and
 * rename, each followed by a matching notify call so the rows stay in step with it. Menu actions
 * find a row's current path through getAdapterPosition when they run. Dialogs, toasts and activity
 * launches all go through the context given to the constructor.
 */
package es.com.brarivex.videoamp3.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.provider.MediaStore;
import android.text.format.Formatter;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import es.com.brarivex.videoamp3.Id3TagEditor;
import es.com.brarivex.videoamp3.R;
import es.com.brarivex.videoamp3.musicplayer.PlayerActivity;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AudioAdapter extends RecyclerView.Adapter<AudioAdapter.AudioViewHolder> {
    /**
     * The empty list is replaced by the constructor argument, so callers see deletions and renames
     * in their own list.
     */
    List<String> files = new ArrayList<>();
    Context context;
    /**
     * Read in onCreateViewHolder, so only holders created after setItemClickListener get the
     * listener.
     */
    protected View.OnClickListener itemClickListener;
    public AudioAdapter(List<String> f, Context c){
        this.files = f;
        this.context = c;
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(AudioViewHolder holder, int position) {
        String ruta = files.get(position);

        // Text after the last separator, e.g. "/sdcard/Music/song.mp3" gives "song.mp3"; a path
        // with no separator shows whole because lastIndexOf returns -1.
        holder.title.setText(ruta.substring(ruta.lastIndexOf(File.separator)+1,ruta.length()));

        File f = new File(ruta);
        Date d = new Date(f.lastModified());
        // "HH" is the 24-hour clock, so 13:05:09 and 01:05:09 print apart.
        String date = new SimpleDateFormat("dd-MMM-yyyy HH:mm:ss").format(d);

        holder.date.setText(date);
        // File.length() is 0 for a file that no longer exists, so such a row shows a zero size.
        holder.size.setText(Formatter.formatShortFileSize(context,new File(ruta).length()));

        // Cargamos la miniatura del audio.
        Glide.with(context).load(new File(ruta)).override(100,75).centerCrop()
                .placeholder(R.drawable.play_button).into(holder.thumb);


        // Menu del item
        holder.menuButton.setOnClickListener(new MenuClickListener(this, holder));
    }

    /**
     * Holds the adapter and holder so the popup can reach the adapter's list and dialogs and the
     * holder's current position.
     */
    class MenuClickListener implements View.OnClickListener{
        final AudioAdapter adapter;
        final AudioViewHolder holder;

        MenuClickListener(AudioAdapter adapter, AudioViewHolder holder){
            this.adapter = adapter;
            this.holder = holder;

        }

        @Override
        public void onClick(View v) {
            PopupMenu menu = new PopupMenu(adapter.context, holder.menuButton);
            menu.inflate(R.menu.menu_dots);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()){
                        case R.id.menu_rename:
                            adapter.showRenameDialog(holder);
                            break;

                        case R.id.menu_borrar:
                            adapter.showDeleteDialog(holder);
                            break;

                        case R.id.menu_compartir:
                            // The path is looked up through holder.getAdapterPosition() when the item is picked,
                            // not captured at bind time.
                            adapter.shareAudio(adapter.files.get(holder.getAdapterPosition()));
                            break;

                        case R.id.menu_abrir:
                            Intent playerIntent = new Intent(adapter.context, PlayerActivity.class);
                            playerIntent.putExtra("ruta_audio", adapter.files.get(holder.getAdapterPosition()));
                            adapter.context.startActivity(playerIntent);
                            break;

                        case R.id.menu_id3:
                            Intent editIntent = new Intent(adapter.context, Id3TagEditor.class);
                            // Case-insensitive suffix check: "Song.MP3" opens the editor, while
                            // "song.m4a" only shows a toast.
                            if (adapter.files.get(holder.getAdapterPosition()).toLowerCase().endsWith(".mp3")){
                                editIntent.putExtra("ruta_audio", adapter.files.get(holder.getAdapterPosition()));
                                adapter.context.startActivity(editIntent);
                            } else {
                                adapter.showToast(adapter.context.getString(R.string.solo_mp3));
                            }
                            break;
                        default:
                            return false;
                    }
                    return false;
                }
            });

            menu.show();

        }

    }

    /**
     * Shares the file as a content URI from FileProvider under the given authority;
     * FLAG_GRANT_READ_URI_PERMISSION lets the chosen app read it.
     */
    final void shareAudio(String filePath){
        File f = new File(filePath);
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("audio/*");
        share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context,"es.com.brarivex.videoamp3.provider",f));
        share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(share, context.getString(R.string.share_audio)));
    }

    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_audio_compres, null);

        // Attached once per created view, so every row later bound to this holder uses the same
        // listener.
        itemView.setOnClickListener(itemClickListener);

        return new AudioViewHolder(itemView);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener){
        this.itemClickListener = itemClickListener;
    }

    /**
     * Shows a long toast with a custom background and centered text; any exception while styling,
     * such as from the cast or a null view, falls back to a plain long toast.
     */
    public void showToast(String msg){
        try {
            final Toast errorMsg = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            errorMsg.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER, 0, 0);

            LinearLayout toastLayout = (LinearLayout) errorMsg.getView();
            // setBackground exists from API 16; older devices take the setBackgroundDrawable
            // branch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                toastLayout.setBackground(context.getResources().getDrawable(R.drawable.shape_toast));
            } else {
                toastLayout.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.shape_toast));
            }
            // Centers the message text only when the toast view has a first child to hold it.
            if (toastLayout.getChildCount() > 0){
                TextView toastTv = (TextView) toastLayout.getChildAt(0);
                toastTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
            }

            // This later call replaces the earlier gravity, so the toast ends up centered with no
            // offset.
            errorMsg.setGravity(Gravity.CENTER, 0, 0);
            errorMsg.show();
        } catch (Exception e){
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks for confirmation; only the Yes button changes anything, and the dialog can't be
     * dismissed by tapping outside it.
     */
    public void showDeleteDialog(final AudioViewHolder holder){
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(context);
        builder.setMessage(context.getString(R.string.seguro));
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.si), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The position is read when Yes is tapped, so it matches the row even if others
                // moved while the dialog was open.
                File f = new File(files.get(holder.getAdapterPosition()));

                try {
                    // A path whose file is already gone skips deletion but still loses its row
                    // below.
                    if (f.exists()){
                        // A file that can't be deleted keeps its media entry and its row.
                        if (!f.delete())
                            throw new IOException(f.getAbsolutePath());
                        // Removes the MediaStore audio entry whose DATA column equals the absolute
                        // path, so other apps stop listing the file.
                        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                MediaStore.Audio.Media.DATA + "=?", new String[]{f.getAbsolutePath()});
                    }

                    // The row is removed from the list before notifying that same position,
                    // keeping the adapter count and the view in step.
                    files.remove(holder.getAdapterPosition());
                    notifyItemRemoved(holder.getAdapterPosition());

                } catch (Exception e){
                    Toast.makeText(context, context.getString(R.string.err_borrar_audio), Toast.LENGTH_LONG).show();
                }

            }
        });
        builder.setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setTitle(context.getString(R.string.borrar_audio));
        dialog.setIcon(R.drawable.ico_warning);
        dialog.show();
    }
    public void showRenameDialog(final AudioViewHolder holder){

        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.rename));

        // Position and path are captured when the dialog opens, and Save uses these values.
        final int position = holder.getAdapterPosition();
        final String path = files.get(position);
        final String name = new File(path).getName();
        // The extension includes the dot and is kept apart from editing: for "clip.final.mp3" it
        // is ".mp3" and the field shows "clip.final".
        final String extension = name.substring(name.lastIndexOf("."), name.length());

        final EditText txtFileName = new EditText(context);
        txtFileName.setText(name.substring(0, name.lastIndexOf(".")));

        builder.setView(txtFileName);

        builder.setPositiveButton(context.getString(R.string.save), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Drops the characters * / " : % ? | < > from the typed name and appends the old
                // extension, so "my:song?" becomes "mysong.mp3".
                final String savedName = txtFileName.getEditableText().toString().replaceAll("[*/\":%?|<>]","") + extension;
                // The renamed file stays in the same directory as the original.
                String backPath = path.substring(0, path.lastIndexOf(File.separator)) + File.separator + savedName;

                try {
                    File from = new File(path);
                    File to = new File(backPath);
                    // renameTo reports failure by returning false. In that case, or when another
                    // file already has the new name, the list keeps the old path and a toast is
                    // shown.
                    if ((to.equals(from) || !to.exists()) && from.renameTo(to)){
                        // Storing the new absolute path keeps the later share, play and delete
                        // actions pointed at the renamed file.
                        files.set(position, to.getAbsolutePath());
                        notifyItemChanged(position);
                    } else {
                        Toast.makeText(context, context.getString(R.string.err_renombrando), Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e){
                }
            }
        });
        builder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }


    /**
     * Looks up each row view once at creation so binding only sets values.
     */
    public static class AudioViewHolder extends RecyclerView.ViewHolder {
        public TextView title,size,date;
        public ImageView thumb;
        public ImageButton menuButton;

        public AudioViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tv_titulo);
            size = itemView.findViewById(R.id.tv_size);
            date = itemView.findViewById(R.id.tv_date);
            thumb = itemView.findViewById(R.id.iv_thumb);
            menuButton = itemView.findViewById(R.id.ib_menu);
        }

    }
}
