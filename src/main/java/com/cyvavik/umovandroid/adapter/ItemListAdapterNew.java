package com.cyvavik.umovandroid.adapter;

import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionExecuteItem;
import com.cyvavik.umovandroid.action.ActionShowListFieldHistoricalsDuplicateItems;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ExecutionState;
import com.cyvavik.umovandroid.model.FieldHistorical;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.PhoneParametersService;
import com.cyvavik.umovandroid.service.ServiceProvider;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.BitmapStaticIcons;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;
import java.util.Map;

/**
 * Lists the items of one section. The icons, action button and descriptions reflect whether each
 * item is incomplete, answered or mandatory.
 */
public class ItemListAdapterNew extends GenericListAdapterNew<Item> {

	private ExecutionState executionState;
	private boolean selectionEnabled;
	private SystemParametersService systemParametersService;
	private PhoneParametersService phoneParametersService;
	private FieldHistoricalService fieldHistoricalService;
	// historicals mapped by item and field
	private Map<String, Map<Long, FieldHistorical>> fieldsHistoricalsByItemAndField;

	private Section section;

	private ItemService itemService;

	public ItemListAdapterNew(TTActionBarActivity activity, List<Item> list,
			boolean selectionEnabled, ExecutionState executionState, boolean gridMode, Section section) {
		super(activity, list, gridMode);
		this.selectionEnabled = selectionEnabled;
		this.executionState = executionState;
		systemParametersService = new SystemParametersService(activity);
		phoneParametersService = new PhoneParametersService(activity);
		itemService = new ItemService(activity);
		this.section = section;
		
		// Historicals are loaded once, here. The section must not be null because its id is read.
		// Descriptions only reflect answers saved after this point if a new adapter is built.
		loadFieldHistoricalsByItemAndField();
		
	}

	/**
	 * Recupera os históricos atuais de todos os campos da seção atual
	 */
	private void loadFieldHistoricalsByItemAndField() {
		fieldsHistoricalsByItemAndField = FieldHistoricalService
				.retrieveCurrentFieldHistoricalsFromSection(section.getId(),
						TaskExecutionManager.getInstance());
	}

	/**
	 * @return retorna os históricos dos campos mapeados por item e campo
	 */
	protected Map<String, Map<Long, FieldHistorical>> getFieldsHistoricalsByItemAndField() {
		return fieldsHistoricalsByItemAndField;
	}

	/**
	 * @return retorna se existe um histórico qualquer na seção atual
	 */
	protected boolean hasFieldHistoricalToSection() {
		return getFieldsHistoricalsByItemAndField() != null
				&& !getFieldsHistoricalsByItemAndField().isEmpty();
	}

	protected FieldHistoricalService getFieldHistoricalService() {
		if (fieldHistoricalService == null) {
			fieldHistoricalService = new ServiceProvider(getActivity())
					.getService(FieldHistoricalService.class);
		}
		return fieldHistoricalService;
	}

	/**
	 * A null section is treated as not being in this completion mode.
	 */
	private boolean isSectionCompleteAllItemsMode() {
		if (this.section == null) {
			return false;
		}

		return this.section.getItemCompletionMode() == 2;
	}

	@Override
	protected void setIcon(ImageView icon, ImageView overIcon, Item model, int position) {
		setOnLongClickListenerOnImageViewForShowImage(icon,
				model.getUrlIconDownload(), model, position);

		// The icon size is overridden only in grid mode when small icon downloads are enabled.
		// List rows keep the size from their layout.
		if (gridMode && systemParametersService.getSystemParameters().isUsesSmallSizeForIconDownloads()) {
			int imageMaxSize = phoneParametersService
					.getImageMaxSizeIconByScreenDensity(systemParametersService
							.getSystemParameters());
			icon.getLayoutParams().height = imageMaxSize;
			icon.getLayoutParams().width = imageMaxSize;
		}

		// The badge is made visible first because a recycled row may still carry GONE from an
		// earlier row. The priority is alert for incomplete items, then completed, then mandatory,
		// and otherwise hidden.
		overIcon.setVisibility(View.VISIBLE);		
		if (itemService.isSectionAndItemIncompleted(model, executionState, section)) {
			overIcon.setImageBitmap(BitmapStaticIcons.alertIcon);				
		} else if (hasSomeHistoricalFromSectionAndItem(model)) {
			overIcon.setImageBitmap(BitmapStaticIcons.completedIcon);
		} else if (model.isMandatory() || isSectionCompleteAllItemsMode()) {
			overIcon.setImageBitmap(BitmapStaticIcons.mandatoryIcon);
		}else{
			overIcon.setVisibility(View.GONE);
		}

		getMultimediaLinksService()
				.setImageByUrlOrDefaultImage(
						systemParametersService.getSystemParameters()
								.getUrlItemImageDefault(),
						model.getUrlIconDownload(), icon, false, 0, getImageViewDimension(),
						getImageViewDimension());
	}

