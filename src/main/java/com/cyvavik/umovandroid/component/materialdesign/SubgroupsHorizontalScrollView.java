/*
 * Fills the rows of a horizontal strip of item subgroups in the current section. Each row gets a
 * status badge from ItemGroupService, an icon loaded from the subgroup URL or the default subgroup
 * image, and a label that may carry the item count. On every measure pass the strip scrolls so the
 * row tagged with the current item group's id sits at its left edge.
 */
package com.cyvavik.umovandroid.component.materialdesign;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.imageloader.ImageLoaderListener;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;

public class SubgroupsHorizontalScrollView extends
		UMovHorizontalScrollView<ItemGroup> {

	private CustomTheme customTheme;
	private ValidationExpressionService validationExpressionService;
	private ItemGroupService itemGroupService;
	private FieldHistoricalService fieldHistoricalService;
	private Section section;

	public SubgroupsHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		CustomThemeService customThemeService = new CustomThemeService(
				context);
		customTheme = customThemeService.getCustomTheme();
		validationExpressionService = new ValidationExpressionService(context);
		itemGroupService = new ItemGroupService(context);
		fieldHistoricalService = new FieldHistoricalService(context);
		// The section is captured once, when the view is built. The count check in
		// thereAreNotValidationExpressionFromItems reads the current section again instead of
		// using this field.
		section = TaskExecutionManager.getInstance().getCurrentSection();
	}

	public void setImageAndDescription(ItemGroup itemGroup,
			boolean isForTwoPanels) {

		setIcon(itemGroup);
		setDescription(itemDescription, itemGroup, isForTwoPanels);
	}

	@Override
	protected void setIcon(ItemGroup itemGroup) {
		
		// Badge choice is delegated, and this view passes only the section captured at
		// construction plus the current row's alert image.
		itemGroupService.manageStatusIcon(section, itemGroup, fieldHistoricalService, itemAlertImage);

        ImageLoaderListener imageLoaderListener = multimediaLinksService.createImageLoaderListener(itemProgressBar);
        multimediaLinksService.setImageByUrlOrDefaultImage(systemParameters
                .getUrlSubgroupImageDefault(), itemGroup.getUrlIconDownload(),
                itemImage, false, imageLoaderListener, 0, getImageViewDimension(),
                getImageViewDimension(), null);
	}

	protected void setDescription(TextView itemDescription,
			ItemGroup itemGroup, boolean isForTwoPanels) {
		itemDescription.setText(getDescriptionAndCountItems(
				itemGroup.getDescription(), itemGroup.getCountItems()));
		// Accessibility text stays the bare description, without the count suffix.
		itemDescription.setContentDescription(itemGroup.getDescription());
		
		// In the two-panel layout the label takes the theme's primary color; otherwise it uses
		// gray_1 from getDefaultDescriptionColor.
		if(isForTwoPanels){
			itemDescription.setTextColor(ColorStateList.valueOf(customTheme.getComponentsPrimaryColor()));
		}
		else{
			itemDescription.setTextColor(getDefaultDescriptionColor());
		}
	}

	/**
	 * Example: description Pumps with 3 items gives "Pumps (3) " with a trailing space. With 0
	 * items, or when validation expressions can hide items in the current section, only the
	 * description is returned.
	 */
	protected String getDescriptionAndCountItems(String description,
			int countItems) {
		StringBuilder descriptionAndCountItems = new StringBuilder();
		descriptionAndCountItems.append(description);
		if (countItems > 0 && thereAreNotValidationExpressionFromItems()) {
			descriptionAndCountItems.append(" (");
			descriptionAndCountItems.append(String.valueOf(countItems));
			descriptionAndCountItems.append(") ");
		}
		return descriptionAndCountItems.toString();
	}

	/**
	 * Retorna o ícone de um subgroup para os casos onde não houver uma imagem
	 * carregada.
	 */
	@Override
	protected Bitmap getDefaultImage() {
		return (BitmapStaticIcons.subgroupIcon);
	}

	@Override
	protected int getDefaultDescriptionColor() {
		return ContextCompat.getColor(getContext(), R.color.gray_1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		ItemGroup itemGroup = TaskExecutionManager.getInstance()
				.getCurrentItemGroup();

		// Nothing scrolls when there is no current item group or no row carries its id as a tag.
		if (itemGroup != null) {
			View viewCurrentItemGroup = findViewWithTag(itemGroup
					.getId());
			if (viewCurrentItemGroup != null) {
				requestLayout();
				// scrollTo with the row's left coordinate puts that row at the strip's left edge.
				int x = viewCurrentItemGroup.getLeft();
				scrollTo(x, 0);
				invalidate();
			}
		}
	}

	private boolean thereAreNotValidationExpressionFromItems() {
		Section section = TaskExecutionManager.getInstance().getCurrentSection();
		return !validationExpressionService
				.thereAreValidationExpressionsThatHideItemsForSection(section);
	}
}
