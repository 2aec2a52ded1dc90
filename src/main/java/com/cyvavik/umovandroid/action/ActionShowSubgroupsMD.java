/*
 * Shows a list of item subgroups by placing an ItemGroupListAdapterNew and the localized
 * "subgroups" title on the action result. The availability and downtime constraints are registered
 * first. Undo and state saving are empty because nothing shared is changed.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.adapter.ItemGroupListAdapterNew;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActionShowSubgroupsMD extends LinkedAction {
    
    private List<ItemGroup> subgroups;

    public ActionShowSubgroupsMD(Activity activityOrigin, List<ItemGroup> subgroups) {
        super(activityOrigin, true);
        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));
        this.subgroups = subgroups;
    }

    @Override
    public void doAction() {
        // The cast requires the origin activity to be a TTActionBarActivity. Any other Activity
        // throws ClassCastException.
        ItemGroupListAdapterNew adapter = new ItemGroupListAdapterNew((TTActionBarActivity)getActivity(), subgroups);
        String title = getActivity().getString(R.string.subgroups);
        getResult().setBaseAdapter(adapter, title, true);
    }

    @Override
    public void undoAction() {
    }

    @Override
    public void saveStateForRestore() {
    }

}