	private boolean hasSomeHistoricalFromSectionAndItem(Item model) {
		return getFieldHistoricalService().hasSomeHistoricalFromSectionAndItem(
				section.getId(), model.getId(),
				TaskExecutionManager.getInstance());
	}

	@Override
	protected void setActionIcon(ImageView action, Item model) {

		// a ação aparece se o item está incompleto ou já possui histórico
		boolean completeItemAction = itemService.isSectionAndItemIncompleted(
				model, executionState, section)
				|| (hasSomeHistoricalFromSectionAndItem(model));

		// The action is shown only when the item is incomplete or already has answers. Its icon
		// matches onAction: add when duplicates are allowed, clear otherwise.
		action.setVisibility(completeItemAction ? View.VISIBLE : View.GONE);

		if (section.isAllowDuplicateItems()) {
			action.setImageBitmap(BitmapStaticIcons.addIcon);
		} else {
			action.setImageBitmap(BitmapStaticIcons.clearIcon);
		}

	}

	@Override
	protected void setDescription(TextView description, Item model) {
		StringBuilder txtDescription = new StringBuilder(model.toString());

		// esta é uma das seções incompletas, então muda fonte
		if (itemService
				.isSectionAndItemIncompleted(model, executionState, section)) {

			description.setTypeface(description.getTypeface(), Typeface.BOLD);
		} else {
			description.setTypeface(Typeface.create(description.getTypeface(), Typeface.NORMAL));
		}

		// se não tem nenhum histórico na seção atual, apenas mostra a
		// descrição que já foi colocada
		if (!hasFieldHistoricalToSection()) {
			description.setText(txtDescription.toString());
			return;
		}

		// recupera os históricos do item
		Map<Long, FieldHistorical> fieldHistoricalByFieldFromItem = fieldsHistoricalsByItemAndField
				.get(FieldHistoricalService
						.getKeyForItemIdAndGroupingDuplicateItemId(
								model.getId(),
								model.getGroupingDuplicateItemId()));
		// item não possui histórico, então só mostra a descrição que já foi
		// colocada
		if (fieldHistoricalByFieldFromItem == null
				|| fieldHistoricalByFieldFromItem.isEmpty()) {
			description.setText(txtDescription.toString());
			return;
		}

		// Answers are appended only when the section does not allow duplicate items, and only for
		// fields flagged to show in the list. For example: "Pump - Pressure 10 - Status OK".
		if (!section.isAllowDuplicateItems()) {

			for (FieldHistorical historical : fieldHistoricalByFieldFromItem
					.values()) {
				if (historical.isFieldShowAtItemsList()) {
					txtDescription.append(" - ").append(
							historical.getFieldDescription());
					txtDescription.append(" ").append(
							getFieldHistoricalService().getFormattedAnswer(
									historical, getActivity()));

				}
			}
		}

		description.setText(txtDescription.toString());
	}

	/**
	 * Ao selecionar algum dos itens da seção existem situações onde é
	 * necessário apresentar um dialog de Earlier Answers ao invés de executar o
	 * item/seção. <br/>
	 * <br/>
	 */
	@Override
	protected void onSelectedFlow(Item selected, int position) {
		// se a seleção não está habilitada, não faz nada
		if (!selectionEnabled) {
			// With selection disabled, neither the position nor the search origin is recorded.
			return;
		}

		TaskExecutionManager currentExecutionManager = TaskExecutionManager.getInstance();
		//armazena posição do item selecionado
		currentExecutionManager.setIndexOfLastSelectedItem(position);

		//define where the search comes for the item selected
		currentExecutionManager.setWhereTheSearchComes(0);

		//deve exibir earlier anwsers quando section.isAllowDuplicateItems == true e campos com histórico de resposta
		boolean needShowLastAnwsers = section.isAllowDuplicateItems()
				&& getFieldHistoricalService()
						.hasSomeHistoricalFromSectionAndItem(section.getId(),
								selected.getId(),
								TaskExecutionManager.getInstance());

		// In duplicate sections, an item that already has answers opens its earlier answers for
		// selection instead of starting a new fill.
		if (needShowLastAnwsers) {
			//mostra a tela de historicals para permitir selecionar
			new ActionShowListFieldHistoricalsDuplicateItems(getActivity(),
					selected).execute();
		} else {
			//abre o item para o preenchimento de um novo
			new ActionExecuteItem(getActivity(), selected, section).execute();
		}
	}

	@Override
	protected void onAction(Item selected, int position) {
		// In duplicate sections the action starts another fill of the item. Otherwise it cancels
		// the item's answers.
		if (section.isAllowDuplicateItems()) {
			new ActionExecuteItem(getActivity(), selected, section).execute();
		} else {
			new ActionCancelItem(getActivity(), selected, section).execute();
		}
	}

	@Override
	protected View getListHeader() {
		return null;
	}
}
