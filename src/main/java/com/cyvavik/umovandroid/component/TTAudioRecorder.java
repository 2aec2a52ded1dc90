/*
 * Lets the user record an audio answer by holding a button and then play it back, keeping the
 * recorded file's path as the field's answer. createView builds the view, creates the services and
 * wires every listener, then shows the recorder when the answer is empty and the player otherwise.
 * A press starts recording after free-space and permission checks. A release, a cancel or the
 * countdown's end stops it, and a successful stop notifies the change and swaps to the player.
 * Playback polls the current position on a java.util.Timer to move the progress bar, and pause,
 * stop and completion cancel that timer. Three flags are saved to and restored from a Parcel in a
 * fixed order.
 */
package com.cyvavik.umovandroid.component;

import android.app.Activity;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Parcel;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionRemoveAudioFromAudioSectionField;
import com.cyvavik.umovandroid.lib.expressions.operand.ExpressionValue;
import com.cyvavik.umovandroid.lib.theme.CustomTheme;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Field;
import com.cyvavik.umovandroid.service.AudioPlayerAndRecorderService;
import com.cyvavik.umovandroid.service.CustomThemeService;
import com.cyvavik.umovandroid.service.MarshmallowOrHigherVersionDangerousPermissionsService;
import com.cyvavik.umovandroid.service.SystemParametersService;
import com.cyvavik.umovandroid.util.UMovUtils;

import java.util.Timer;
import java.util.TimerTask;

public class TTAudioRecorder extends TTComponent{

    private static final int ONE_SECOND = 1000;
    private static final int ONE_MINUTE = 60000;
    private LinearLayout playerLayout, recorderLayout;
    private TextView recorderStartRecordTip, recorderRemainingTime;
    private ImageView recorderIcon,recorderButton, play, pause, stop;
    private ImageButton removeAudio;
    private CountDownTimer countDownTimer;
    private Timer timer;
    private ProgressBar playerProgressBar;
    private CustomTheme customTheme;
    private AudioPlayerAndRecorderService audioPlayerAndRecorderService;
    /**
     * Path of the recorded file, which is also the answer, so empty means nothing is recorded and
     * the recorder layout is shown. It is cleared when stopping the recorder throws.
     */
    private String audioFilePath = "";
    private UMovUtils uMovUtils;
    private MarshmallowOrHigherVersionDangerousPermissionsService marshmallowOrHigherVersionDangerousPermissionsService;
    private boolean showOnlyPlayerMode;
    /**
     * Set when the permission check on a press succeeds; a release only stops recording and
     * restores the button's alpha while it is true.
     */
    private boolean unblockedAudioPermission;
    /**
     * Records whether the last start obtained a file path; a release skips stopRecord when it is
     * false because no recording was started.
     */
    private boolean fileCreatedSuccessfullyOnStartRecord;

    /**
     * After the base state, reads the three flags as ints, where 1 means true, in the same order
     * doBackupComponentProperties writes them.
     */
    public TTAudioRecorder(Parcel parcel) {
        super(parcel);
        showOnlyPlayerMode = parcel.readInt() == 1;
        unblockedAudioPermission = parcel.readInt() == 1;
        fileCreatedSuccessfullyOnStartRecord = parcel.readInt() == 1;
    }

    public TTAudioRecorder(Field field, TaskExecutionManager taskExecutionManager, boolean showOnlyPlayerMode) {
        super(field, R.layout.ttaudio_recorder, taskExecutionManager);
        this.showOnlyPlayerMode = showOnlyPlayerMode;
    }

    @Override
    public View createView(Activity activity) {
        View view = null;
        // Player-only mode builds the view without label and tip, and further down also hides the
        // remove button.
        if(showOnlyPlayerMode){
            view = super.createViewWithoutLabelAndTip(activity);
        }else{
            view = super.createView(activity);
        }
        // The services are created here and not in the constructors, so every method below that
        // uses them, the listeners included, needs createView to have run first.
        audioPlayerAndRecorderService = new AudioPlayerAndRecorderService(activity);
        uMovUtils = new UMovUtils(activity);
        marshmallowOrHigherVersionDangerousPermissionsService = new MarshmallowOrHigherVersionDangerousPermissionsService(activity);
        customTheme = new CustomThemeService(activity).getCustomTheme();
        recorderLayout = view.findViewById(R.id.recorderLayout);
        playerLayout = view.findViewById(R.id.playerLayout);
        recorderStartRecordTip = view.findViewById(R.id.recorderStartRecordTip);
        recorderIcon = view.findViewById(R.id.recorderIcon);
        recorderRemainingTime = view.findViewById(R.id.recorderRemainigTime);
        recorderButton = view.findViewById(R.id.recorderButton);
        playerProgressBar = view.findViewById(R.id.playerProgressBar);
        play = view.findViewById(R.id.play);
        pause = view.findViewById(R.id.pause);
        stop = view.findViewById(R.id.stop);
        removeAudio = view.findViewById(R.id.removeAudio);
        if(showOnlyPlayerMode){
            removeAudio.setVisibility(View.GONE);
        }else {
            removeAudio.setVisibility(View.VISIBLE);
        }
        // The tip check needs the permission service from above, and the countdown must exist
        // before a press can start recording. The layout choice comes last because it reads the
        // answer and may build a player and set button states.
        setRecorderStartRecordTip();
        createCountDownTimer();
        paintProgressBar();
        paintRecorderButton();
        setListenerForStartAndStopRecord();
        setListenerForPlay();
        setListenerForPause();
        setListenerForStop();
        setListenerForRemoveAudio();
        showRecorderOrPlayerLayout();


        return view;
    }

