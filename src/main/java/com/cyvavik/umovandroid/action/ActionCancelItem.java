/*
 * Cancels the collection of an item within a section: a mode decides whether to ask for
 * confirmation and whether the item's recorded data is deleted, then the screen's concrete class
 * decides where to go next. doAction first refuses on a blocked activity task or a completed
 * predecessor section, then checkMode fills askConfirmation and deleteData, then it either shows a
 * confirmation whose answer arrives in onMessageDismissed or calls cancelItem directly. cancelItem
 * deletes data or only clears execution state and ends in executeSuccessfulFlowAfterCancel, which
 * sets a next action, an intent or the finish flag on the result. setMediaComponents,
 * setItemsFragment and setMustBackToSectionsAndConference take effect only if called before
 * doAction runs.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;
import android.content.Intent;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.fragment.materialdesign.ItemsFragmentMD;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.FeatureToggle;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.ItemGroup;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.service.FeatureToggleService;
import com.cyvavik.umovandroid.service.FieldHistoricalService;
import com.cyvavik.umovandroid.service.ItemGroupService;
import com.cyvavik.umovandroid.service.ItemService;
import com.cyvavik.umovandroid.service.MediaHistoricalService;
import com.cyvavik.umovandroid.service.SectionService;
import com.cyvavik.umovandroid.type.ActionMessageType;
import com.cyvavik.umovandroid.view.ActivityActivitiesNew;
import com.cyvavik.umovandroid.view.ActivityCollectedItems;
import com.cyvavik.umovandroid.view.ActivityFieldsNew;
import com.cyvavik.umovandroid.view.ActivityItemsNew;
import com.cyvavik.umovandroid.view.ActivityItemsSearchResult;
import com.cyvavik.umovandroid.view.ActivitySectionsAndConference;
import com.cyvavik.umovandroid.view.ActivityTaskNew;
import com.cyvavik.umovandroid.view.ActivityTasksNew;
import com.cyvavik.umovandroid.view.larepublica.ActivityCheckDataLR;
import com.cyvavik.umovandroid.view.lib.BackFromFieldsScreenBehavior;
import com.cyvavik.umovandroid.view.lib.FieldsPagesManager;
import com.cyvavik.umovandroid.view.materialdesign.ActivityFieldsMD;
import com.cyvavik.umovandroid.view.materialdesign.ActivityItemsMD;

import java.util.List;

public class ActionCancelItem extends LinkedAction implements ActionMessage.ActionMessageCallback {

	// deleta sem pedir confirmacao
	public static final int MODE_DELETE_DATA = 0;
	// nao deleta e nao pede confirmacao
	public static final int MODE_DONT_DELETE_DATA = 1;
	// pede confirmacao e deleta
	public static final int MODE_ASK_AND_DELETE_DATA = 2;
	// pede confirmacao e nao deleta
	public static final int MODE_ASK_AND_DONT_DELETE_DATA = 3;
	// identifica automaticamente se deve pedir confirmacao e se o item sera
	// deletado, dependendo da tela e do tipo de secao
	public static final int MODE_ASK_AND_DELETE_IF_NEEDED = 4;

	/**
	 * One of the MODE_ constants. A value outside 0 to 4 matches no case in checkMode, leaving
	 * askConfirmation and deleteData false, so the item is cancelled with no prompt and no
	 * deletion.
	 */
	private int mode;
	private Item item;
	private boolean deleteData;
	private Section section;
	private SectionService sectionService;
	protected FeatureToggle featureToggle;
	private boolean askConfirmation;
	/**
	 * Handed to the media cleanup when data is deleted; null unless setMediaComponents was called.
	 */
	private List<TTComponent> mediaComponents;
	private boolean isBlockedActivityTask = false;
	/**
	 * When true, the post-cancel flow returns to the sections list ahead of every screen-specific
	 * branch.
	 */
	protected boolean mustBackToSectionsAndConference;

	/**
	 * Defaults to true and changes only in auto-detect mode; it picks the confirmDelete text over
	 * confirmExitWithoutSave.
	 */
	private boolean deleteMessageType = true;
	/**
	 * Read only for an ActivityItemsMD screen that uses the item list; may be null otherwise.
	 */
	private ItemsFragmentMD itemsFragment;

	/**
	 * A blocked activity task makes doAction only show the blocked message; nothing is cancelled.
	 */
	public ActionCancelItem(boolean isBlockedActivityTask,
			Activity activity, Item item, Section section) {
		this(activity, item, ActionCancelItem.MODE_ASK_AND_DELETE_DATA, section);
		this.isBlockedActivityTask = isBlockedActivityTask;
	}

	public ActionCancelItem(Activity activity, Item item, Section section) {
		this(activity, item, ActionCancelItem.MODE_ASK_AND_DELETE_DATA, section);
	}

	/**
	 * Both constraints are registered here, before any other state is set, and the feature toggle
	 * is read once per action.
	 */
	public ActionCancelItem(Activity activity, Item item, int mode, Section section) {
		super(activity, true);
		addConstraint(new TaskAndActivityAvailabilityConstraint());
		addConstraint(new DowntimeConstraint(getActivity()));
		this.item = item;
		this.mode = mode;
		this.section = section;
		this.sectionService = new SectionService(getActivity());
		this.featureToggle = new FeatureToggleService(getActivity()).getFeatureToggle();
	}

	public int getMode() {
		return mode;
	}

	@Override
	public void doAction() {
		// Checks run in order: blocked task, then completed predecessor section, and only then the
		// mode and the cancel itself.
		if (isBlockedActivityTask) {
			getResult()
					.setMessage(
							new ActionMessage(
									null,
									getActivity()
											.getResources()
											.getString(
													R.string.messageActivityTaskBlocked)));
		} else if (sectionService.hasCompletedPredecessorSection(section)) {
			getResult().setMessage(
					sectionService.getMessageForCompletedDependentSection(section));
		} else {
			checkMode();

			// The activity task's setting overrides the mode: with isShowCancelMessageOnExit
			// false, MODE_ASK_AND_DELETE_DATA still deletes, but without a prompt.
			if(TaskExecutionManager.getInstance().getCurrentActivityTask().isShowCancelMessageOnExit()){
				if (this.askConfirmation) {
					if(deleteMessageType) {
						getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.confirmDelete), ActionMessageType.CONFIRMATION, this));
					}else {
						getResult().setMessage(new ActionMessage(null, getActivity().getResources().getString(R.string.confirmExitWithoutSave), ActionMessageType.CONFIRMATION, this));
					}
				} else
					this.cancelItem();
			} else {
				this.cancelItem();
			}
		}
	}

	public void setItemsFragment(ItemsFragmentMD itemsFragment) {
		this.itemsFragment = itemsFragment;
	}

	/**
	 * Maps the mode to the two flags; for example MODE_ASK_AND_DONT_DELETE_DATA (3) gives
	 * askConfirmation true and deleteData false, so the user is asked but the historicals are
	 * kept.
	 */
	private void checkMode() {
		switch (this.mode) {
		case MODE_ASK_AND_DELETE_DATA: {
			this.askConfirmation = true;
			this.deleteData = true;
			break;
		}
		case MODE_DELETE_DATA: {
			this.askConfirmation = false;
			this.deleteData = true;
			break;
		}
		case MODE_DONT_DELETE_DATA: {
			this.askConfirmation = false;
			this.deleteData = false;
			break;
		}
		case MODE_ASK_AND_DONT_DELETE_DATA: {
			this.askConfirmation = true;
			this.deleteData = false;
			break;
		}
		case MODE_ASK_AND_DELETE_IF_NEEDED: {
			this.autoDetectIfNeedToAskConfirmationAndDeleteData();
			break;
		}
		}
	}

	/**
	 * Only on a fields screen (ActivityFieldsNew or ActivityFieldsMD) with a non-consultation
	 * section does FieldsPagesManager's back behavior decide the flags and message type; every
	 * other screen asks and deletes.
	 */
	private void autoDetectIfNeedToAskConfirmationAndDeleteData() {
		if ((this.getActivity() instanceof ActivityFieldsNew || this.getActivity() instanceof ActivityFieldsMD) && (!this.isConsultationSection())) {
			// usar behavior padrao
			BackFromFieldsScreenBehavior behavior = FieldsPagesManager
					.getInstance().checkBehaviorOnBackFromFieldsScreen(
							TaskExecutionManager.getInstance());
			this.deleteData = behavior.isMustDeleteData();
			this.askConfirmation = behavior.isMustAskConfirmation();
			this.deleteMessageType = behavior.isDeleteMessageType();
		} else {
			this.deleteData = true;
			this.askConfirmation = true;
		}

	}
	
	/**
	 * Drops field values of this item's section that were not applied yet; the Material Design
	 * items screen also drops its cached value expression for the item.
	 */
	private void removeSectionFieldValuesOnItemsList() {
		TaskExecutionManager.getInstance().removeSectionFieldValuesNotAppliedYetOnItemsList(this.item.getId());
		if (getActivity() instanceof ActivityItemsMD) ((ActivityItemsMD)getActivity()).removeValueExpressionFromCache(this.item.getId());
	}
	
	/**
	 * Branch order matters: the sections-list flag wins, then ActivityFieldsMD, then
	 * ActivityItemsMD, and only then the remaining screen classes.
	 */
	protected void executeSuccessfulFlowAfterCancel() {
		removeSectionFieldValuesOnItemsList();

		if (mustBackToSectionsAndConference) {
			executeActionShowSections();
		} else if (getActivity() instanceof ActivityFieldsMD) {
			executeCancelItemMaterialDesignInterfaceFlowFromActivityFieldsMD();
		} else if (getActivity() instanceof ActivityItemsMD) {
			if (TaskExecutionManager.getInstance().isUsingItemList()) {
				getResult().setNextAction(new ActionExecuteMaterialDesignInterfaceFlowFromActivityItemsMD(getActivity(), this.itemsFragment));
			} else
				getResult().setNextAction(new ActionQuitFieldsScreen(getActivity(), ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, false));
		} else {
			// An accelerated activity task on ActivityFieldsNew sets the finish flag as well as
			// the next action set just below.
			if ((TaskExecutionManager.getInstance().getCurrentActivityTask().isAccelerated()) && (getActivity() instanceof ActivityFieldsNew))
				getResult().setFinishActivity(true);

			if (this.getActivity() instanceof ActivityFieldsNew
				|| this.getActivity() instanceof ActivityActivitiesNew
				|| this.getActivity() instanceof ActivityTaskNew
				|| this.getActivity() instanceof ActivityTasksNew){
				getResult().setNextAction(new ActionQuitFieldsScreen(getActivity(), ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, false));
			} else if (this.getActivity() instanceof ActivityItemsNew) {
				// Relaunches the same screen class with FLAG_ACTIVITY_CLEAR_TOP. The two nested
				// checks are reached only when the screen also passes the ActivityItemsNew test:
				// search results copy their list and level extras from the current intent, while
				// collected items rebuild the list from the section.
				Intent intent = new Intent(this.getActivity(), this.getActivity().getClass());
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (this.getActivity() instanceof ActivityItemsSearchResult) {
					intent.putExtra("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST",
							this.getActivity().getIntent().getExtras().getSerializable("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_ITEMS_LIST"));
					intent.putExtra("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL",
							this.getActivity().getIntent().getExtras().getInt("com.cyvavik.umovandroid.view.ActivityItemsSearchResult.ID_EXTRA_SEARCH_LEVEL"));
				} else if (this.getActivity() instanceof ActivityCollectedItems) {
					ItemService service = new ItemService(getActivity());
					intent.putExtra("com.cyvavik.umovandroid.view.ActivityCollectedItems.ID_EXTRA_ITEMS_LIST",
							service.retrieveFieldHistoricalItemsBySection(this.section, TaskExecutionManager.getInstance().getCurrentTask().getLocation(), TaskExecutionManager.getInstance()));
				}
				getResult().setIntent(intent);
			} else if (this.getActivity() instanceof ActivityCheckDataLR) {
				this.refreshActivityCheckData();
			} else if (this.getActivity() instanceof ActivitySectionsAndConference) {
				this.executeActionShowSections();
			}
		}

	}
	
	private void executeActionShowSections() {
		ActionShowSections action = new ActionShowSections(getActivity());
		action.setShowSectionsListWithOnlyOneRegister(true);
		getResult().setNextAction(action);
	}

	/**
	 * Finishes the check-data screen and starts it again with its own intent, which reloads it.
	 */
	private void refreshActivityCheckData() {
		this.getResult().setFinishActivity(true);
		this.getResult().setIntent(this.getActivity().getIntent());
	}

	private void executeCancelItemMaterialDesignInterfaceFlowFromActivityFieldsMD() {
		ActionQuitFieldsScreen actionQuit = new ActionQuitFieldsScreen(getActivity(), ActionQuitFieldsScreen.Direction.DIRECTION_BACKWARD, true);
		getResult().setNextAction(actionQuit);
	}

	private boolean isConsultationSection() {
		// section must be non-null when auto-detect runs on a fields screen, since it is read
		// here.
		return this.section.isConsultationSection();
	}

	/**
	 * The delete path removes the item's historicals for this section, then cleans media, then
	 * clears execution; the keep path only clears execution and then rechecks whether the current
	 * item group is complete.
	 */
	private void cancelItem() {
		ItemGroupService itemGroupService = new ItemGroupService(getActivity());
		Task currentTask = TaskExecutionManager.getInstance().getCurrentTask();
		ActivityHistorical currentActivityHistorical = TaskExecutionManager.getInstance().getCurrentActivityHistorical();
		ItemGroup itemGroup = TaskExecutionManager.getInstance().getCurrentItemGroup();

		if (this.deleteData) {
			new ItemService(getActivity()).removeHistoricalsFromItemAndCurrentSection(this.item, TaskExecutionManager.getInstance(), this.section);
			// Deleta a midia usada mas nao referenciada por fieldhistorical
			new MediaHistoricalService(getActivity()).deleteMediaFileWithoutFieldHistorical(this.mediaComponents, TaskExecutionManager.getInstance());
			new FieldHistoricalService(getActivity()).clearExecutionAfterRemoveFieldHistorical(getActivity(), this.item, this.section, TaskExecutionManager.getInstance());
		} else {
			new FieldHistoricalService(getActivity()).clearExecutionAfterRemoveFieldHistorical(getActivity(), this.item, this.section, TaskExecutionManager.getInstance());
			itemGroupService.verifyItemGroupIsCompleted(currentTask, currentActivityHistorical, this.section, itemGroup, TaskExecutionManager.getInstance());
		}
		
		executeSuccessfulFlowAfterCancel();
	}

	/**
	 * Nothing is saved for restore, and undoAction is empty too.
	 */
	@Override
	public void saveStateForRestore() {

	}

	@Override
	public void undoAction() {

	}

	public void setMediaComponents(List<TTComponent> mediaComponents) {
		this.mediaComponents = mediaComponents;
	}

	/**
	 * Only a confirming answer cancels; any other answer leaves data and screen unchanged.
	 */
	@Override
	public void onMessageDismissed(boolean confirmOrRetry) {
		if (confirmOrRetry) {
			this.cancelItem();
		}
	}

	public void setMustBackToSectionsAndConference(boolean mustBackToSectionsAndConference) {
		this.mustBackToSectionsAndConference = mustBackToSectionsAndConference;
	}
}
