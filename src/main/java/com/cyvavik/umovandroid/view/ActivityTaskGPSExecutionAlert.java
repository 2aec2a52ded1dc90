/*
 * Shows one dialog at a time from a queue of task-radius alerts that arrive through intents.
 * readDataFromIntent can replace the queue, append to it without duplicates, or switch whether
 * execution is allowed now. refreshAlert then shows the head of the queue whenever it differs from
 * the alert on screen, and finishes the activity once the queue is empty. Yes runs
 * ActionTaskGPSExecutionAlertExecute. No or dismiss clears the on-screen state and hands the task
 * id and the queue to ActionTaskGPSExecutionAlertDontExecute.
 */
package com.cyvavik.umovandroid.view;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionTaskGPSExecutionAlertDontExecute;
import com.cyvavik.umovandroid.action.ActionTaskGPSExecutionAlertExecute;
import com.cyvavik.umovandroid.model.TaskGPSExecutionAlertData;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.service.MaterialDesignShowMessageService;
import com.cyvavik.umovandroid.view.lib.TTActivity;

import java.util.LinkedList;
import java.util.List;

/**
 * Modal que avisa que o user entrou no raio de uma tarefa.
 * Caso a execução seja permitida agora, ele tem a opção de ir para a execução.
 */
public class ActivityTaskGPSExecutionAlert extends TTActivity {
    /**
     * NEW replaces the whole queue, APPEND adds to it, and CAN_EXECUTE_NOW picks between the
     * yes/no dialog and the plain notice.
     */
    public static final String ID_EXTRA_ALERT_DATA_ARRAY_NEW = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayNew";
    public static final String ID_EXTRA_ALERT_DATA_ARRAY_APPEND = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.alertDataArrayAppend";
    public static final String ID_EXTRA_CAN_EXECUTE_NOW = "com.cyvavik.umovandroid.view.ActivityTaskGPSExecutionAlert.canExecuteNow";

    private List<TaskGPSExecutionAlertData> alertDataQueue = new LinkedList<TaskGPSExecutionAlertData>(); // fila de alertas a serem exibidos.
    private boolean canExecuteNow = false;

    /**
     * Null whenever no dialog is shown. dismissCurrentAlertDialog and the dismiss callback both
     * reset it.
     */
    private AlertDialog alertDialog;
    private TaskGPSExecutionAlertData currentAlertData; // alerta sendo exibido.

    @Override
    public void onCreateBusiness(Bundle savedInstanceState) {
        setContentView(R.layout.activity_task_gpsexecution_alert);
        // Only fills the queue. The first dialog appears in onResume, which runs after creation.
        readDataFromIntent(getIntent());
    }

    @Override
    protected void applyCustomTheme() {
        // Não aplica theme customizado.
    }

    @Override
    protected synchronized void onResume() {
        super.onResume();
        refreshAlert();
    }

