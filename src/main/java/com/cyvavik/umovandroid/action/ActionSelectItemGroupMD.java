/*
 * Selects an item group in the material-design items screen. It stores the group as the session's
 * current item group, clears the last item index and search, and delegates to
 * ActionExecuteItemsGroupMD. Before items are shown, it resets every label in the horizontal group
 * bar and colours the chosen label with the theme's primary colour. The bar and the label arrive
 * through the UpdateViewFromHorizontalScrollViewInterface setters and must be set before items are
 * shown.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.widget.TextView;

import com.cyvavik.umovandroid.component.materialdesign.UMovHorizontalScrollView;
import com.cyvavik.umovandroid.component.materialdesign.UpdateViewFromHorizontalScrollViewInterface;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.service.CustomThemeService;

public class ActionSelectItemGroupMD extends ActionExecuteItemsGroupMD implements UpdateViewFromHorizontalScrollViewInterface {

    private ItemGroup itemGroup;
    private CustomTheme customTheme;

    private UMovHorizontalScrollView uMovHorizontalScrollView;
    private TextView descriptionTextView;

    public ActionSelectItemGroupMD(Activity activity, ItemsFragmentMD itemsFragmentMD, ItemGroup itemGroup) {
        super(activity, itemsFragmentMD);
        this.itemGroup = itemGroup;

        customTheme = new CustomThemeService(activity).getCustomTheme();
    }

    @Override
    public void doAction() {
        // The group and the cleared index and search are set before super.doAction, so the
        // inherited flow works on the newly chosen group.
        TaskExecutionManager.getInstance().setCurrentItemGroup(itemGroup);
        TaskExecutionManager.getInstance().clearLastItemIndexAndSearch();
        super.doAction();
    }

    @Override
    protected void setUsingItemsListAndShowItems() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // All labels are reset first and then the chosen one is recoloured, so only this
                // group's label shows the primary colour.
                uMovHorizontalScrollView.restoreAllDescriptionsToUnselectedState();
                descriptionTextView.setTextColor(ColorStateList.valueOf(customTheme.getComponentsPrimaryColor()));
            }
        });
        // The recolouring is only posted to the UI thread, so it may run after the inherited
        // method has started showing items.
        super.setUsingItemsListAndShowItems();
    }

    @Override
    public void setDescriptionTextView(TextView description) {
        this.descriptionTextView = description;
    }

    @Override
    public void setUMovHorizontalScrollView(UMovHorizontalScrollView uMovHorizontalScrollView) {
        this.uMovHorizontalScrollView = uMovHorizontalScrollView;
    }
}
