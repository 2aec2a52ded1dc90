/*
 * Shows a dialog where the user picks the search fields for tasks and locations, then saves them.
 * doAction loads the field list from the service and wraps it in an adapter. On the UI thread it
 * inflates the layout, sets the title, binds the recycler view, wires the save button and shows
 * the dialog. The save button passes the same list instance given to the adapter, and the shown
 * dialog, to ActionSaveSearchTaskAndLocationFields. The theme's primary color, read once in the
 * constructor, tints the title and the button.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.adapter.SearchTaskAndLocationFieldsAdapter;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.model.SearchTaskAndLocationField;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.SearchTaskAndLocationFieldsService;

import java.util.List;

public class ActionShowSearchTaskAndLocationFields extends LinkedAction {

    private List<SearchTaskAndLocationField> searchTaskAndLocationFields;
    private Dialog dialog;
    private CustomTheme customTheme;

    public ActionShowSearchTaskAndLocationFields(Activity activity) {
        super(activity);
        customTheme = new CustomThemeService(getActivity()).getCustomTheme();
    }

    @Override
    public void saveStateForRestore() {
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void doAction() {
        // Must fill the field list before the adapter below is built from it.
        loadFields();

        // The adapter is created on the calling thread and captured by the UI runnable.
        final SearchTaskAndLocationFieldsAdapter adapter = new SearchTaskAndLocationFieldsAdapter(searchTaskAndLocationFields);

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {

                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // Inflated without a parent because the dialog builder attaches the view through
                // setView.
                View searchTaskFieldsView = inflater.inflate(R.layout.search_task_fields, null);

                setTitle(searchTaskFieldsView);

                addFields(searchTaskFieldsView, adapter);

                manageApplySettingsAdditional(searchTaskFieldsView);

                showFields(searchTaskFieldsView);
            }
        });
    }

    private void loadFields() {
        SearchTaskAndLocationFieldsService service = new SearchTaskAndLocationFieldsService(getActivity());
        searchTaskAndLocationFields = service.loadSearchTaskAndLocationFields();
    }

    private void setTitle(View searchTaskFieldsView) {
        TextView mDialogTitle = searchTaskFieldsView.findViewById(com.facebook.R.id.title);

        mDialogTitle.setText(getActivity().getString(R.string.searchSettingsHeader));
        // Uses the same theme color as the button tint, so the dialog follows the custom theme.
        mDialogTitle.setTextColor(customTheme.getComponentsPrimaryColor());

    }

    private void addFields(View searchTaskFieldsView, SearchTaskAndLocationFieldsAdapter adapter) {
        RecyclerView searchTaskFieldsRecyclerView = searchTaskFieldsView.findViewById(R.id.searchTaskFields);

        searchTaskFieldsRecyclerView.setLayoutManager(new LinearLayoutManager(searchTaskFieldsRecyclerView.getContext()));

        searchTaskFieldsRecyclerView.setAdapter(adapter);
    }

    private void manageApplySettingsAdditional(View searchTaskFieldsView) {
        Button applySettings = searchTaskFieldsView.findViewById(R.id.applySettings);

        applySettings.setText(getActivity().getString(R.string.navigationPageFieldsSave));
        setPaintedDrawable(applySettings);

        applySettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog field is assigned in showFields, which runs before any click can
                // happen, so the save action always gets the shown dialog.
                new ActionSaveSearchTaskAndLocationFields(getActivity(), searchTaskAndLocationFields, dialog).execute();
            }
        });
    }

    private void setPaintedDrawable(Button applySettings) {
        Drawable buttonBackground = ResourcesCompat.getDrawable(getActivity().getResources(), R.drawable.button_with_round_corners, null);
        // SRC_ATOP tints only the drawable's opaque pixels, so the rounded shape keeps its outline
        // in the theme color.
        buttonBackground.setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_ATOP);
        applySettings.setBackground(buttonBackground);
    }

    private void showFields(View searchTaskFieldsView) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle);
        builder.setView(searchTaskFieldsView);
        // Stored in a field so the save button's listener can pass it on.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        // Drops the default title bar because the layout supplies its own title view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
    }
}