    private void setRecorderStartRecordTip(){
        // The tip tells the user whether recording is possible yet; this check passes false,
        // unlike the one made on a press.
        if(marshmallowOrHigherVersionDangerousPermissionsService.verifyAudioRecorderPermissions(getSectionField().getOrderIndex(), false)) {
            recorderStartRecordTip.setText(activity.getResources().getString(R.string.startRecordTip));
        }else{
            recorderStartRecordTip.setText(activity.getResources().getString(R.string.recordWithoutAndroidPermissionTip));
        }
    }

    /**
     * An empty answer means no file, so the recorder is shown; otherwise a player is built for the
     * stored path.
     */
    public void showRecorderOrPlayerLayout(){
        if (TextUtils.isEmpty(getAnswer())) {
            showRecorderLayoutAndHidePlayerLayout();
        } else {
            showPlayerLayoutAndHideRecorderLayout();
        }
    }

    private void showRecorderLayoutAndHidePlayerLayout(){
        // Stops any progress polling left from an earlier playback, since the player is about to
        // be hidden.
        cancelProgressBarTimer();
        playerLayout.setVisibility(View.GONE);
        recorderLayout.setVisibility(View.VISIBLE);
    }

    private void showPlayerLayoutAndHideRecorderLayout(){
        // The player is built before the duration is read so the bar's maximum matches the current
        // file; the bar is then zeroed and only play is enabled.
        createPlayer();
        playerProgressBar.setMax(audioPlayerAndRecorderService.getAudioDuration());
        resetProgressBar();
        recorderLayout.setVisibility(View.GONE);
        playerLayout.setVisibility(View.VISIBLE);
        play.setEnabled(true);
        pause.setEnabled(false);
        stop.setEnabled(false);
        setAlphaForPlayerButtons();
    }

    private void createCountDownTimer() {
        // The countdown lasts the system parameter in minutes times 60000 and ticks each second,
        // so 5 minutes gives 300000 ms. onFinish ends the recording at that limit even if the
        // button is still held.
        int maxRecordTimeForActivityTaskInMinutes = new SystemParametersService(activity).getSystemParameters().getMaxRecordTimeForActivityTaskInMinutes();
        countDownTimer = new CountDownTimer(maxRecordTimeForActivityTaskInMinutes * ONE_MINUTE, ONE_SECOND) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateTimeRemaining(millisUntilFinished);
            }

