/*
 * Fills the rows of an alert-dialog list from a list of arbitrary objects. Each row shows an icon,
 * the object's toString text and, in some cases, a clear button. Icons are drawn only for Listable
 * items. The clear button appears only for FieldHistorical items while the current section from
 * TaskExecutionManager allows duplicate items. Pressing it opens a yes/no confirmation, and
 * confirming runs the removal action synchronously with this adapter passed in.
 */
package com.cyvavik.umovandroid.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Listable;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;

import java.util.List;

public class AlertDialogListAdapter extends BaseAdapter {

	private List<?> items;
	private Activity activity;

	private SystemParameters systemParameters;
	private MultimediaLinksService multimediaLinksService;
	
	private int iconSize;
	private FeatureToggle featureToggle;
	
	public AlertDialogListAdapter(List<?> items, Activity activity){
		this.items = items;
		this.activity = activity;
		// Read once here and reused for every row's default location image.
		this.systemParameters = new SystemParametersService(this.activity).getSystemParameters();
		this.multimediaLinksService = new MultimediaLinksService(activity);
		// Converted from a dimension resource to whole pixels and used as both width and height of
		// URL-loaded icons.
		this.iconSize = (int)activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		this.featureToggle = new FeatureToggleService().getFeatureToggle();
	}
	
	@Override
	public int getCount() {
		return this.getItems().size();
	}

	@Override
	public Object getItem(int position) {
		return this.getItems().get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items before it are removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AlertDialogItemHolder holder;
		
		// A view without a holder tag is treated as new and inflated again rather than reused.
		if (convertView != null && convertView.getTag() != null){
			holder = (AlertDialogItemHolder) convertView.getTag();
		}else{
			holder = new AlertDialogItemHolder();
			convertView = LayoutInflater.from(this.activity).inflate(R.layout.layout_alert_dialog_list_item_new, null);
			holder.icon = (ImageView) convertView.findViewById(R.id.layoutAlertDialogListItemImageViewImage);
			holder.description = (TextView) convertView.findViewById(R.id.layoutAlertDialogListItemTextViewDescription);
			holder.clearButton = (ImageView) convertView.findViewById(R.id.layoutAlertDialogListItemImageViewClearHistoricals);
			convertView.setTag(holder);
		}
		
		if (this.getItems().get(position) instanceof Listable) {
			Listable object = (Listable)this.getItems().get(position);
			holder.icon.setVisibility(View.VISIBLE);
			
			// The branches reduce to one rule. Items that must load their icon by record get it
			// from a URL, with the location default image as fallback; all others use their
			// drawable resource id.
			if (object.mustReturnIconThroughGetDrawableResourceId() && !object.mustLoadIconByRecordOnAlertDialogList()) {
				holder.icon.setImageResource(object.getDrawableResourceId());
			} else if (object.mustLoadIconByRecordOnAlertDialogList()) {
				this.multimediaLinksService.setImageByUrlOrDefaultImage(this.systemParameters.getUrlLocationImageDefault(),
						object.getUrlIconDownloadForAlertDialogList(), holder.icon, false, 0, this.iconSize, this.iconSize);
			} else {
				holder.icon.setImageResource(object.getDrawableResourceId());
			}
		}else
			holder.icon.setVisibility(View.GONE);
		
		//Exibe botao para limpar historicos de um item
		if(this.getCurrentSection() != null
				&& this.getCurrentSection().isAllowDuplicateItems() && this.getItems().get(position) instanceof FieldHistorical){
			// Reached only when the section allows duplicates and the item is a FieldHistorical;
			// in every other case the else branch hides the button.
			holder.clearButton.setVisibility(View.VISIBLE);
			
			// Only the icon differs between the material design and classic interfaces; the click
			// behaviour is the same.
			if(this.featureToggle.isEnableMaterialDesignInterface()){
				holder.clearButton.setImageResource(R.drawable.icon_remove_gray);
			}else{
				holder.clearButton.setImageResource(R.drawable.icon_clear_black);
			}
			
			holder.clearButton.setOnClickListener(this.getOnClickClearHistoricals(this.getItems().get(position)));
		}else{
			holder.clearButton.setVisibility(View.GONE);
			// Clearing the listener keeps a recycled row from still acting on the item it showed
			// before.
			holder.clearButton.setOnClickListener(null);
		}
		
		// The description comes from toString, so each item type controls its own label.
		holder.description.setText(this.getItems().get(position).toString());
		
		return convertView;
	}
		
	/**
	 * OnClick para limpar os historicos 
	 */
	private View.OnClickListener getOnClickClearHistoricals(final Object item) {

		// The callback and the yes/no labels are built once per bind rather than per click. The
		// cast to FieldHistorical relies on getView calling this only for FieldHistorical items.
		final Runnable callBack = this.getClearHistoricalCallback((FieldHistorical) item);

		final String yes = LanguageService.getValue(this.activity, "general.yes");
		final String no = LanguageService.getValue(this.activity, "general.no");
		
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// The confirmation text is the confirmItemDelete string, a space, the item's
				// description and a question mark. Only the yes choice gets the removal callback;
				// the no choice gets null.
				MaterialDesignShowMessageService.getInstance(AlertDialogListAdapter.this.activity)
						.showConfirmationMessage("",
								AlertDialogListAdapter.this.activity.getString(R.string.confirmItemDelete) + " "
										+ ((FieldHistorical) item).getItemDescription() + "?", yes, no, callBack, null);

			}
		};
	}
	
	/**
	 * Remove Item da lista 
	 */
	private Runnable getClearHistoricalCallback(final FieldHistorical item) {
		return new Runnable() {
			@Override
			public void run() {
				ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems action = new ActionRemoveFieldHistoricalFromSectionWithDuplicatedItems(
						AlertDialogListAdapter.this.activity, item, AlertDialogListAdapter.this);
				// Runs synchronously on whichever thread invokes the callback, and receives this
				// adapter alongside the item.
				action.executeOnCurrentThread();
			}
		};
	}
	
	public Section getCurrentSection() {
		// Looked up from the TaskExecutionManager singleton on each call, so the clear button
		// follows whichever section is current at bind time.
		return TaskExecutionManager.getInstance().getCurrentSection();
	}
	
	/**
	 * @return the items
	 */
	public List<?> getItems() {
		return items;
	}
	
	private static class AlertDialogItemHolder {
		ImageView icon;
		TextView description;
		ImageView clearButton;
	}
}
