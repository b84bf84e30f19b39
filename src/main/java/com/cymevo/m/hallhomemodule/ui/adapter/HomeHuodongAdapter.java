/*
 * Holds one grid's activities, copied in by setData, and binds each one to a picture cell whose
 * tap goes through HomePageAdapter.openLink, so an empty link does nothing. Every bound picture
 * joins a GifImages set, so startGif and stopGif reach all pictures bound so far.
 */
package com.cymevo.m.hallhomemodule.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cymevo.m.hallhomemodule.R;
import com.cymevo.m.hallhomemodule.bean.NewYearHuoDong;
import com.uc108.ctimageloader.view.CtSimpleDraweView;

import java.util.ArrayList;
import java.util.List;

/**
 * One of the home page's activity grids (row 1 or 2): each activity's picture; a tap opens its link.
 */
public class HomeHuodongAdapter extends RecyclerView.Adapter<HomeHuodongAdapter.Holder> {
    private final Context context;
    private final int row;
    /**
     * setData copies the given list, so later changes to the caller's list do not reach the grid
     * until setData is called again.
     */
    private final List<NewYearHuoDong> huodongs = new ArrayList<>();
    private final GifImages gifs = new GifImages();

    public HomeHuodongAdapter(Context context, int row) {
        this.context = context;
        this.row = row;
    }

    public int getRow() {
        return row;
    }

    public void setData(List<NewYearHuoDong> list) {
        huodongs.clear();
        huodongs.addAll(list);
        notifyDataSetChanged();
    }

    public void startGif() {
        gifs.setPlaying(true);
    }

    public void stopGif() {
        gifs.setPlaying(false);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_home_huodong, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final NewYearHuoDong huodong = huodongs.get(position);
        holder.picture.setImageURI(huodong.picUrl);
        holder.picture.setContentDescription(huodong.title);
        // A recycled holder's picture is already in the set and stays a single entry; adding it
        // applies the current play state to the new image.
        gifs.add(holder.picture);
        holder.picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is captured at each bind, so a recycled cell opens the link of the
                // activity it now shows.
                HomePageAdapter.openLink(context, huodong.linkUrl);
            }
        });
    }

    @Override
    public int getItemCount() {
        return huodongs.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final CtSimpleDraweView picture;

        Holder(View itemView) {
            super(itemView);
            picture = (CtSimpleDraweView) itemView.findViewById(R.id.iv_huodong);
        }
    }
}
