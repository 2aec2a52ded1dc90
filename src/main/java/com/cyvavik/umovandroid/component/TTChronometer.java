/*
 * Runs a start/pause elapsed-time counter whose text form is the field's answer, with "00:00:00"
 * reported as empty. resumeChronometer stores a start time equal to now minus the time already
 * counted. A java.util.Timer then recomputes the elapsed time every second, updates the text on
 * the UI thread and notifies a value change. Pausing records the pause time and drops the timer,
 * whose null state serves as the running flag. Losing text-view activation or ending editing
 * pauses the counter, and regaining activation or cancelling the end resumes it with the paused
 * gap counted.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.os.Parcel;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.ImageButton;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.ChronometerTime;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.view.TextViewWithActivationCallback;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class TTChronometer extends TTComponent implements TextViewWithActivationCallback.TextViewActivationListener {
    private ChronometerTime chronometerTime = new ChronometerTime();
    private long startTimeMillis;
    private long pauseTimeMillis;
    /**
     * Set when deactivation paused a running counter, so reactivation resumes only a counter it
     * paused itself.
     */
    private boolean pausedByDeactivation;
    /**
     * Set when ending editing stopped a counter that was running or paused by deactivation, so
     * cancelling the end can bring it back.
     */
    private boolean pausedByEditingEnded;
    private Timer timer;
    private ImageButton playPauseButton;
    private TextViewWithActivationCallback chronometerTextView;
    private Activity viewActivity;

    /**
     * Reads the start time, the pause time and the deactivation flag in the order
     * doBackupComponentProperties writes them; pausedByEditingEnded is not restored.
     */
    public TTChronometer(Parcel parcel) {
        super(parcel);
        startTimeMillis = parcel.readLong();
        pauseTimeMillis = parcel.readLong();
        pausedByDeactivation = parcel.readInt() == 1;
    }

    public TTChronometer(Field field, TaskExecutionManager taskExecutionManager) {
        super(field, R.layout.ttchronometer, taskExecutionManager);
    }

    @Override
    public View createView(Activity activity, boolean viewFlag) {
        View view = super.createView(activity, viewFlag);
        this.viewActivity = activity;

        this.chronometerTextView = (TextViewWithActivationCallback) view.findViewById(R.id.ttchronometer_textview);

        this.playPauseButton = (ImageButton) view.findViewById(R.id.ttchronometer_play_pause_button);
        this.playPauseButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onPlayPauseButton();
            }
        });
        // Non-editable fields hide the buttons, but input method 1 can still start the counter
        // below.
        if (!this.field.isEditable()) {
            view.findViewById(R.id.ttchronometer_buttons).setVisibility(View.GONE);
        }
        ImageButton cancelButton = (ImageButton) view.findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onResetButton();
            }
        });

        this.chronometerTextView.setActivationListener(this);
        this.updateTextView();

        // Input method 1 starts counting as soon as the view is created.
        if (this.field.getInputMethod() == 1) {
            this.resumeChronometer();
        }

        return view;
    }

    public String getAnswer() {
        String answer = this.chronometerTime.toString();
        // An all-zero time counts as no answer, so a counter that never ran stays empty.
        return validateAnswer(answer.equals("00:00:00") ? "" : answer);
    }

    public void setAnswer(String answer) {
        if (answer == null) {
            answer = "";
        }

        // Locked against the tick thread. When running, the start time is moved so the next tick
        // continues from the new value instead of returning to the old elapsed time.
        synchronized(this) {
            this.chronometerTime.setValueAsString(answer);
            if (this.isChronometerRunning()) {
                this.startTimeMillis = (new Date()).getTime() - this.chronometerTime.toTotalMilliseconds();
            }
        }
        this.updateTextView();
    }

    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {
        this.setAnswer(expressionValue.toString());
        this.notifyValueChangedByExpressionValue();
    }

    public void onEditingEnded() {
        // Remembers whether the counter was running or paused by deactivation before pausing it.
        // The deactivation flag is cleared so a later reactivation does not also resume it.
        this.pausedByEditingEnded = this.isChronometerRunning() || this.pausedByDeactivation;
        this.pausedByDeactivation = false;
        this.pauseChronometer();
    }

    public void onEditingEndedCanceled() {
        if (this.pausedByEditingEnded) {
            this.pausedByEditingEnded = false;
            this.restoreChronometerIgnoringLastPause();
        }
    }

    public void refreshContent() {
    }

    private boolean isChronometerRunning() {
        // The timer's presence is the only running flag; pause nulls it and resume creates it.
        return this.timer != null;
    }

    private void toggleChronometer() {
        if (this.isChronometerRunning()) {
            this.pauseChronometer();
        } else {
            this.resumeChronometer();
        }
    }

    private void pauseChronometer() {
        if (this.isChronometerRunning()) {
            // The pause moment is kept so restoreChronometerIgnoringLastPause can add the gap
            // back.
            this.pauseTimeMillis = (new Date()).getTime();
            this.timer.cancel();
            this.timer = null;
            this.updateColorsAndIcons(false);
        }
    }

    private void resumeChronometer() {
        if (!this.isChronometerRunning()) {
            // Backdating the start by the counted time makes each tick compute the total: with
            // 90000 ms counted, a tick 5000 ms after resuming gives 95000. The first tick runs at
            // once, then every 1000 ms at a fixed rate.
            this.startTimeMillis = (new Date()).getTime() - this.chronometerTime.toTotalMilliseconds();
            this.timer = new Timer();
            this.timer.scheduleAtFixedRate(new TimerTask() {
                public void run() {
                    TTChronometer.this.updateChronometer();
                }
            }, 0L, 1000L);
            this.updateColorsAndIcons(true);
        }
    }

    private void restoreChronometerIgnoringLastPause() {
        if (!this.isChronometerRunning()) {
            // The paused gap is added so time spent paused still counts: paused at 60000 ms and
            // resumed 10000 ms later gives 70000 before resuming. A pauseTimeMillis of 0 means no
            // pause was recorded, so nothing is added.
            if (this.pauseTimeMillis != 0L) {
                long currentTimeMillis = (new Date()).getTime();
                long delta = currentTimeMillis - this.pauseTimeMillis;
                this.chronometerTime.setValueAsTotalMilliseconds(this.chronometerTime.toTotalMilliseconds() + delta);
            }

            this.resumeChronometer();
        }
    }

    private void resetChronometer() {
        // Pausing first removes the timer so the counter stays at the reset value instead of
        // running on from it.
        this.pauseChronometer();
        this.chronometerTime.reset();
        this.updateTextView();
    }

    private void updateChronometer() {
        // Runs on the Timer thread, and the lock keeps it from interleaving with setAnswer. Each
        // tick also posts a value-change notice to the UI thread.
        synchronized(this) {
            long currentTimeMillis = (new Date()).getTime();
            long elapsedTimeMillis = currentTimeMillis - this.startTimeMillis;
            this.chronometerTime.setValueAsTotalMilliseconds(elapsedTimeMillis);
            this.updateTextView();
            this.viewActivity.runOnUiThread(new Runnable() {
                public void run() {
                    TTChronometer.this.notifyValueChanged(true);
                }
            });
        }
    }

    private void updateTextView() {
        // Skipped until createView has bound the view; the text is read under the same lock the
        // tick uses.
        if (this.viewActivity != null && this.chronometerTextView != null) {
            this.viewActivity.runOnUiThread(new Runnable() {
                public void run() {
                    synchronized(TTChronometer.this) {
                        TTChronometer.this.chronometerTextView.setText(TTChronometer.this.chronometerTime.toString());
                    }

                }
            });
        }
    }

    private void updateColorsAndIcons(final boolean running) {
        if (this.viewActivity != null && this.chronometerTextView != null && this.playPauseButton != null) {
            this.viewActivity.runOnUiThread(new Runnable() {
                public void run() {
                    if (running) {
                        TTChronometer.this.chronometerTextView.setTextColor((new CustomThemeService(TTChronometer.this.viewActivity)).getComponentsPrimaryColorInARGB());
                        TTChronometer.this.playPauseButton.setImageResource(R.drawable.icon_pause_chronometer);
                    } else {
                        TTChronometer.this.chronometerTextView.setTextColor(ContextCompat.getColor(TTChronometer.this.viewActivity, R.color.gray_5));
                        TTChronometer.this.playPauseButton.setImageResource(R.drawable.icon_start_chronometer);
                    }

                }
            });
        }
    }

    public void textViewActivationChanged(AppCompatTextView textView, boolean active) {
        // Only pauses caused by deactivation are undone here, so a counter the user paused stays
        // paused.
        if (active) {
            if (this.pausedByDeactivation) {
                this.pausedByDeactivation = false;
                this.restoreChronometerIgnoringLastPause();
            }
        } else if (this.isChronometerRunning()) {
            this.pausedByDeactivation = true;
            this.pauseChronometer();
        }
    }

    private void onPlayPauseButton() {
        this.notifyValueChangedByUser();
        this.toggleChronometer();
    }

    private void onResetButton() {
        this.notifyValueChangedByUser();
        this.resetChronometer();
    }

    protected void writeComponentTypeToParcel(Parcel dest) {
        dest.writeInt(ComponentBaseType.CHRONOMETER_BASE_COMPONENT.getType());
    }

    protected void doBackupComponentProperties(Parcel dest) {
        // The order must match the reads in the Parcel constructor.
        dest.writeLong(this.startTimeMillis);
        dest.writeLong(this.pauseTimeMillis);
        dest.writeInt(this.pausedByDeactivation ? 1 : 0);
    }

    public void copyPropertiesFromRestauredComponent(TTComponent restaurationComponent) {
        super.copyPropertiesFromRestauredComponent(restaurationComponent);
        TTChronometer restauredChronometer = (TTChronometer)restaurationComponent;
        this.startTimeMillis = restauredChronometer.startTimeMillis;
        this.pauseTimeMillis = restauredChronometer.pauseTimeMillis;
        this.pausedByDeactivation = restauredChronometer.pausedByDeactivation;
    }

    public String getAnswerExternalValue() {
        return "";
    }

    public boolean hasValidContent() {
        return true;
    }

    public boolean isMediaType() {
        return false;
    }
}
