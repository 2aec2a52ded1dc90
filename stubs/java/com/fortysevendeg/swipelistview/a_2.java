// Stand-in for the SwipeListView widget's listener (a fork that no registry serves), under the name
// its callers use: a(int) a tap on a row, a(int, boolean, ViewGroup) a row opened, b(...) a row
// closed, c(int) the swipe mode of a row.
package com.fortysevendeg.swipelistview;

import android.view.ViewGroup;

public abstract class a_2 {

    public static final int SWIPE_MODE_DEFAULT = -1;

    public void a(int position) {
    }

    public void a(int position, boolean toRight, ViewGroup view) {
    }

    public void b(int position, boolean toRight, ViewGroup view) {
    }

    public int c(int position) {
        return SWIPE_MODE_DEFAULT;
    }
}
