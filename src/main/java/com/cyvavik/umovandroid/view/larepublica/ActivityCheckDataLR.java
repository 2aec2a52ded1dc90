/*
 * Shows a review screen of the data collected for the current activity task, or of its unfilled
 * items when finalizing with missing items. onCreateBusiness takes the task, activity task and
 * historical from intent extras, falls back to TaskExecutionManager for any that are absent, then
 * calls refreshData. refreshData loads details into DataCheckingServiceCurrent, whose static views
 * and button lists it reads to build one of two layouts. It then wires the item and activity
 * buttons, attaches audio recorders and sets up back navigation. Read-only state comes from the
 * historical, or from an intent extra when there is none. It hides delete buttons and is passed to
 * back and cancel actions.
 */
package com.cyvavik.umovandroid.view.larepublica;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityCheckDataBack;
import com.cyvavik.umovandroid.action.ActionCancelActivityTask;
import com.cyvavik.umovandroid.action.ActionCancelItem;
import com.cyvavik.umovandroid.action.ActionFinalizeActivityTask1PrePhotos;
import com.cyvavik.umovandroid.action.ActionValidadeActivityShareData;
import com.cyvavik.umovandroid.action.LinkedAction;
import com.cyvavik.umovandroid.component.TTAudioRecorder;
import com.cyvavik.umovandroid.component.TTComponent;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ActivityHistorical;
import com.cyvavik.umovandroid.model.ActivityTask;
import com.cyvavik.umovandroid.model.Item;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.model.Task;
import com.cyvavik.umovandroid.model.larepublica.CheckDataButton;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.DataCheckingService;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.larepublica.DataCheckingServiceCurrent;
import com.cyvavik.umovandroid.type.ActivityCheckDataPreviousFlow;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.ArrayList;
import java.util.List;

public class ActivityCheckDataLR extends TTActionBarActivity {

    public static final String UMOV_PRINTER_PACKAGE = "me.zenromex.umovprinterandroid";
    public static final String UMOV_PRINTER_APK = "me.zenromex.umovprinterandroid.PRINTER";

    /**
     * Indica se a atividade pode ser finalizada nesta tela.
     */
    public static final String ID_EXTRA_CAN_FINALIZE_ACTIVITY = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CAN_FINALIZE_ACTIVITY"; //$NON-NLS-1$

    /**
     * Indica a task que está sendo executada.
     */
    public static final String ID_EXTRA_CURRENT_TASK = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_TASK"; //$NON-NLS-1$

    /**
     * Indica a atividade na task.
     */
    public static final String ID_EXTRA_CURRENT_ACTIVITY_TASK = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_TASK"; //$NON-NLS-1$

    /**
     * Indica o historico da atividade.
     */
    public static final String ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL"; //$NON-NLS-1$

    /**
     * Indica o caminho de volta para a Atividade.
     */
    public static final String ID_EXTRA_PREVIOUS_FLOW = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_PREVIOUS_FLOW"; //$NON-NLS-1$

    public static final String ID_EXTRA_BACK_TO_ACTIVITY_FIELDS = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_BACK_TO_ACTIVITY_FIELDS"; //$NON-NLS-1$

    /**
     * Indica a confirmacao de finalizacao.
     */
    public static final String ID_EXTRA_CONFIRM_CLOSURE = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_CONFIRM_CLOSURE"; //$NON-NLS-1$

    /**
     * Para validacao do obrigatorio das atividades nao coletadas
     */
    public static final String ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED"; //$NON-NLS-1$
    private ActivityHistorical currentActivityHistorical;
    private ActivityTask currentActivityTask;
    private Task currentTask;
    boolean canFinalizeActivity;
    /**
     * Closure mode from the intent, 0 when absent. refreshData treats 3, together with
     * canFinalizeActivity, as finalizing with unfilled items.
     */
    private int confirmClosure;

    private ActivityCheckDataPreviousFlow previousFlow;
    private DataCheckingService dataCheckingService;
    /**
     * Assigned only by createCheckDataViewWithItems and left null with the no-items layout. This
     * is why hideDeleteButtonWhenBlockActivityTask checks deleteButton for null.
     */
    private LinearLayout containerButtonsFinishAndDelete, deleteButton, finishButton;
    private TextView deleteButtonText, finishButtonText;

    /**
     * Para validacao do obrigatorio das atividades nao coletadas
     */
    private boolean byPassActivityValidationUncollected = false;

