// Stand-in for the show-case (focus highlight) view library, under the name its caller uses (not
// served by any registry): a(...) on the builder sets the focus position and the custom layout, a()
// builds, and a() on the view shows the layout over the activity until it is tapped.
package me.b.a;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class d {

    public interface OnViewInflateListener {
        void onViewInflated(View view);
    }

    private final Activity activity;
    private final int layoutId;
    private final OnViewInflateListener inflateListener;
    private final int focusX;
    private final int focusY;

    private d(a_2 builder) {
        this.activity = builder.activity;
        this.layoutId = builder.layoutId;
        this.inflateListener = builder.inflateListener;
        this.focusX = builder.focusX;
        this.focusY = builder.focusY;
    }

    /** Hides the show-case that the activity shows, if any. */
    public static void a(Activity activity) {
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        View overlay = root.findViewWithTag(d.class);
        if (overlay != null) {
            root.removeView(overlay);
        }
    }

    /** Shows the custom layout over the activity, its focus at the given position; a tap closes it. */
    public void a() {
        final ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        final FrameLayout overlay = new FrameLayout(activity);
        overlay.setTag(d.class);
        View content = activity.getLayoutInflater().inflate(layoutId, overlay, false);
        content.setX(focusX);
        content.setY(focusY);
        overlay.addView(content);
        overlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                root.removeView(overlay);
            }
        });
        root.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (inflateListener != null) {
            inflateListener.onViewInflated(content);
        }
    }

    public static class a_2 {
        private final Activity activity;
        private int layoutId;
        private OnViewInflateListener inflateListener;
        private int focusX;
        private int focusY;

        public a_2(Activity activity) {
            this.activity = activity;
        }

        /** The focus rectangle: its x, its height and its y. */
        public a_2 a(int x, int height, int y) {
            this.focusX = x;
            this.focusY = y;
            return this;
        }

        public a_2 a(int layoutId, OnViewInflateListener inflateListener) {
            this.layoutId = layoutId;
            this.inflateListener = inflateListener;
            return this;
        }

        public d a() {
            return new d(this);
        }
    }
}
