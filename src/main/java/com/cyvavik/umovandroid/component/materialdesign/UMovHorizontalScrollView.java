/*
 * Base for horizontal strips of item rows. Adding a row inflates it into the container, tags it
 * with the item id, and points the protected itemImage, itemDescription, itemAlertImage and
 * itemProgressBar fields at it, so a subclass decorates a row by calling its own methods right
 * after adding it. Every label view is also kept, so all labels can be reset to the default color.
 * release empties the container, the item list and the kept labels.
 */
package com.cyvavik.umovandroid.component.materialdesign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.ArrayList;
import java.util.List;

public abstract class UMovHorizontalScrollView<Model> extends
		HorizontalScrollView {

	protected SystemParameters systemParameters;
	protected MultimediaLinksService multimediaLinksService;

	/**
	 * Labels of every row in insertion order; restoreAllDescriptionsToUnselectedState walks this
	 * list, while itemDescription holds only the latest.
	 */
	private List<TextView> itemDescriptions = new ArrayList<TextView>();
	private int imageIconDimension;

	/**
	 * These point at the most recently added row and are replaced on each add.
	 */
	protected ImageView itemImage;
	protected TextView itemDescription;
	protected ImageView itemAlertImage;
	protected LinearLayout itemContainer;
	protected ProgressBar itemProgressBar;
	protected List<Model> list;

	public UMovHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		SystemParametersService systemParametersService = new SystemParametersService(
				getContext());
		systemParameters = systemParametersService.getSystemParameters();
		multimediaLinksService = new MultimediaLinksService(getContext());

		this.imageIconDimension = (int) context.getResources().getDimension(
				R.dimen.imageIconSizeForListViewItem);
	}

	protected int getImageViewDimension() {
		return imageIconDimension;
	}

	protected abstract void setIcon(Model model);

	protected abstract Bitmap getDefaultImage();

	protected abstract int getDefaultDescriptionColor();

	/**
	 * Define a lista de itens que serão exibidos na barra horizontal.
	 * 
	 * @param list Lista de itens.
	 */
	public void setList(List<Model> list) {
		this.list = list;	
	}

	/**
	 * Retorna a lista de itens exibidos na barra horizontal.
	 * 
	 * @return Lista de itens.
	 */
	public List<Model> getList() {
		return list;
	}

	/**
	 * Looks the container up by id instead of using itemContainer, which stays cached for later
	 * adds.
	 */
	public void release() {

		// container dos itens
		LinearLayout itemsContainer = (LinearLayout) this
				.findViewById(R.id.uMovHorizontalScrollViewItemContainer);
		itemsContainer.removeAllViews();

		list = null;
		itemDescriptions.clear();
	}

	private void loaduMovHorizontalScrollViewItemContainer() {
		// carrega o container dos itens apenas uma vez
		if (itemContainer == null)
			itemContainer = (LinearLayout) this
					.findViewById(R.id.uMovHorizontalScrollViewItemContainer);
	}

	@SuppressLint("InflateParams")
	public void addViewOnUMovHorizontalScrollViewAndActionForEachView(
			LinkedAction linkedAction, long itemId) {

		loaduMovHorizontalScrollViewItemContainer();

		LayoutInflater inflater = LayoutInflater.from(this.getContext());
		LinearLayout uMovHorizontalScrollViewItemLayout = (LinearLayout) inflater
				.inflate(R.layout.horizontal_scroll_view_item, null);
		// The item-id tag lets SubgroupsHorizontalScrollView find the current item group's row
		// with findViewWithTag.
		uMovHorizontalScrollViewItemLayout.setTag(itemId);

		itemImage = (ImageView) uMovHorizontalScrollViewItemLayout
				.findViewById(R.id.horizontalScrollViewItemImage);
		itemProgressBar = (ProgressBar) uMovHorizontalScrollViewItemLayout
				.findViewById(R.id.itemGroupProgressBar);
        itemAlertImage = (ImageView) uMovHorizontalScrollViewItemLayout
                .findViewById(R.id.horizontalScrollViewItemAlertImage);
		TextView itemDescription = (TextView) uMovHorizontalScrollViewItemLayout
				.findViewById(R.id.horizontalScrollViewItemDescription);
		itemDescriptions.add(itemDescription);
		this.itemDescription = itemDescription;

		itemContainer.addView(uMovHorizontalScrollViewItemLayout);
		uMovHorizontalScrollViewItemLayout.setOnClickListener(linkedAction);

		// Actions that implement the update interface also receive this row's label and a
		// reference to the strip; other actions only handle the click.
		if (linkedAction instanceof UpdateViewFromHorizontalScrollViewInterface) {
			UpdateViewFromHorizontalScrollViewInterface uMovHorizontalScrollViewUpdate = (UpdateViewFromHorizontalScrollViewInterface) linkedAction;
			uMovHorizontalScrollViewUpdate.setDescriptionTextView(itemDescription);
			uMovHorizontalScrollViewUpdate.setUMovHorizontalScrollView(this);
		}
	}

	public void restoreAllDescriptionsToUnselectedState() {
		for (TextView itemDescription : itemDescriptions)
			itemDescription.setTextColor(getDefaultDescriptionColor());
	}
}
