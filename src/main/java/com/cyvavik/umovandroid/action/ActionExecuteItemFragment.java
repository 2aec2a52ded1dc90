/*
 * Reloads an ItemsFragmentMD list according to the item display mode held in TaskExecutionManager.
 * doAction closes the search layout, may switch the mode to the collected-items view, and then
 * dispatches on the mode. Mode 0 reloads master groups in the fragment, modes 1 to 5 chain a
 * dedicated follow-up action, and any other value does nothing. The custom ActionExecuter built in
 * the constructor also shows simple messages inside the fragment, but only once undoAction has
 * marked the action as undone. Fragment calls are posted with runOnUiThread.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;

public class ActionExecuteItemFragment extends LinkedAction {

    private ItemsFragmentMD itemsFragment;
    /**
     * Set only by undoAction and never reset, so after one undo every later simple message is also
     * shown on the fragment.
     */
    private boolean wasUndone;
    private boolean actionFromMasterGroupNavigation;
    private ItemService itemService;

    public ActionExecuteItemFragment(Activity activity, ItemsFragmentMD itemsFragment) {
        super(activity, true);

        addConstraint(new TaskAndActivityAvailabilityConstraint());
        addConstraint(new DowntimeConstraint(getActivity()));

        this.itemsFragment = itemsFragment;
        itemService = new ItemService(getActivity());
        // Replaces the default executor so that simple messages can be mirrored on the fragment.
        setActionExecuter(createCustomActionExecutor());
    }

    public void setActionFromMasterGroupNavigation(boolean actionFromMasterGroupNavigation) {
        this.actionFromMasterGroupNavigation = actionFromMasterGroupNavigation;
    }

    @Override
    public void doAction() {
        closeAndClearMaterialDesignSearchLayout();
        // Must run before the switch, because it may change the mode that the switch reads.
        showAsCollectedItemsMode(TaskExecutionManager.getInstance().getCurrentSection());
        switch (TaskExecutionManager.getInstance().getModeShowItems()) {
            case 0:
                loadMasterGroupsOnFragment();
                break;
            case 1:
                // Mode 1 repeats the search with the search value kept in TaskExecutionManager.
                getResult().setNextAction(new ActionSearchItemsMD(getActivity(), itemsFragment, itemService.createItemQueryForSearch(TaskExecutionManager.getInstance().getValueToFindOnItemsSearch())));
                break;
            case 2:
                getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, ActionManageCollectedItemsViewMode.VIEW_MODE_COLLECTED_ITEMS));
                break;
            case 3:
                // Mode 3 reapplies the item tag filter using the tags kept in
                // TaskExecutionManager.
                ActionApplyItemsTagsFilter actionApplyItemsTagsFilter = new ActionApplyItemsTagsFilter(getActivity(), itemsFragment);
                actionApplyItemsTagsFilter.setSelectedItemsTags(TaskExecutionManager.getInstance().getSelectedItemsTags());
                getResult().setNextAction(actionApplyItemsTagsFilter);
                break;
            case 4:
                getResult().setNextAction(new ActionManageCollectedItemsViewMode(getActivity(), itemsFragment, ActionManageCollectedItemsViewMode.VIEW_MODE_NOT_COLLECTED_ITEMS));
                break;
            case 5:
                getResult().setNextAction(new ActionShowOnlyItemsWithAdditionalInfo(getActivity(), itemsFragment));
                break;
            default:
                break;
        }
    }

    /**
     * Collected-items mode 2 always forces display mode 2. Mode 1 forces it only when the section
     * already has historicals and the action did not come from master group navigation. Example:
     * mode 1 with historicals and navigation false gives display mode 2, handled by case 2. In all
     * other cases the stored mode is kept.
     */
    private void showAsCollectedItemsMode(Section section) {
        if (section.getCollectedItemsMode() == 2) {
            TaskExecutionManager.getInstance().setModeShowItems(2);
        } else if (section.getCollectedItemsMode() == 1
                && FieldHistoricalService.thereAreHistoricalsFromSection(section, TaskExecutionManager.getInstance())) {
            if (!actionFromMasterGroupNavigation) {
                TaskExecutionManager.getInstance().setModeShowItems(2);
            }
        }
    }

    @Override
    public void undoAction() {
        wasUndone = true;
    }

    private void loadMasterGroupsOnFragment() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.loadMasterGroups(true);
            }
        });
    }

    private ActionExecuter createCustomActionExecutor() {
        return new ActionExecuter(getActivity()) {
            @Override
            protected void showSimpleMessage(ActionMessage actionMessage, LinkedAction currentAction) {
                super.showSimpleMessage(actionMessage, currentAction);
                showMessageOnFragment(actionMessage.getText());
            }
        };
    }

    private void closeAndClearMaterialDesignSearchLayout() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                itemsFragment.closeAndClearMaterialDesignSearchLayout();
            }
        });
    }

    private void showMessageOnFragment(final String message) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // wasUndone is read when the runnable runs on the UI thread, not when it is
                // posted.
                if (wasUndone) {
                    itemsFragment.showMessage(message);
                }
            }
        });
    }

    @Override
    public void saveStateForRestore() {

    }

}
