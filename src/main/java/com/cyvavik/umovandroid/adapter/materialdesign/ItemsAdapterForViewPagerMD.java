/*
 * Feeds a ViewPager with one page per item of a section, and each page is an
 * OnlyOneItemByPageFragment that receives this adapter, its position and its item. The constructor
 * loads the system parameters, execution state, field historicals and custom theme once, and the
 * later binding calls reuse them. The public setters fill a page's views: status and action icons,
 * description, image with its progress bar, and the click listeners that select, execute or cancel
 * the item. When the list starts with a header-only item, header-only items are dropped before
 * paging, so page positions count only the remaining items.
 */
package com.cyvavik.umovandroid.adapter.materialdesign;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.umovandroid.action.ActionDownloadImage;
import com.cyvavik.umovandroid.action.ActionExecuteOrCancelItemOnItemsAdapter;
import com.cyvavik.umovandroid.action.ActionOnSelectItemFromAdapter;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.fragment.materialdesign.OnlyOneItemByPageFragment;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.ExecutionStateService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemsAdapterForViewPagerMD extends FragmentStatePagerAdapter {

    private List<Item> items;
    private Activity activity;
    private Section section;
    private boolean selectionEnabled;
    private ItemService itemService;
    private MultimediaLinksService multimediaLinksService;
    private SystemParameters systemParameters;
    private ExecutionState executionState;
    private OnlyOneItemByPageFragment currentFragment;
    private FieldHistoricalService fieldHistoricalService;
    private ItemsFragmentMD fragment;
    private Map<String, Map<Long, FieldHistorical>> historicalsBySection;
    private CustomTheme customTheme;

    public ItemsAdapterForViewPagerMD(FragmentManager fm, Activity activity, List<Item> items, Section section, boolean selectionEnabled, ItemsFragmentMD fragment) {
        super(fm);
        this.activity = activity;
        this.multimediaLinksService = new MultimediaLinksService(activity);
        this.systemParameters = new SystemParametersService(activity).getSystemParameters();
        this.itemService = new ItemService(activity);
        this.executionState = new ExecutionStateService(activity).getExecutionState();
        this.section = section;
        // Needs this.section, so it must stay after the assignment above; a null section would
        // fail here with a NullPointerException.
        this.historicalsBySection = FieldHistoricalService.retrieveCurrentFieldHistoricalsFromSection(this.section.getId(),TaskExecutionManager.getInstance());
        // The list is filtered once here, and getCount and getItem both index this filtered list.
        this.items = generateItemList(items);
        this.selectionEnabled = selectionEnabled;
        this.fragment = fragment;
        this.customTheme = new CustomThemeService(activity).getCustomTheme();
    }

    /**
     * Drops header-only items only when the first item is one; otherwise the caller's list is
     * returned as it is, headers included. Example: [header, A, header, B] gives [A, B], while [A,
     * header, B] stays unchanged. The size check keeps get(0) from failing on an empty list, which
     * is returned unchanged.
     */
    private List<Item> generateItemList(List<Item> items) {
        List<Item> newItemList = new ArrayList<Item>();
        if (items.size() > 0 && items.get(0).isOnlyHeader() ){
            for (Item item : items) {
                if (!item.isOnlyHeader())
                    newItemList.add(item);
            }
            return newItemList;
        }
        return items;

    }


    @Override
    public int getCount() {
        // Counts the filtered list, so every position from 0 to getCount()-1 is a valid index for
        // getItem.
        return items.size();
    }

    @Override
    public Fragment getItem(int position) {
        // A new fragment is built on each call, and FragmentStatePagerAdapter calls getItem only
        // when it needs to create a page for that position.
        OnlyOneItemByPageFragment onlyOneItemByPageFragment = new OnlyOneItemByPageFragment();
        onlyOneItemByPageFragment.setAdapter(this);
        onlyOneItemByPageFragment.setPosition(position);
        onlyOneItemByPageFragment.setItem(items.get(position));
        return onlyOneItemByPageFragment;
    }

    public void paintProgressBar(ProgressBar progress) {
        // Tints the indeterminate spinner with the theme's primary color; SRC_IN keeps the
        // drawable's shape and replaces its color.
        progress.getIndeterminateDrawable().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    public void setItemStatus(ImageView itemStatusView, Item item) {
        // The status icon depends on whether any field historical exists for this item in the
        // section and on whether the section uses completion mode 2.
        itemService.setImageItemStatusForItemsAdapter(itemStatusView, item, executionState, section, hasSomeHistoricalFromSectionAndItem(item),isSectionCompleteAllItemsMode());
    }

    public void setOnSelectedClickListener(View view, final Item item, final int position) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // selectionEnabled is checked at click time, and when it is false the tap does
                // nothing.
                if (selectionEnabled) {
                    new ActionOnSelectItemFromAdapter(activity, position, section, item, false, null).execute();
                }
            }
        });
    }

    public void setDescription(TextView descriptionView, Item item) {
        itemService.setItemDescriptionOnItemsAdapter(descriptionView, item, executionState, section);
    }

    public void setImage(ImageView item_image, ProgressBar progress, Item item) {
        // The static item icon is used only when both the item's own URL and the system default
        // item URL are empty; if either one is set, the download action runs and also receives the
        // default URL.
        if (TextUtils.isEmpty(item.getUrlIconDownload()) && TextUtils.isEmpty(systemParameters.getUrlItemImageDefault())) {
            item_image.setImageBitmap(BitmapStaticIcons.itemIcon);
        } else {
            // The listener shows the progress bar while loading and hides it when loading ends.
            ImageLoaderListener listener = createImageLoaderListener(progress);
            new ActionDownloadImage(this.activity, item.getUrlIconDownload(), item_image, listener, multimediaLinksService, systemParameters.getUrlItemImageDefault()).executeOnCurrentThread();
        }
    }

    public void setActionIcon(ImageView actionIcon, Item item) {
        itemService.setActionIconForItemsAdapter(actionIcon, item, executionState, section, hasSomeHistoricalFromSectionAndItem(item), false, isSectionCompleteAllItemsMode(), false, false);
    }

    public void setOnActionClickListener(ImageView execute_cancel_item, final Item item) {
        execute_cancel_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new action that also gets the ItemsFragmentMD given to the
                // constructor.
                new ActionExecuteOrCancelItemOnItemsAdapter(activity, section, item, fragment).execute();
            }
        });
    }

    protected FieldHistoricalService getFieldHistoricalService() {
        // Created on first use through ServiceProvider and cached in the field for later calls.
        if (fieldHistoricalService == null) {
            fieldHistoricalService = new ServiceProvider(activity).getService(FieldHistoricalService.class);
        }
        return fieldHistoricalService;
    }

    private boolean hasSomeHistoricalFromSectionAndItem(Item item) {
        // The service is queried on each call with the section id, the item id and the
        // TaskExecutionManager singleton.
        return getFieldHistoricalService().hasSomeHistoricalFromSectionAndItem(section.getId(), item.getId(),TaskExecutionManager.getInstance());
    }

    // Item completion mode 2 is the "complete all items" mode
    private boolean isSectionCompleteAllItemsMode(){
        return section.getItemCompletionMode() == 2;
    }

    public ImageLoaderListener createImageLoaderListener(final ProgressBar progress) {
        ImageLoaderListener listener = new ImageLoaderListener() {
            @Override
            public void onLoadStarted() {
                progress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadSuccess() {
                // Success and error both hide the bar, so it does not stay visible after a load
                // finishes either way.
                progress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadError() {
                progress.setVisibility(View.GONE);
            }
        };
        return listener;
    }

    public void setCurrentFragment(OnlyOneItemByPageFragment currentFragment) {
        this.currentFragment = currentFragment;
    }

}