            @Override
            public void onFinish() {
                stopRecord();
            }
        };
    }

    // Update o tempo restante no TextView
    private void updateTimeRemaining(long millisUntilFinished) {
        // Minutes are whole minutes, and seconds are whole seconds modulo 60. For 125000 ms that
        // gives 2 and 125 % 60 = 5, shown as "2:05".
        int minutesRemaining = (int) (millisUntilFinished / ONE_MINUTE);
        int secondsRemaining = (int) (millisUntilFinished / ONE_SECOND % 60);
        recorderRemainingTime.setText(String.format("%d:%02d", minutesRemaining, secondsRemaining));
    }

    public AudioPlayerAndRecorderService getAudioPlayerAndRecorderService(){
        return audioPlayerAndRecorderService;
    }

    private void paintProgressBar(){
        playerProgressBar.getProgressDrawable().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC_IN);
    }

    private void paintRecorderButton(){
        recorderButton.getBackground().setColorFilter(customTheme.getComponentsPrimaryColor(), PorterDuff.Mode.SRC);
    }

    private void setListenerForStartAndStopRecord(){
        recorderButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true on ACTION_DOWN keeps the later UP and CANCEL events coming to
                // this listener. CANCEL is handled like UP so a gesture taken away from the button
                // still ends the recording, and other actions return false.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        startRecordOnActionDown(v);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        stopRecordOnActionUp(v);
                        return true;
                }
                return false;
            }
        });
    }

    private void startRecordOnActionDown(View v) {
        // With too little free space the press ends here without recording or touching the flags.
        if (!isAvailableSpaceInSDCard()){
            return;
        }

        // This check passes true, unlike the tip check; only on success is the flag set, the
        // button dimmed to 70% alpha and recording started.
        if (new MarshmallowOrHigherVersionDangerousPermissionsService(activity).verifyAudioRecorderPermissions(getSectionField().getOrderIndex(), true)) {
            unblockedAudioPermission = true;
            v.setAlpha(0.7f);
            startRecord();
        }
    }

    private void stopRecordOnActionUp(View v) {
        // stopRecord runs only when permission was granted and the start obtained a file path,
        // while full alpha is restored whenever permission was granted.
        if(unblockedAudioPermission) {
            if(fileCreatedSuccessfullyOnStartRecord){
                stopRecord();
            }
            v.setAlpha(1f);
        }
    }

    private void createNewTimerAndStartItForUpdateAudioProgressBar(){
        // A new Timer is created on each play. Its task runs on the Timer's own thread with no
        // initial delay and then every 100 ms, copying the playback position into the bar, whose
        // maximum is the duration.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                playerProgressBar.setProgress(audioPlayerAndRecorderService.getAudioCurrentPosition());
            }
        }, 0, 100);
    }

    public void resetPlayerStatus(){
        // Restores the idle state with only play enabled; any exception, such as views not yet
        // bound before createView, is printed and ignored.
        try {
            this.play.setEnabled(true);
            this.pause.setEnabled(false);
            this.stop.setEnabled(false);
            setAlphaForPlayerButtons();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void resetProgressBar(){
        try {
            this.playerProgressBar.setProgress(0);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void cancelProgressBarTimer(){
        // Nulling the field after cancel makes repeated calls, as from stop and then completion,
        // do nothing. It also lets play create a fresh Timer, since a cancelled Timer cannot
        // schedule again.
        if(this.timer != null) {
            try {
                this.timer.cancel();
                this.timer = null;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void setListenerForPlay(){
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The player is rebuilt for the current answer on each play before playback and
                // polling start; the buttons then allow only pause and stop.
                createPlayer();
                audioPlayerAndRecorderService.playAudio();
                createNewTimerAndStartItForUpdateAudioProgressBar();
                play.setEnabled(false);
                pause.setEnabled(true);
                stop.setEnabled(true);
                setAlphaForPlayerButtons();
            }
        });
    }

    private void setListenerForPause(){
        pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Polling stops first so the bar holds the paused position; play and stop stay
                // enabled.
                cancelProgressBarTimer();
                play.setEnabled(true);
                pause.setEnabled(false);
                stop.setEnabled(true);
                setAlphaForPlayerButtons();
                audioPlayerAndRecorderService.pauseAudio();
            }
        });
    }

    private void setListenerForStop(){
        stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Polling stops before the bar is zeroed so the periodic task no longer updates
                // it; only play stays enabled afterwards.
                cancelProgressBarTimer();
                resetProgressBar();
                play.setEnabled(true);
                pause.setEnabled(false);
                stop.setEnabled(false);
                setAlphaForPlayerButtons();
                audioPlayerAndRecorderService.stopAudio();
            }
        });
    }

    private void setAlphaForPlayerButtons(){
        setAlphaForImageView(play);
        setAlphaForImageView(pause);
        setAlphaForImageView(stop);
    }

    private void setAlphaForImageView(ImageView imageView){
        if (imageView.isEnabled()) {
            imageView.setImageAlpha(255); // --- 100% Visibility
        }else {
            imageView.setImageAlpha(100); // --- 40% Visibility
        }
    }

    private void setListenerForRemoveAudio(){
        removeAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removal is handed to an action that receives this component and runs on the
                // current thread.
                new ActionRemoveAudioFromAudioSectionField(activity, TTAudioRecorder.this).executeOnCurrentThread();
            }
        });
    }

    private void showRecordLayoutElements(){
        recorderStartRecordTip.setVisibility(View.GONE);
        recorderIcon.setVisibility(View.VISIBLE);
        recorderRemainingTime.setVisibility(View.VISIBLE);
    }

    private void hideRecorderLayoutElements(){
        recorderStartRecordTip.setVisibility(View.VISIBLE);
        recorderIcon.setVisibility(View.GONE);
        recorderRemainingTime.setVisibility(View.GONE);
    }

    // --- Recorder -----------------------------------------------------------------------------------

    private void startRecord() {
        // The service turns the field-based name into a path. An empty result means no file could
        // be made, so the flag is cleared and a toast is shown instead of recording.
        audioFilePath = audioPlayerAndRecorderService.getAudioFileNameWithPath(getAudioFileName());
        if(TextUtils.isEmpty(audioFilePath)){
            fileCreatedSuccessfullyOnStartRecord = false;
            Toast.makeText(activity, activity.getString(R.string.fileSaveError), Toast.LENGTH_LONG).show();
        }else{
            fileCreatedSuccessfullyOnStartRecord = true;
            showRecordLayoutElements();
            // The countdown starts before the recorder; getAnswer passes the new path through
            // validateAnswer before the service receives it.
            countDownTimer.start();
            audioPlayerAndRecorderService.startRecord(getAnswer());
        }
    }

    private void stopRecord(){
        // The countdown is cancelled first, whether the stop came from a release or from the
        // countdown's own finish.
        this.countDownTimer.cancel();
        try{
            this.audioPlayerAndRecorderService.stopRecord();
        }catch (Exception e){
            // If the recorder fails to stop, the file at the answer path is deleted, the path
            // cleared and the recorder controls restored. No change is notified and the player is
            // not shown.
            uMovUtils.deleteFile(getAnswer());
            audioFilePath = "";
            hideRecorderLayoutElements();
            return;
        }
        // On success the change is reported as a user edit and the player takes over for the new
        // file.
        notifyValueChangedByUser();
        showPlayerLayoutAndHideRecorderLayout();
        hideRecorderLayoutElements();
    }

    // --- Player ------------------------------------------------------------------------------------

    private void createPlayer() {
        // On completion the buttons return to play only, the bar is zeroed and the polling stops.
        audioPlayerAndRecorderService.createPlayer(getAnswer(), new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                play.setEnabled(true);
                pause.setEnabled(false);
                stop.setEnabled(false);
                resetProgressBar();
                cancelProgressBarTimer();
                setAlphaForPlayerButtons();
            }
        });
    }

    // --- Auxiliary ---------------------------------------------------------------------------------

    private String getAudioFileName(){
        // Names the file after the field id and the current time in milliseconds, so field 42
        // gives "42_" followed by that number.
        return String.valueOf(field.getId()) + "_" + System.currentTimeMillis();
    }

    @Override
    public String getAnswer() {
        return validateAnswer(audioFilePath);
    }

    @Override
    public void setAnswer(String answer) {
        audioFilePath = answer;
    }

    @Override
    public void refreshContent() {

    }

    @Override
    public void onEditingEnded() {

    }

    @Override
    public Runnable getComponentRunnableToExecuteAfterAllowAndroidPermission() {
        // Returned for the caller to run once the permission is allowed; it switches the tip to
        // the normal start-recording text.
        return new Runnable() {
            @Override
            public void run() {
                recorderStartRecordTip.setText(activity.getResources().getString(R.string.startRecordTip));
            }
        };
    }

    @Override
    protected void writeComponentTypeToParcel(Parcel dest) {
        dest.writeInt(ComponentBaseType.AUDIO_RECORDER_BASE_COMPONENT.getType());
    }

    @Override
    protected void doBackupComponentProperties(Parcel dest) {
        // Written in the same order the Parcel constructor reads them; changing one side alone
        // would mix up the flags on restore.
        dest.writeInt(showOnlyPlayerMode? 1 : 0);
        dest.writeInt(unblockedAudioPermission? 1 : 0);
        dest.writeInt(fileCreatedSuccessfullyOnStartRecord? 1 : 0);
    }

    @Override
    public void copyPropertiesFromRestauredComponent(TTComponent restaurationComponent) {
        super.copyPropertiesFromRestauredComponent(restaurationComponent);
        TTAudioRecorder restauredAudioRecorder = (TTAudioRecorder)restaurationComponent;
        // Copies the same three flags that the Parcel carries; the file path is not among them.
        showOnlyPlayerMode = restauredAudioRecorder.showOnlyPlayerMode;
        unblockedAudioPermission = restauredAudioRecorder.unblockedAudioPermission;
        fileCreatedSuccessfullyOnStartRecord = restauredAudioRecorder.fileCreatedSuccessfullyOnStartRecord;
    }

    @Override
    public String getAnswerExternalValue() {
        return "";
    }

    @Override
    public boolean hasValidContent() {
        return true;
    }

    @Override
    public boolean isMediaType() {
        return true;
    }

    @Override
    public void setExpressionValueForEachFieldType(ExpressionValue expressionValue) {

    }
}
