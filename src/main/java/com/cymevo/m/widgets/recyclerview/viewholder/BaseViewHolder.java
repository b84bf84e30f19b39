package com.cymevo.m.widgets.recyclerview.viewholder;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A list row that binds the object of its position. */
public abstract class BaseViewHolder extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * obj is the list item at this row's position; subclasses cast it to their own type.
     */
    public abstract void onBindViewHolder(Object obj);
}
