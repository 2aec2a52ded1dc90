// Stand-in for the CarouselView library (not served by any registry): supplies the view of each page.
package com.synnapps.carouselview;

import android.view.View;

public interface ViewListener {
    View setViewForPosition(int position);
}
