// Stand-in for the SwipeListView widget (a fork that no registry serves): a ListView whose rows open
// and close without the swipe animation. A tap on a row goes to the listener's a(int); a long press
// (when enabled) or a(int) opens the row; g() closes the open rows.
package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class SwipeListView extends ListView {

    private a_2 listener;
    private boolean swipeOpenOnLongPress;
    private int viewWidth;
    private final List<Integer> opened = new ArrayList<>();

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener != null) {
                    listener.a(position);
                }
            }
        });
        setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (!swipeOpenOnLongPress) {
                    return false;
                }
                a(position);
                return true;
            }
        });
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setSwipeOpenOnLongPress(boolean swipeOpenOnLongPress) {
        this.swipeOpenOnLongPress = swipeOpenOnLongPress;
    }

    public void setSwipeListViewListener(a_2 listener) {
        this.listener = listener;
    }

    /** Opens the row at position. */
    public void a(int position) {
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null || opened.contains(position)) {
            return;
        }
        opened.add(position);
        if (listener != null) {
            listener.a(position, false, (ViewGroup) row);
        }
    }

    /** Closes every open row. */
    public void g() {
        for (Integer position : new ArrayList<>(opened)) {
            opened.remove(position);
            View row = getChildAt(position - getFirstVisiblePosition());
            if (listener != null && row instanceof ViewGroup) {
                listener.b(position, false, (ViewGroup) row);
            }
        }
    }
}
