/*
 * Binds a section header row: its title, arrow icon, divider line and an ordering spinner filled
 * from the order_options array resource. Picking any entry after the first shows a toast with that
 * entry's text, then resets the spinner to the first entry, so no ordering choice is kept.
 */
package com.cyvavik.umovandroid.view.larepublica;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.twi.R;

public class HeaderViewHolder extends RecyclerView.ViewHolder {
    public final View rootView;
    public final TextView tvTitle;
    public final ImageView imgArrow;
    public final Spinner orderOptions;
    public final View line;

    public HeaderViewHolder(final Activity activity, View v) {
        super(v);
        rootView = v;
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        imgArrow = (ImageView) rootView.findViewById(R.id.imgArrow);
        orderOptions = (Spinner) v.findViewById(R.id.orderOptions);
        line = v.findViewById(R.id.sectionHeaderLine);

        // The platform's stock layouts are used for both the closed spinner and its drop-down
        // rows.
        ArrayAdapter<CharSequence> spinnerAdapter = ArrayAdapter.createFromResource(activity,
                R.array.order_options, android.R.layout.simple_spinner_item);
        spinnerAdapter.setDropDownViewResource(
                android.R.layout.simple_spinner_dropdown_item);
        orderOptions.setAdapter(spinnerAdapter);
        // A spinner also reports its initial position 0 when laid out. The position guard keeps
        // that report from producing a toast.
        orderOptions.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 0 is the placeholder entry; any other choice is shown and the spinner is reset
                if (position > 0) {
                    Toast.makeText(activity, ("selected "
                            + adapterView.getItemAtPosition(position).toString()), Toast.LENGTH_SHORT).show();
                    // Resetting to 0 may trigger onItemSelected again with position 0, which the
                    // guard ignores, so the reset cannot loop.
                    orderOptions.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }
}