    /**
     * Indica se a secao finalizadora nao deve ser executada ao finalizar a atividade.
     */
    public static final String ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK"; //$NON-NLS-1$
    /**
     * Indica se a atividade esta bloqueada para edição (modo somente leitura).
     */
    public static final String ID_EXTRA_IS_BLOCKED_ACTIVITY = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_IS_BLOCKED_ACTIVITY"; //$NON-NLS-1$

    private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
    /**
     * Components whose players onStop asks the audio service to stop. It is assigned both in
     * addData and in configureBackButton, which runs after addData in refreshData.
     */
    private List<TTComponent> audioComponentsToBeStopped;
    /**
     * Indica se o botão compartilhar dados será mostrado na tela ActivityCheckData
     */
    public static final String ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA = "com.cyvavik.umovandroid.view.ActivityCheckDataLR.ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA"; //$NON-NLS-1$


    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        canFinalizeActivity = getIntent().getBooleanExtra(ID_EXTRA_CAN_FINALIZE_ACTIVITY, false);
        currentTask = (Task) getIntent().getSerializableExtra(ID_EXTRA_CURRENT_TASK);
        currentActivityTask = (ActivityTask) getIntent().getSerializableExtra(ID_EXTRA_CURRENT_ACTIVITY_TASK);
        currentActivityHistorical = (ActivityHistorical) getIntent().getSerializableExtra(ID_EXTRA_CURRENT_ACTIVITY_HISTORICAL);
        previousFlow = (ActivityCheckDataPreviousFlow) getIntent().getSerializableExtra(ID_EXTRA_PREVIOUS_FLOW);
        confirmClosure = getIntent().getIntExtra(ID_EXTRA_CONFIRM_CLOSURE, 0);

        // Runs before the fallbacks below, so it sees only the values taken from the extras. If
        // any of the three is absent there, the single-argument service is built.
        dataCheckingService = createDataCheckingService();

        // Each field independently falls back to the manager's current value when its extra was
        // missing.
        currentTask = (currentTask != null) ? currentTask : TaskExecutionManager.getInstance().getCurrentTask();
        currentActivityTask = (currentActivityTask != null) ? currentActivityTask : TaskExecutionManager.getInstance().getCurrentActivityTask();
        currentActivityHistorical = (currentActivityHistorical != null) ? currentActivityHistorical : TaskExecutionManager.getInstance().getCurrentActivityHistorical();

