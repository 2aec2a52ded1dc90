/*
 * Turns a list of models into rows or grid cells for an Android list, with an optional header view
 * at position 0 that shifts every data position by one. getView inflates or recycles a row and
 * caches its child views in a holder stored as the view's tag. It then calls the subclass hooks
 * for icon, description, enabled state, action icon and details, always in that order. A row click
 * dismisses an optional container dialog before handing off to onSelectedFlow, while a click on
 * the action image calls onAction. Services, parameters and pixel sizes are read once in the
 * constructor, and the list can be replaced through setList.
 */
package com.cyvavik.umovandroid.adapter;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionShowMedia;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.SystemParameters;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MultimediaLinksService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.service.ValidationExpressionService;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public abstract class GenericListAdapterNew<T> extends BaseAdapter implements ActionListBaseAdapterInterface {

	protected TTActionBarActivity activity;
	private List<T> list;
	protected boolean gridMode;
	/**
	 * Built once by the constructor through getListHeader; when it is null there is no header and
	 * positions map directly to list indexes.
	 */
	private View listHeader;
	private FeatureToggle featureToggle;
	private MultimediaLinksService multimediaLinksService;

	private int imageIconSize;
	private int imageMaxSize;
	private SystemParameters systemParameters;

	private ValidationExpressionService validationExpressionService;
	private ItemService itemService;
	/**
	 * Optional dialog that hosts this list; it is dismissed on each row selection, before the
	 * selection flow runs.
	 */
	private Dialog dialogContainer;

	protected abstract void setDescription(TextView description, T model);

	protected abstract void onSelectedFlow(T selected, int position);

	protected abstract void onAction(T selected, int position);

	protected abstract void setActionIcon(ImageView action, T model);

	protected abstract View getListHeader();

	protected abstract void setIcon(ImageView icon, ImageView overIcon,
									T model, final int position);

	protected GenericListAdapterNew(TTActionBarActivity activity, List<T> list) {
		this(activity, list, false);
	}

	protected GenericListAdapterNew(TTActionBarActivity activity, List<T> list, boolean gridMode) {
		super();
		this.activity = activity;
		this.list = list;
		this.gridMode = gridMode;

		//define atributo featureToggle que indica se está habilitado interface de material design
		this.featureToggle = new FeatureToggleService(activity).getFeatureToggle();
		// featureToggle must already be assigned here, because overrides such as the item group
		// adapter read it; subclass fields are not yet set at this point, so a getListHeader
		// override can rely only on state from this class.
		this.listHeader = getListHeader();
		this.systemParameters = new SystemParametersService(activity).getSystemParameters();
		this.validationExpressionService = new ValidationExpressionService(activity);

		this.itemService = new ItemService(activity);

		// The dimensions are truncated to whole pixels; list rows use the icon size and grid cells
		// use the max size, as chosen in getImageViewDimension.
		imageIconSize = (int) activity.getResources().getDimension(R.dimen.imageIconSizeForListViewItem);
		imageMaxSize = (int) activity.getResources().getDimension(R.dimen.imageMaxSizeIconByScreenDensity);
	}

	public FeatureToggle getFeatureToggle() {
		return featureToggle;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	protected int getImageViewDimension() {
		if (gridMode){
			return imageMaxSize;
		}else {
			return imageIconSize;
		}
	}

	private boolean hasListHeader() {
		return !(listHeader==null);
	}

	/**
	 * Number of positions the header takes before the first model: 1 with a header, otherwise 0.
	 */
	private int getListShift() {
		int listShift = 0;
		if (hasListHeader()){
			listShift++;
		}
		return listShift;
	}

	/**
	 * Header plus models, e.g. three models with a header give 4; a null list still reports the
	 * header on its own.
	 */
	public int getCount() {
		return list==null?getListShift():list.size()+ getListShift();
	}

	/**
	 * Maps an adapter position back to a list index, e.g. position 2 with a header reads list
	 * index 1; with a header, getView answers position 0 before this method is reached.
	 */
	public T getItem(int position) {
		return list==null?null:list.get(position- getListShift());
	}

	public long getItemId(int position) {
		return position;
	}



	/**
	 * The header row cannot be clicked or selected; every model row is enabled.
	 */
	public boolean isEnabled(int position) {
		return !(hasListHeader()&&position==0);
	}

	@SuppressLint("InflateParams")
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		if(hasListHeader() && position==0){
			// Clearing the tag marks the header, so that if it is offered back as convertView the
			// tag check below inflates a fresh row instead of reading it as a holder.
			listHeader.setTag(null);
			return listHeader;
		}
		View view =null;
		final T model = getItem(position);
		ImageView icon;
		ImageView overIcon;
		ImageView action;
		TextView description;
		TextView details = null;
		GenericListViewHolder holder;
		// Inflates a new row when there is nothing to recycle or the recycled view is the header;
		// otherwise it reuses the cached children.
		if (convertView == null || convertView.getTag() == null) {
			holder = new GenericListViewHolder();
			if (gridMode){
				view = LayoutInflater.from(activity).inflate(R.layout.generic_grid_adapter_new_grid_item, null);
				icon = (ImageView) view.findViewById(R.id.generic_grid_adapter_new_grid_item_icon);
				holder.icon = icon;
				overIcon = (ImageView) view.findViewById(R.id.generic_grid_adapter_new_grid_item_over_icon);
				holder.overIcon = overIcon;
				description = (TextView) view.findViewById(R.id.generic_grid_adapter_new_grid_item_description);
				holder.description = description;
				action = (ImageView) view.findViewById(R.id.generic_grid_adapter_new_grid_item_action);
				holder.action = action;
			}else {
				view = LayoutInflater.from(activity).inflate(R.layout.generic_list_adapter_new_list_item, null);
				icon = (ImageView) view.findViewById(R.id.generic_list_adapter_new_list_item_icon);
				holder.icon = icon;
				overIcon = (ImageView) view.findViewById(R.id.generic_list_adapter_new_list_item_over_icon);
				holder.overIcon = overIcon;

				description = (TextView) view.findViewById(R.id.generic_list_adapter_new_list_item_description);
				holder.description = description;
				action = (ImageView) view.findViewById(R.id.generic_list_adapter_new_list_item_action);
				holder.action =action;

				details = (TextView) view.findViewById(R.id.generic_list_adapter_new_list_item_details);
				holder.details =details;
			}
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (GenericListViewHolder) view.getTag();
			icon = holder.icon;
			overIcon = holder.overIcon;
			description = holder.description;
			action = holder.action;
			details = holder.details;
		}
		// A recycled row may still carry the click and long-click that
		// setOnLongClickListenerOnImageViewForShowImage set for a previous model, so the icon is
		// reset before setIcon decides again.
		icon.setOnLongClickListener(null);
		icon.setLongClickable(false);
		icon.setOnClickListener(null);
		icon.setClickable(false);
		setIcon(icon, overIcon, model, position);
		// Set on every bind so that the listener captures this row's model and position, not those
		// of the view's earlier occupant.
		setOnSelectedClickListener(view, model, position);
		setDescription(description, model);
		configureEnabled(model, icon, description);
		setActionIcon(action, model);
		setOnActionClickListener(action, model, position);

		setDetails(details, model);

		return view;
	}

	private void setOnSelectedClickListener(View view, final T model,
			final int position) {
		view.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onSelected(model, position);
			}
		});
	}

	private void setOnActionClickListener(ImageView action, final T model,
			final int position) {
		action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onAction(model, position);
			}
		});
	}

	/**
	 * The dialog is closed first, so the subclass flow starts with any hosting dialog already
	 * dismissed.
	 */
	private void onSelected(T selected, int position) {
		dismissDialogContainer();
		onSelectedFlow(selected, position);
	}

	/**
	 * Define o <b>OnLongClickListener</b> no icone do item da <b>ListView</b>,
	 * para a exibição da imagem do item.<br/>
	 * <br/>
	 * Caso a <b>url</b> recebida pela chamada não for válida ou for vazia, o
	 * <b>OnLongClickListener</b> não é alterado.<br/>
	 * <br/>
	 * Caso a <b>url</b> recebida pela chamada for válida, será também alterado
	 * o <b>onSelectedClickListener</b> deste ImageView para disparar o evento
	 * do onClick para o Item da <b>ListView</b> como selecionado.
	 * 
	 * @param icon
	 *            ImageView do Icon que deverá receber o
	 *            <b>OnLongClickListener</b>
	 * @param url
	 *            String com a url da imagem
	 * @param selected
	 *            Object que está na linha do item da <b>ListView</b>
	 * @param position
	 *            Posição da <b>ListView</b>
	 */
	protected void setOnLongClickListenerOnImageViewForShowImage(
			final ImageView icon, final String url, final T selected,
			final int position) {
		// An empty URL, or one that yields no valid multimedia id, leaves the icon with the
		// listeners that getView cleared.
		if (!TextUtils.isEmpty(url)) {
			final MultimediaLinksService.MultimediaIdResult multimediaIdResult = getMultimediaLinksService()
					.getMultimediaId(url);
			if (multimediaIdResult.isValidMultimediaId()) {

				icon.setOnLongClickListener(new View.OnLongClickListener() {

					public boolean onLongClick(View v) {
						new ActionShowMedia(activity,
								multimediaIdResult.getMultimediaId(), url, "I").execute();
						// Returning true consumes the long press, so it does not also trigger a
						// click.
						return true;
					}
				});
				// o clique simples no ícone apenas seleciona o item da listview
				setOnSelectedClickListener(icon, selected, position);
			}
		}
	}

	protected TTActionBarActivity getActivity() {
		return activity;
	}

	protected MultimediaLinksService getMultimediaLinksService() {
		if (multimediaLinksService == null) {
			multimediaLinksService = new MultimediaLinksService(getActivity());
		}
		return multimediaLinksService;
	}

	/**
	 * Normally already filled by the constructor; it is rebuilt here only when it is null.
	 */
	protected SystemParameters getSystemParamaeters() {
		if (systemParameters == null) {
			systemParameters = new SystemParametersService(activity)
					.getSystemParameters();
		}
		return systemParameters;
	}

	protected String getDescriptionAndCountItems(final String description,
			final int countItems) {
		StringBuilder descriptionWithCount = new StringBuilder();
		descriptionWithCount.append(description);

		// The count is appended only when it is positive and no validation expression may hide
		// items of the current section, e.g. "Pumps" with 3 gives "Pumps (3) " with a trailing
		// space; with 0 the description comes back unchanged.
		if (countItems > 0 && thereAreNotValidationExpressionFromItems()) {
			descriptionWithCount.append(" (");
			descriptionWithCount.append(String.valueOf(countItems));
			descriptionWithCount.append(") ");
		}
		return descriptionWithCount.toString();
	}

	/**
	 * These default hooks do nothing; subclasses override them to adjust rows or fill the details
	 * text, which is null in grid mode.
	 */
	protected void configureEnabled(T selected, ImageView icon,
			TextView description) {}

	protected void setDetails(TextView details, T model) {}

	protected List<T> getList() {
		return list;
	}

	/**
	 * Verifica se existem ValidationExpressions que fazem com que algum item
	 * não deva aparecer na lista
	 */
	private boolean thereAreNotValidationExpressionFromItems() {
		// Reads the current section from the shared execution manager on each call, so the result
		// follows whichever section is active when the row is bound.
		return !validationExpressionService
				.thereAreValidationExpressionsThatHideItemsForSection(TaskExecutionManager
						.getInstance().getCurrentSection());
	}

	public void setDialogContainer(Dialog dialog) {
		dialogContainer = dialog;
	}

	
	 protected void dismissDialogContainer(){
		
		 if (dialogContainer!=null){
			 dialogContainer.dismiss();
		 }		
	}

	/**
	 * Cached child views of one row, stored as the row's tag so that recycled rows skip the view
	 * lookups; details is null for grid cells.
	 */
	private static class GenericListViewHolder {
		ImageView icon;
		ImageView overIcon;
		TextView description;
		ImageView action;
		TextView details;
	}

}
