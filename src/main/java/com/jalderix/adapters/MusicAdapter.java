/*
 * Binds a list of Music items to item_music rows for a RecyclerView, filling each row with the
 * track's author and title. Each row's play and download icons forward the row's item and position
 * to the two listeners passed to the constructor. The constructor keeps a reference to the
 * caller's list, not a copy.
 */
package com.jalderix.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalderix.R;
import com.jalderix.models.Music;

import java.util.ArrayList;

public class MusicAdapter extends RecyclerView.Adapter<MusicAdapter.MusicViewHolder> {

    private ArrayList<Music> mMusics;
    private OnItemClickListener mPlayClickListener;
    private OnItemClickListener mOnDownloadClickListener;

    public MusicAdapter(ArrayList<Music> musics, OnItemClickListener onPlayClickListener, OnItemClickListener onDownloadClickListener) {
        mMusics = musics;
        mPlayClickListener = onPlayClickListener;
        mOnDownloadClickListener = onDownloadClickListener;
    }

    @Override
    public MusicViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_music, parent, false);
        return new MusicViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MusicViewHolder holder, int position) {
        // Listeners are set again on each bind because holders are recycled, so every click must
        // capture the track now shown in that row.
        Music music = mMusics.get(position);

        holder.author.setText(music.getAuthor());
        holder.musicName.setText(music.getTitle());
        holder.bind(music, position, mPlayClickListener, mOnDownloadClickListener);
    }

    @Override
    public int getItemCount() {
        return mMusics.size();
    }

    /**
     * Holds the row's views, looked up once when the row is inflated, so binding does not search
     * the layout again.
     */
    class MusicViewHolder extends RecyclerView.ViewHolder {
        TextView musicName;
        TextView author;
        ImageView play;
        ImageView download;

        MusicViewHolder(View itemView) {
            super(itemView);

            musicName = itemView.findViewById(R.id.textview_title);
            author = itemView.findViewById(R.id.textview_author);
            download = itemView.findViewById(R.id.imageview_download);
            play = itemView.findViewById(R.id.imageview_play);
        }

        /**
         * Position is the one at bind time and is passed unchanged to the listener.
         */
        public void bind(final Music music, final int position, final OnItemClickListener onPlayClickListener, final OnItemClickListener onDownloadClickListener) {
            download.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onDownloadClickListener.onItemClick(music, position);
                }
            });

            play.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    onPlayClickListener.onItemClick(music, position);
                }
            });
        }

    }

    /**
     * Callback receiving the clicked track and its position in the adapter's list.
     */
    public interface OnItemClickListener {
        void onItemClick(Music item, int position);
    }
}