    @Override
    protected synchronized void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        readDataFromIntent(intent);
        refreshAlert();
    }

    private void readDataFromIntent(Intent intent) {
        // NEW is handled before APPEND, so an intent carrying both first drops the old queue and
        // then adds both arrays. For example, queue [A] with NEW [B] and APPEND [C] becomes [B,
        // C].
        if (intent.hasExtra(ID_EXTRA_ALERT_DATA_ARRAY_NEW)) {
            alertDataQueue = new LinkedList<TaskGPSExecutionAlertData>(); // descarta Queue existente.
            pushAlertDataArrayToQueue((TaskGPSExecutionAlertData[]) intent.getSerializableExtra(ID_EXTRA_ALERT_DATA_ARRAY_NEW));
        }
        if (intent.hasExtra(ID_EXTRA_ALERT_DATA_ARRAY_APPEND)) {
            pushAlertDataArrayToQueue((TaskGPSExecutionAlertData[]) intent.getSerializableExtra(ID_EXTRA_ALERT_DATA_ARRAY_APPEND));
        }
        if (intent.hasExtra(ID_EXTRA_CAN_EXECUTE_NOW)) {
            boolean canExecute = intent.getBooleanExtra(ID_EXTRA_CAN_EXECUTE_NOW, false);
            // A mode change clears currentAlertData so refreshAlert redraws even an unchanged
            // head. Switching from false to true replaces the plain notice for A with the yes/no
            // question for A.
            if (canExecute != this.canExecuteNow) {
                this.currentAlertData = null; // força redesenho do alerta atual.
            }
            this.canExecuteNow = canExecute;
        }
    }

    /**
     * Coloca novos alertas na lista, sem repetir os já contidos na lista atual.
     */
    private void pushAlertDataArrayToQueue(TaskGPSExecutionAlertData[] alertDataArray) {
        // contains relies on equals, and each item is added before the next check, so duplicates
        // inside the array are dropped too. For example, queue [B] plus [A, A, B] becomes [B, A].
        for (TaskGPSExecutionAlertData alertData : alertDataArray) {
            if (!this.alertDataQueue.contains(alertData)) {
                this.alertDataQueue.add(alertData);
            }
        }
    }

    /**
     * Atualiza o dialog, de acordo com itens na fila.
     * - Se estiver vazia, fecha activity.
     * - Se estiver preenchida, mostra dialog se o item do topo não for igual ao atual dialog.
     */
    private synchronized void refreshAlert() {
        // An empty queue, such as one replaced by an empty NEW array, closes the screen.
        if (this.alertDataQueue.isEmpty()) {
            this.finish();
        } else {
            TaskGPSExecutionAlertData topQueueAlertData = this.alertDataQueue.get(0);
            // A null currentAlertData means nothing valid is on screen, so the head is shown even
            // if it equals the last alert.
            if ((this.currentAlertData == null) || (!topQueueAlertData.equals(this.currentAlertData))) {
                this.showAlert(topQueueAlertData);
            }
        }
    }

    /**
     * Mostra um alerta para os dados informados.
     */
    private synchronized void showAlert(TaskGPSExecutionAlertData alertData) {
        // Dismissing first keeps at most one dialog open. It also nulls currentAlertData, which is
        // why the new value is assigned only after it.
        this.dismissCurrentAlertDialog();
        this.currentAlertData = alertData;
        String dialogTitleText = this.getString(R.string.taskGPSExecutionEnteredRadiusAlertTitle, alertData.getTaskDescription());

        String messageOK = LanguageService.getValue(this, "general.yes");
        String messageCancel = LanguageService.getValue(this, "general.no");

        if (canExecuteNow) {
            // The text is the question, then " <at> address" from getAddressForMessage, then "?".
            // The other branch ends with "." instead.
            String dialogMessageText = this.getString(R.string.taskGPSExecutionEnteredRadiusAlertQuestion,  alertData.getActivityDescription()) + getAddressForMessage(alertData);
            this.alertDialog = MaterialDesignShowMessageService
                    .getInstance(this)
                    .showConfirmationMessage(
                            dialogTitleText,
                            dialogMessageText + "?",
                            messageOK,
                            messageCancel,
                            createYesCallback(alertData.getTaskId(), alertData.getActivityId()),
                            createDismissAlertCallback(alertData.getTaskId())
                    );
        } else {
            String dialogMessageText = this.getString(R.string.taskGPSExecutionEnteredRadiusAlertAdvice, alertData.getActivityDescription()) + getAddressForMessage(alertData);
            // Plain notice with a single callback: the only way out is the dismiss path, so the
            // task is never executed from here.
            this.alertDialog = MaterialDesignShowMessageService
                    .getInstance(this)
                    .showSimpleMessage(
                            dialogTitleText,
                            dialogMessageText + ".",
                            createDismissAlertCallback(alertData.getTaskId()),
                            false,
                            null
                    );
        }
    }

    private String getAddressForMessage(TaskGPSExecutionAlertData currentAlertData) {
        // Produces a space, the localized "at" string, a space and the address, which is appended
        // right after the activity text.
        String message = " " + this.getString(R.string.at) + " ";
        message += currentAlertData.getLocationAddress();
        return message;
    }

    private void dismissCurrentAlertDialog() {
        if (this.alertDialog != null) {
            this.alertDialog.dismiss();
        }
        // Cleared even when no dialog existed, so refreshAlert will treat the head as not yet
        // shown.
        this.alertDialog = null;
        this.currentAlertData = null;
    }


    /**
     * Factory para instanciar Runnable para o botão yes callback.
     */
    private Runnable createYesCallback(final long taskId, final long activityId) {
        return new Runnable() {
            @Override
            public void run() {
                // Task and activity ids are captured when the dialog is built, so the action gets
                // the ids of the alert that was on screen.
                new ActionTaskGPSExecutionAlertExecute(ActivityTaskGPSExecutionAlert.this, taskId, activityId).execute();
            }
        };
    }

    /**
     * Factory para instanciar um Runnable para o botão Não 'callback'. Serve para se alerta for dismiss.
     */
    private Runnable createDismissAlertCallback(final long taskId) {
        return new Runnable() {
            @Override
            public void run() {
                // Clears the state without calling dismiss. Because currentAlertData becomes null,
                // the next refreshAlert redraws whatever head the queue then has. The queue itself
                // is passed to the action rather than changed here.
                ActivityTaskGPSExecutionAlert.this.alertDialog = null;
                ActivityTaskGPSExecutionAlert.this.currentAlertData = null;
                new ActionTaskGPSExecutionAlertDontExecute(ActivityTaskGPSExecutionAlert.this, taskId, ActivityTaskGPSExecutionAlert.this.alertDataQueue).execute();
            }
        };
    }
}