        refreshData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideDeleteButtonWhenBlockActivityTask();
    }

    @Override
    protected void onStop() {
        // The service is created in configureBackButton at the end of refreshData, so this depends
        // on onCreateBusiness having completed.
        audioPlayerAndRecorderService.stopAllCurrentAudioSectionFieldPlayers(audioComponentsToBeStopped);
        super.onStop();
    }

    private void refreshData() {

        // 3: finalizacao com itens faltantes
        if (canFinalizeActivity && confirmClosure == 3) {
            dataCheckingService.loadUnfilledItemsDetails(currentTask, currentActivityTask, currentActivityHistorical, TaskExecutionManager.getInstance());
        } else {
            dataCheckingService.loadCollectedDataDetails(currentTask, currentActivityTask, currentActivityHistorical, TaskExecutionManager.getInstance());
        }

        // The load call above fills the static view list. An empty list selects the no-items
        // layout, and no buttons or recorders are wired.
        if (DataCheckingServiceCurrent.getViews().size() == 0) {
            createCheckDataViewWithoutItems();
        } else
            createCheckDataViewWithItems();

        // Runs after the layout is set so that the just-found delete button reflects the
        // historical's edit block.
        hideDeleteButtonWhenBlockActivityTask();
        configureBackButton();
    }

    private void configureBackButton() {
        //Para validacao do obrigatorio das atividades nao coletadas
        byPassActivityValidationUncollected = getIntent().getBooleanExtra(ID_EXTRA_BYPASS_VALIDATE_UNCOLLECTED, false);

        audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(this);
        audioComponentsToBeStopped = new ArrayList<TTComponent>();
        //Se a atividade pertence a um fluxo com ActivityFinisher deve remover o botão de voltar da action bar
        if (TaskExecutionManager.getInstance().getCurrentActivityTask() != null &&
                TaskExecutionManager.getInstance().getCurrentActivityTask().isFinalizedFromActivityFinisherSection()) {
            // Null removes the back action entirely, so this screen cannot be left through the
            // action bar.
            this.setBackAction(null);
        } else {
            // The title is the manager's current activity task description, or empty when there is
            // none. The back action receives the previous flow and the current read-only state.
            this.setBackAction(
                    ((TaskExecutionManager.getInstance().getCurrentActivityTask() != null) ?
                            TaskExecutionManager.getInstance().getCurrentActivityTask().getDescription() : ""),
                    new ActionActivityCheckDataBack(this, this.previousFlow,
                            isBlockedActivityTask())
            );
        }
    }

    private void configureActivityButtons() {
        // This checks the manager's current activity task, not the currentActivityTask field,
        // which may have come from the extras. Without one, the whole finish/delete container is
        // hidden.
        if (TaskExecutionManager.getInstance().getCurrentActivityTask() == null) {
            containerButtonsFinishAndDelete.setVisibility(View.GONE);
        } else {
            finishButton.setVisibility(View.VISIBLE);
            deleteButtonText.setText(getResources().getString(R.string.delete));
            finishButtonText.setText(LanguageService.getValue(this, "general.finalizeActivity"));
        }
    }

    private void configureItemButtons() {
        // The delete and edit button lists are static in DataCheckingServiceCurrent and filled by
        // the preceding load. Each button carries the item and section it acts on.
        for (final CheckDataButton deleteButton : DataCheckingServiceCurrent.deleteButtons) {
            // Without a current activity task, the button and its separator line are hidden, but
            // the click listener is still attached.
            if (TaskExecutionManager.getInstance().getCurrentActivityTask() == null) {
                deleteButton.setVisibility(View.GONE);
                deleteButton.getLine().setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The loop variable is final so each anonymous listener captures its own
                    // button.
                    deleteItem(deleteButton.getItem(), deleteButton.getSection());
                }
            });
        }

        for (final CheckDataButton editButton : DataCheckingServiceCurrent.editButtons) {
            if (TaskExecutionManager.getInstance().getCurrentActivityTask() == null) {
                editButton.setVisibility(View.GONE);
                editButton.getLine().setVisibility(View.GONE);
            }

            editButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    editItem(editButton.getItem(), editButton.getSection());
                }
            });
        }
    }

    private void createCheckDataViewWithoutItems() {
        setContentView(R.layout.activity_check_data_no_items_lr);
        TextView formWithoutItems = (TextView) findViewById(R.id.activity_check_data_no_items_lr_textView);
        formWithoutItems.setText(getResources().getString(R.string.checkDataNoItems));
    }


    private void createCheckDataViewWithItems() {
        setContentView(R.layout.activity_check_data_lr);
        containerButtonsFinishAndDelete = (LinearLayout) findViewById(R.id.activity_check_data_lr_container_buttons);
        deleteButton = (LinearLayout) findViewById(R.id.activity_check_data_lr_button_delete);
        finishButton = (LinearLayout) findViewById(R.id.activity_check_data_lr_button_finalize);
        deleteButtonText = (TextView) findViewById(R.id.activity_check_data_lr_button_delete_textView);
        finishButtonText = (TextView) findViewById(R.id.activity_check_data_lr_button_finalize_textView);


        configureItemButtons();
        configureActivityButtons();
        addData();
    }

    private void addData() {
        LinearLayout container = (LinearLayout) findViewById(R.id.activity_check_data_lr_container);
        List<Object> views = DataCheckingServiceCurrent.getViews();

        this.audioComponentsToBeStopped = new ArrayList<TTComponent>();

        // audioRecorders and audioRecorderLayouts are parallel lists: the layout at index i hosts
        // the view of the recorder at index i. There must be at least as many layouts as
        // recorders.
        for (int i = 0; i < DataCheckingServiceCurrent.audioRecorders.size(); i++) {
            TTAudioRecorder audioRecorder = DataCheckingServiceCurrent.audioRecorders.get(i);
            LinearLayout view = DataCheckingServiceCurrent.audioRecorderLayouts.get(i);

            // Each recorder is also recorded for stopping in onStop.
            this.audioComponentsToBeStopped.add(audioRecorder);
            view.addView(audioRecorder.createView(this, false));
        }

        // Views are added in the order the service produced them. Each is cast to View, so the
        // list must hold only views.
        for (Object view : views) {
            container.addView((View) view);
        }
    }

    /**
     * Also called from onResume, so returning to this screen reapplies the current historical's
     * edit block.
     */
    private void hideDeleteButtonWhenBlockActivityTask() {
        if (deleteButton != null) {
            // Example: a historical with execution edit blocked hides delete. Both a null
            // historical and an unblocked one show it.
            if (currentActivityHistorical != null && currentActivityHistorical.isBlockActivityTaskExecutionEdit()) {
                deleteButton.setVisibility(View.GONE);
            } else {
                deleteButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_check_data_lr, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the presence of the key marks the pre-activity-task flow, whatever its value.
        // setVisibleButtonShareData then reads the boolean.
        boolean isPreActivityTaskFlow = this.getIntent().getExtras().containsKey(ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA);

        // The title and icon come from the custom theme service and are reapplied each time the
        // menu is prepared.
        menu.findItem(R.id.menu_activity_check_data_lr_share_data)
                .setTitle(this.customThemeService.getTextWithThemePrimaryColor(
                        LanguageService.getValue(this, "datacheking.shareData")));

        menu.findItem(R.id.menu_activity_check_data_lr_share_data)
                .setIcon(this.customThemeService.getDrawableIdByButtonsIconsGroup("icon_share"));

        setVisibleButtonShareData(menu, isPreActivityTaskFlow);
        return true;
    }

    private void setVisibleButtonShareData(Menu menu, boolean isPreActivityTaskFlow) {
        // In the pre-activity-task flow, a true extra hides share data. Otherwise the current
        // activity task decides, and share data is hidden when there is none.
        menu.findItem(R.id.menu_activity_check_data_lr_share_data)
                .setVisible(
                        isPreActivityTaskFlow
                                ?
                                !this.getIntent().getExtras().getBoolean(ID_EXTRA_SHOW_CHECK_DATA_WITHOUT_BUTTON_SHARE_DATA)
                                :
                                (TaskExecutionManager.getInstance().getCurrentActivityTask() != null &&
                                        TaskExecutionManager.getInstance().getCurrentActivityTask().isShowShareDataOfDataCheckingButton())
                );
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // It always returns true, so every selected item counts as handled here after the
        // superclass sees it.
        super.onOptionsItemSelected(item);

        int id = item.getItemId();

        if (id == R.id.menu_activity_check_data_lr_share_data) {
            // Share-data validation runs synchronously on the calling thread.
            new ActionValidadeActivityShareData(this.getActivity()).executeOnCurrentThread();
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Blocks the back key when the activity is finalized from the ActivityFinisher section.
        // Without a current activity task the back key is not blocked.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && currentActivityTask != null && currentActivityTask.isFinalizedFromActivityFinisherSection()) {
            return false;
        }

        return super.onKeyDown(keyCode, event);

    }

    @Override
    public void setBackAction(LinkedAction backAction) {
        super.setBackAction(backAction);
    }

    public void finalize(View view) {
        // Validation of collected data is always bypassed. Whether to skip the finisher section
        // comes from an extra that defaults to false.
        ActionFinalizeActivityTask1PrePhotos actionFinalizeActivityTask = new ActionFinalizeActivityTask1PrePhotos(this);
        actionFinalizeActivityTask.setDontExecuteActivityFinisherSectionOnFinalizeActivityTask(getIntent().getBooleanExtra(ID_EXTRA_DONT_EXECUTE_ACTIVITY_FINISHER_ON_FINALIZE_ACTIVITY_TASK, false));
        actionFinalizeActivityTask.setByPassActivityValidationCollected(true);
        //Para validacao do obrigatorio das atividades nao coletadas
        actionFinalizeActivityTask.setByPassActivityValidationUncollected(byPassActivityValidationUncollected);
        actionFinalizeActivityTask.executeSafety();
    }

    public void delete(View view) {
        // Cancels the whole activity task, unlike deleteItem, which removes one item from a
        // section.
        new ActionCancelActivityTask(this, true).execute();
    }

    public void editItem(Item item, Section section) {

    }

    public void deleteItem(Item item, Section section) {
        // The read-only state is passed along with the item and its section.
        new ActionCancelItem(this.isBlockedActivityTask(), this, item, section).execute();
    }

    private DataCheckingService createDataCheckingService() {
        if (currentActivityHistorical != null && currentActivityTask != null && currentTask != null) {
            // Item deletion is enabled unless the historical blocks execution edits.
            boolean enabledToDeleteItem = !currentActivityHistorical.isBlockActivityTaskExecutionEdit();
            return new DataCheckingServiceCurrent(getActivity(), enabledToDeleteItem);
        } else {
            return new DataCheckingServiceCurrent(getActivity());
        }
    }

    /**
     * Informa se a atividade atual e somente leitura.
     *
     * @return {@code true} se somente leitura.
     */
    public boolean isBlockedActivityTask() {
        boolean isBlockedActivityTaskFromHistorical = (currentActivityHistorical != null) ? currentActivityHistorical.isBlockActivityTaskExecutionEdit() : false;
        // Example: a historical with edit blocked returns true even when the extra is false. A
        // null historical falls back to the extra, which defaults to false.
        return (currentActivityHistorical == null) ? getIntent().getBooleanExtra(ID_EXTRA_IS_BLOCKED_ACTIVITY, false) : isBlockedActivityTaskFromHistorical;
    }

}
