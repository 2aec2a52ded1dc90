/*
 * Minimal RecyclerView holder for a footer row that keeps only its root view and binds no
 * children.
 */
package com.cyvavik.umovandroid.view.larepublica;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FooterViewHolder extends RecyclerView.ViewHolder {
    private final View rootView;

    public FooterViewHolder(View v) {
        super(v);
        rootView = v;
    }
}
