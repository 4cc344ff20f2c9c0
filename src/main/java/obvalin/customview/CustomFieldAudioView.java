/*
 * Drives the view for one audio custom field of a task: recording a clip, uploading it, playing it
 * back with a seek bar, and deleting it. The constructor inflates and wires the layout. Listeners
 * and the `customField`/`audioItem` state are set only in `bind(CustomField)`, so `bind` must run
 * before any user action. A finished recording is stopped, size-checked and sent to file storage
 * by `uploadFile`; `uploadAudio` then posts the returned URL to the custom-field update endpoint.
 * In offline mode, or on network errors, `addAudio` stores the path locally instead.
 * `setAudioPath` writes to both data slots of the field, `audioItem` holds the status reported by
 * `getStatus`, and `retryCount`, `playbackPosition` and the handler/runnable pair are shared
 * across the callbacks.
 */
package obvalin.customview;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;

import obvalin.activities.EditTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Codes;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.database.RealmOperations;
import obvalin.dialog.OptionsDialog;
import obvalin.listener.AWSUploadListener;
import obvalin.listener.CustomViewListener;
import obvalin.listener.OnAudioListener;
import obvalin.listener.OnRecordListener;
import obvalin.model.AddAudioItem;
import obvalin.model.CustomField;
import obvalin.model.Task;
import obvalin.model.UniversalPojo;
import obvalin.plugin.AudioPlayer;
import obvalin.plugin.AudioRecorder;
import obvalin.plugin.RecordButton;
import obvalin.plugin.RecordView;
import obvalin.retrofit2.APIError;
import obvalin.retrofit2.CommonResponse;
import obvalin.retrofit2.MultipartParams;
import obvalin.retrofit2.ResponseResolver;
import obvalin.retrofit2.RestClient;
import obvalin.utility.Utils;

/**
 * Acts as the `CustomField.Listener`: `getStatus` reports the upload state of `audioItem`,
 * `onFieldChanged` swaps the bound field, and `getView` returns this controller.
 */
public class CustomFieldAudioView implements CustomField.Listener {

    private final String logTag = CustomFieldAudioView.class.getName();

    private final Activity activity;
    private View rootView;

    private LinearLayout parentLayout;
    private RelativeLayout audioLayout;
    private RecordView recordView;
    private RelativeLayout playerLayout;
    private RelativeLayout recorderLayout;
    private ImageView deleteIcon;
    private ImageButton playButton;
    private SeekBar progressBar;
    private TextView timerText;
    private TextView requiredText;
    private RelativeLayout uploadLayout;
    private TextView labelText;

    private AudioRecorder recorder;
    private CustomField customField;
    private AudioPlayer player;
    private Handler handler;

    /**
     * Counts re-posts of the same URL in `uploadAudio`. It is reset to 0 on success, on the final
     * failure and in `addAudio`, so each new upload starts from zero.
     */
    private int retryCount = 0;
    /**
     * Position in milliseconds where a pause stopped playback. It is passed to `play` to resume
     * there, and reset to 0 on a full stop.
     */
    private int playbackPosition = 0;

    private Runnable progressRunnable;
    private Task task;

    private AddAudioItem audioItem;
    /**
     * True only when the listener is an `EditTaskActivity`. It is passed to every
     * `isFieldIncomplete`/`isFieldVisible` check and hides the delete icon in `bindViews`.
     */
    private boolean editMode = false;

    private CustomViewListener listener;
    /**
     * Written as a side effect of `findAudioIndex` and read right after each call of it to address
     * a child item for the listener.
     */
    private int fieldIndex, childIndex;

    /**
     * The listener must also be an `Activity`, or this cast throws `ClassCastException`. The task
     * is captured once here and is not refreshed later.
     */
    public CustomFieldAudioView(CustomViewListener listener) {
        this.activity = (Activity) listener;
        this.task = listener.getCurrentTask();
        this.listener = listener;
        if (listener instanceof EditTaskActivity) {
            editMode = true;
        }

        // Inflated with no parent, so the root has no parent layout params until the caller adds
        // it to a container.
        rootView = LayoutInflater.from(activity).inflate(R.layout.layout_tkn_custom_field_audio, null);
        bindViews();
        // `setupInitialState` calls `stopPlayer(true)`, which creates the `AudioPlayer` and sets
        // the play button's tag before any click can read it.
        setupInitialState();
    }

    /**
     * Second step of an online upload: posts the storage URL to `updateCustomFields`, identifying
     * the field by label (from `valueOrFallback` over subtitle and label), child help text and job
     * number.
     */
    private void uploadAudio(String url) {
        MultipartParams params = new MultipartParams.Builder()
                .add("access_token", Dependencies.getAccessToken(activity))
                .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel()))
                .add("job_id", task.getJobNumber())
                .add("custom_url", url)
                .add("child_label", customField.getHelpText())
                .add("item_label", customField.getLabel())
                .build();
        Call<CommonResponse> call = RestClient.getApiInterface(activity).updateCustomFields(params.getParams());
        call.enqueue(new ResponseResolver<CommonResponse>(activity, false, false) {
            @Override
            public void onSuccess(CommonResponse response) {
                retryCount = 0;
                // The server's returned data string, not the URL that was sent, becomes the
                // field's stored path and the item path.
                setAudioPath(response.getDataAsString());

                AppManager.getInstance().logAnalyticsEvent("audio_successfully_uploaded");

                uploadLayout.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
                audioItem.setPath(response.getDataAsString());
                audioItem.setStatus(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
                deleteIcon.setEnabled(true);

                // Persists the task so the field data just changed by `setAudioPath` is saved.
                RealmOperations.updateTaskRecord(activity, task);

                //updating required text
                requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);

            }

            @Override
            public void onError(APIError error) {
                // A network error is handled like offline mode: `addAudio` keeps the URL locally
                // and marks the item as uploaded.
                if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                    addAudio(url);
                } else {
                    // Only status 900 or `REQUEST_ERROR` is retried, while `retryCount` is below
                    // 3. With counts 0, 1 and 2 it re-posts; at 3 it falls through to the failure
                    // path, so at most four requests are made. The `return` also skips the message
                    // handling below.
                    if (retryCount < 3 && (error.getStatusCode() == 900 || error.getStatusCode() == Codes.StatusCode.REQUEST_ERROR.getStatusCode())) {
                        AppManager.getInstance().logAnalyticsEvent("audio_upload_failed");
                        ++retryCount;
                        uploadAudio(url);
                        return;
                    }

                    // Final failure: the play button and delete icon come back and a snackbar is
                    // shown. The field data is left as it was.
                    retryCount = 0;
                    uploadLayout.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                    deleteIcon.setEnabled(true);
                    Utils.showSnackbar(activity, Restring.getTranslatedString(activity, R.string.failed_to_upload), 0);

                    //updating required text
                    requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);
                }

                // Reached for network errors and final failures, not for retried attempts. The
                // error message goes to the listener only if the error body parses to an active
                // `UniversalPojo`.
                UniversalPojo pojo = error.parseData(UniversalPojo.class);
                if (pojo != null && activity != null && pojo.isActive()) {
                    listener.onMessageShown(error.getMessage());
                }
            }
        });
    }

    /**
     * Local save path, used in offline mode and after a network error. The path (a local file path
     * or an already uploaded URL) is stored in the field and recorded with `insertCustomField` as
     * an "audio_added" entry under the job number.
     */
    private void addAudio(final String path) {
        customField.setNeedsUpdate(false);
        audioItem.setStatus(Constants.ActionEvent.SUCCESSFULLY_UPLOADED);
        Log.e(logTag, "Insert" + path + " " + customField.getLabel() + " " + task.getJobNumber());

        retryCount = 0;
        setAudioPath(path);
        RealmOperations.updateTask(activity, task);
        RealmOperations.insertCustomField(activity, customField, "audio_added", task.getJobNumber(), path, path);
        uploadLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        deleteIcon.setEnabled(true);
        //updating required text
        requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);
    }

    /**
     * Asks for storage and record permissions with request code 7. Callers treat `false` as not
     * granted and abort the action.
     */
    private boolean requestPermissions() {
        String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};
        return AppManager.getInstance().requestPermissions(activity, permissions, null, 7);
    }

    /**
     * Returns before changing anything when the connection check fails, even though the view was
     * already switched to the recorder by the dialog.
     */
    private void deleteAudio() {
        if (!AppManager.getInstance().checkInternetConnection(activity)) {
            return;
        }
        AppManager.getInstance().logAnalyticsEvent("delete_custom_field_audio");
        // The current path is captured before it is cleared, so it can be sent as "data" and
        // restored if the server rejects the delete.
        String fileName = Utils.nullToEmpty(customField.getFleetDataString());
        setAudioPath("");
        stopPlayer(true);
        //updating required text
        requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);
        // Offline: the field stays cleared and a "delete" entry is saved locally with
        // `saveOrDeleteCustomField`.
        if (AppManager.getInstance().isOfflineMode(activity)) {
            Log.e(logTag, "Delete" + fileName + " " + customField.getLabel() + " " + task.getJobNumber());
            RealmOperations.saveOrDeleteCustomField(activity, fileName, customField, "delete", Utils.nullToEmpty(task.getJobNumber()), fileName);
            RealmOperations.updateTask(activity, task);
        } else {
            MultipartParams params = new MultipartParams.Builder()
                    .add("access_token", Dependencies.getAccessToken(activity))
                    .add("custom_field_label", Utils.valueOrFallback(customField.getSubtitle(), customField.getLabel()))
                    .add("job_id", task.getJobNumber())
                    .add("status", "delete")
                    .add("data", fileName)
                    .add("child_label", customField.getHelpText())
                    .add("item_label", customField.getLabel())
                    .build();
            Call<CommonResponse> call = RestClient.getApiInterface(activity).updateCustomFields(params.getParams());
            call.enqueue(new ResponseResolver<CommonResponse>(activity, false, true) {
                @Override
                public void onSuccess(CommonResponse response) {
                    RealmOperations.updateTaskRecord(activity, task);
                    // On server success, the local recording file, whose path comes from the label
                    // and job number, is removed.
                    Utils.deleteFile(new File(getAudioFilePath()));
                }

                @Override
                public void onError(APIError error) {
                    // Network failure is treated like offline mode: the field is kept cleared and
                    // the delete is recorded locally.
                    if (AppManager.getInstance().isNetworkErrorCode(activity, error.getStatusCode())) {
                        setAudioPath("");
                        RealmOperations.updateTask(activity, task);
                        Log.e(logTag, "Delete" + fileName + " " + customField.getLabel() + " " + task.getJobNumber());
                        RealmOperations.saveOrDeleteCustomField(activity, fileName, customField, "delete", Utils.nullToEmpty(task.getJobNumber()), fileName);
                    } else {
                        // Any other error undoes the early clear: the old path is restored and the
                        // player view is shown again.
                        setAudioPath(fileName);
                        //updating required text
                        requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);

                        showPlayerViewOnUiThread();

                        UniversalPojo pojo = error.parseData(UniversalPojo.class);
                        if (pojo != null && activity != null && pojo.isActive()) {
                            listener.onMessageShown(error.getMessage());
                        }
                    }
                }
            });
        }
    }

    /**
     * Created lazily and reused for every start, stop and cancel.
     */
    private AudioRecorder getRecorder() {
        if (recorder == null) {
            recorder = new AudioRecorder(activity);
        }
        return recorder;
    }

    /**
     * @return index of the audio item in the custom field
     */
    private int findAudioIndex() {
        // Scans top-level fields that have child items, matching a field label to this field's
        // subtitle and a child name to its help text (both ignoring case). The last match wins and
        // yields `indexOf(customField)` in that child's list. With a null subtitle, or no match,
        // it returns -1.
        int index = -1;
        for (int i = 0; i < task.getFields().getItems().size(); i++) {
            CustomField field = task.getFields().getItems().get(i);
            if (Utils.isNotEmpty(field.getChildItems())) {
                if (customField.getSubtitle() != null && field.getLabel().equalsIgnoreCase(customField.getSubtitle())) {
                    this.fieldIndex = i;
                    for (int j = 0; j < field.getChildItems().size(); j++) {
                        if (!Utils.isEmptyOrNull(customField.getHelpText()) && field.getChildItems().get(j).getName().equalsIgnoreCase(customField.getHelpText())) {
                            this.childIndex = j;
                            index = field.getChildItems().get(j).getCustomFields().indexOf(customField);
                        }
                    }
                }
            }
        }
        return index;
    }

    /**
     * @param millis : milliseconds
     * @return duration in "minutes : seconds" format
     */
    private String formatDuration(long millis) {
        // Minutes are not wrapped at an hour. For example, 125000 ms gives 2 minutes and 125 - 120
        // = 5 seconds, so "02:05", and 3600000 ms gives "60:00".
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis),
                TimeUnit.MILLISECONDS.toSeconds(millis) -
                        TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * Binds views
     */
    private void bindViews() {

        recordView = rootView.findViewById(R.id.record_view);
        playerLayout = rootView.findViewById(R.id.rlAudioPlayer);
        recorderLayout = rootView.findViewById(R.id.rlAudioRecorder);
        RecordButton recordButton = rootView.findViewById(R.id.recordBtn);
        deleteIcon = rootView.findViewById(R.id.ivDeleteAudio);
        playButton = rootView.findViewById(R.id.ibStartPlayer);
        progressBar = rootView.findViewById(R.id.sbAudioProgress);
        timerText = rootView.findViewById(R.id.tvAudioTimer);
        requiredText = rootView.findViewById(R.id.tvRequired);
        uploadLayout = rootView.findViewById(R.id.rlAudioUpload);
        labelText = rootView.findViewById(R.id.tvCustomFieldLabel);
        audioLayout = rootView.findViewById(R.id.llAudio);
        parentLayout = rootView.findViewById(R.id.llParentLayout);
        // Links the button to the record view, so press gestures reach the `OnRecordListener` set
        // in `bindListeners`.
        recordButton.setRecordView(recordView);

        // Hidden here in edit mode, but `bind` can make the icon visible again when the field is
        // visible and the player is shown.
        if(editMode){
            deleteIcon.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * updates the audio progress timer seekbar
     */
    private void updateProgress() {
        // Reposts itself with no delay, so it runs on every pass of the looper until `stopPlayer`
        // or `startProgressTimer` removes the callback.
        progressBar.setProgress(getPlayer().getCurrentPosition());
        timerText.setText(formatDuration(getPlayer().getCurrentPosition()));
        handler.postDelayed(progressRunnable, 0);
    }

    /**
     * shows the delete audio alert dialog
     */
    private void showDeleteDialog(View view) {
        // Before acting, tells the listener which item is involved: the top-level position through
        // `onItemRemoved` when -1, otherwise the child coordinates. The same pattern appears in
        // `onPlayClicked` and the record callbacks.
        int index = findAudioIndex();
        if (index == -1) {
            index = task.getFields().getItems().indexOf(customField);
            listener.onItemRemoved(index);
        } else {
            listener.onChildItemChanged(fieldIndex, childIndex, index);
        }

        new OptionsDialog.Builder(activity)
                .setMessage(R.string.delete_this_audio_text)
                .setListener(new OptionsDialog.Listener() {
                    @Override
                    public void onPositiveClick(int item, Bundle data) {
                        // Switches to the recorder before `deleteAudio`. A rejected server delete
                        // switches back to the player.
                        showRecorderViewOnUiThread();
                        deleteAudio();
                    }

                    @Override
                    public void onNegativeClick(int item, Bundle data) {

                    }
                }).build()
                .show();
    }

    /**
     * toggles playback of the recorded audio
     */
    private void onPlayClicked(View view) {
        int index = findAudioIndex();
        if (index == -1) {
            index = task.getFields().getItems().indexOf(customField);
            listener.onItemRemoved(index);
        } else {
            listener.onChildItemChanged(fieldIndex, childIndex, index);
        }
        // The tag holds the drawable id last set by `stopPlayer` or by the playing state, so the
        // pause icon means "currently playing".
        int resourceId = (Integer) playButton.getTag();
        if (resourceId == R.drawable.ic_pause) {
            stopPlayer(false);
        } else {
            listener.onViewRefreshed();
            startPlayback();
        }
    }

    /**
     * shows the player
     */
    private void showPlayerView() {
        playerLayout.setVisibility(View.VISIBLE);
        recorderLayout.setVisibility(View.GONE);
    }

    /**
     * shows the recorder
     */
    private void showRecorderView() {
        playerLayout.setVisibility(View.GONE);
        recorderLayout.setVisibility(View.VISIBLE);
    }

    /**
     * finishes the recording and uploads the file
     */
    private void startRecording() {
        // Despite the name, this ends the recording. The recorder is stopped first so the file is
        // complete before its size is checked and it is uploaded, and so a failed check still
        // stops the recorder.
        getRecorder().stop(getFileName());
        // A permission or connection failure returns after the file is already finished but
        // without uploading it.
        if (!requestPermissions()) {
            return;
        }
        if (!AppManager.getInstance().checkInternetConnection(activity)) {
            return;
        }

        // Playback is reset first, because the upload reads the same fixed file path that the
        // player uses.
        stopPlayer(true);
        uploadFile(getAudioFilePath());
    }


    /**
     * sets progress seekbar timer
     */
    private void startProgressTimer() {
        Log.e(logTag, "Duration :: " + getPlayer().getDuration());
        // The seek bar's max is the duration in milliseconds, so progress values map directly to
        // player positions.
        progressBar.setMax(getPlayer().getDuration());

        // Removes the old loop before replacing the handler; otherwise the previous runnable would
        // keep reposting itself.
        if (handler != null && progressRunnable != null) {
            handler.removeCallbacks(progressRunnable);
        }
        // Bound to the calling thread's looper. It is reached through `runOnUiThread` in the
        // playing state, so the loop runs on the UI thread.
        handler = new Handler();
        this.progressRunnable = () -> updateProgress();
        handler.postDelayed(progressRunnable, 0);

        progressBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only drags by the user seek. The `setProgress` calls in `updateProgress` report
                // `fromUser` false and so do not seek the player back.
                if (fromUser) {
                    // this is when actually seekbar has been seeked to a new position
                    getPlayer().seekTo(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // this is when actually    seekbar has been started seeking
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // this is when actually seekbar has stopped seeking
            }
        });
    }

    /**
     * sets up the initial state
     */
    private void setupInitialState() {
        // Leaves the play icon and tag in place, with the upload indicator hidden and the play
        // button shown.
        stopPlayer(true);
        Utils.setVisibilityAll(View.GONE, uploadLayout);
        Utils.setVisibilityAll(View.VISIBLE, playButton);
    }

    /**
     *  binds listeners with views
     */
    private void bindListeners() {
        // `bind` calls this twice, each time replacing the listeners and running `findAudioIndex`
        // again for the new record listener.
        recordView.setOnRecordListener(new OnRecordListener() {
            // Evaluated once, when this listener is built in bindListeners, which also records
            // fieldIndex and childIndex. A -1 stays -1, and each callback looks up the top-level
            // position afresh.
            int index = findAudioIndex();

            @Override
            public void onTooShort() {
                if (index == -1) {
                    listener.onItemRemoved(task.getFields().getItems().indexOf(customField));
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, index);
                }
                Log.e("RecordView", "onLessThanSecond");
                // A too-short recording is cancelled through the recorder instead of stopped, and
                // the recorder view stays shown.
                stopRecording(true);
                showRecorderViewOnUiThread();
            }

            @Override
            public void onFinish(long recordTime) {
                if (index == -1) {
                    listener.onItemRemoved(task.getFields().getItems().indexOf(customField));
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, index);
                }
                String time = formatDuration(recordTime);
                Log.e("RecordView", "onFinish");
                Log.e("RecordTime", time);
                // The player view is shown before `startRecording`, which stops the recorder and
                // starts the upload.
                showPlayerViewOnUiThread();
                startRecording();
            }

            @Override
            public void onCancel() {
                Log.e("RecordView", "onCancel");
                if (index == -1) {
                    listener.onItemRemoved(task.getFields().getItems().indexOf(customField));
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, index);
                }
                // Unlike `onTooShort`, a cancel calls the recorder's `stop`, not its `cancel`.
                stopRecording(false);
                showRecorderViewOnUiThread();
            }

            @Override
            public void onStart() {
                Log.e("RecordView", "onStart");
                if (index == -1) {
                    listener.onItemRemoved(task.getFields().getItems().indexOf(customField));
                } else {
                    listener.onChildItemChanged(fieldIndex, childIndex, index);
                }
                // Starts the recorder under the label_job name from `getFileName`, then asks the
                // listener to refresh.
                resumeRecording();
                listener.onViewRefreshed();
            }
        });

        deleteIcon.setOnClickListener(this::showDeleteDialog);
        playButton.setOnClickListener(this::onPlayClicked);
    }

    /**
     * starts the playback
     */
    private void startPlayback() {
        if (!requestPermissions()) {
            return;
        }
        Log.e(logTag, "Start Player");
        // Passes the resume position, the stored remote path and the local file path. The
        // completion callback resets the player to the start.
        getPlayer().play(playbackPosition, customField.getFleetDataString(), getAudioFilePath(), player -> {
            onPlaybackCompleted(player);
        }, new OnAudioListener() {

            private void showPlayingState() {
                int resourceId = R.drawable.ic_pause;
                playButton.setImageResource(resourceId);
                playButton.setTag(resourceId);
                playButton.setVisibility(View.VISIBLE);
                uploadLayout.setVisibility(View.GONE);
                startProgressTimer();
            }

            private void showStoppedState() {
                uploadLayout.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            }

            private void resetPlayer() {
                stopPlayer(true);
            }

            @Override
            public void onPlaybackStopped() {
                // Player callbacks may arrive off the UI thread, so every view change is posted
                // through `runOnUiThread`. The stopped state shows the upload layout in place of
                // the play button.
                activity.runOnUiThread(this::showStoppedState);
            }

            @Override
            public void onPlaybackStarted() {
                activity.runOnUiThread(this::showPlayingState);
            }

            @Override
            public void onPlaybackFinished(boolean error) {
                // When playback ends with an error, the UI is left in its current state.
                if (!error) activity.runOnUiThread(this::resetPlayer);
            }
        });
    }

    /**
     * starts recording
     */
    private void resumeRecording() {
        if (!requestPermissions()) {
            return;
        }
        getRecorder().start(getFileName());
    }

    private void showFileTooLargeMessage() {
        // `setDuration(2000)` replaces the `LENGTH_SHORT` duration, giving 2000 ms.
        Snackbar snackbar = Snackbar.make(rootView, Restring.getTranslatedString(activity, R.string.file_size_is_too_large), Snackbar.LENGTH_SHORT)
                .setDuration(2000);

        View sbView = snackbar.getView();
        TextView tv = sbView.findViewById(com.google.android.material.R.id.snackbar_text);
        tv.setMaxLines(3);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        tv.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        tv.setTextAppearance(activity, R.style.CustomTextAppearance_Light);
        tv.setTextColor(ContextCompat.getColor(activity, R.color.white));

        sbView.setBackgroundColor(ContextCompat.getColor(activity, R.color.snackbar_bg_color_error));

        snackbar.show();
    }


    /**
     * stops or cancels the recording
     */
    private void stopRecording(boolean cancel) {
        // If permissions are refused, the recorder is neither stopped nor cancelled.
        if (!requestPermissions()) {
            return;
        }
        if (!cancel) {
            getRecorder().stop(getFileName());
        } else {
            getRecorder().cancel();
        }
    }

    /**
     * sets audio path
     */
    private void setAudioPath(String url) {
        // Both data slots always get the same value; an empty string marks the field as having no
        // audio.
        customField.setFleetData(url);
        customField.setData(url);
    }

    /**
     * uploads file
     *
     * @param path file path
     */
    private void uploadFile(final String path) {
        File audioFile = new File(path);
        Log.e(logTag, "File Size :: " + Utils.getFileSizeKb(audioFile));

        // The size check runs before any UI or status change, so a file that is too large leaves
        // the view as it was.
        if (!isFileSizeValid(audioFile)) {
            showFileTooLargeMessage();
            return;
        }

        deleteIcon.setEnabled(false);
        AppManager.getInstance().logAnalyticsEvent("add_custom_field_audio");
        uploadLayout.setVisibility(View.VISIBLE);
        playButton.setVisibility(View.GONE);

        //updating required text
        requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);

        // `getStatus` reports `UPLOADING` from here until a success path sets
        // `SUCCESSFULLY_UPLOADED`.
        audioItem.setStatus(Constants.ActionEvent.UPLOADING);

        if (AppManager.getInstance().isOfflineMode(activity)) {
            addAudio(path);
        } else {
            AppManager.getInstance().uploadFile(activity, path, "task_images", new AWSUploadListener() {
                @Override
                public void onSuccess(String url) {
                    uploadAudio(url);
                }

                @Override
                public void onError(String message) {
                    // The offline check is repeated because the mode may change while the storage
                    // upload runs; if offline, the local path is kept.
                    if (AppManager.getInstance().isOfflineMode(activity)) {
                        addAudio(path);
                    } else {
                        retryCount = 0;
                        uploadLayout.setVisibility(View.GONE);
                        playButton.setVisibility(View.VISIBLE);
                        deleteIcon.setEnabled(true);
                        Utils.showSnackbar(activity, Restring.getTranslatedString(activity, R.string.failed_to_upload), 0);
                        //updating required text
                        requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);
                    }
                }
            });
        }
    }


    /**
     * gets audio player
     */
    public AudioPlayer getPlayer() {
        // Created and initialised once, then shared by playback, stop and progress updates.
        if (player == null) {
            player = new AudioPlayer(activity);
            player.init();
        }
        return player;
    }

    /**
     * binds custom field item to the views
     *
     * @param customField custom field
     * @return views
     */
    public View bind(CustomField customField) {
        this.customField = customField;
        // Registers this object so the field can call back `onFieldChanged`.
        this.customField.setListener(this);

        bindListeners();

        // The stored value comes from fleet data, with the data string as fallback.
        String urls = Utils.valueOrFallback(customField.getFleetDataString(), customField.getDataString());

        requiredText.setVisibility(task.isFieldIncomplete(customField, editMode) ? View.VISIBLE : View.GONE);
        labelText.setText(customField.getDisplayLabel(activity));
        requiredText.setText(Restring.getTranslatedString(activity, R.string.required));

        ArrayList<String> audioUrls;
        try {
            // The stored value may be a JSON array of strings or a bare URL. A parse failure wraps
            // the raw string as a single entry, and null or empty input makes Gson return null,
            // which leads to the recorder branch.
            audioUrls = new Gson().fromJson(urls, new TypeToken<ArrayList<String>>() {
            }.getType());
        } catch (Exception e) {
            audioUrls = new ArrayList<>();
            audioUrls.add(urls);
        }

        audioItem = new AddAudioItem();
        if (audioUrls != null && !audioUrls.isEmpty()) {
            // Only the first URL is used, and it is written back as the field's single value.
            audioItem.setPath(audioUrls.get(0));
            audioItem.setStatus(Constants.ActionEvent.NONE);
            customField.setFleetData(audioItem.getPath());
            customField.setData(audioItem.getPath());
            showPlayerViewOnUiThread();
        } else {
            customField.setFleetData("");
            showRecorderViewOnUiThread();
        }

        // A hidden field that has audio keeps the player but makes the delete icon invisible. A
        // hidden field without audio hides the whole audio area.
        if (task.isFieldVisible(customField, editMode)) {
            audioLayout.setVisibility(View.VISIBLE);
            if(playerLayout.getVisibility() == View.VISIBLE)
                deleteIcon.setVisibility(View.VISIBLE);
        } else {
            if(playerLayout.getVisibility() == View.VISIBLE)
                deleteIcon.setVisibility(View.INVISIBLE);
            else
                audioLayout.setVisibility(View.GONE);
        }

        // Adds 16 dp of bottom padding when the audio area is hidden.
        if (audioLayout.getVisibility() == View.GONE)
            parentLayout.setPadding(0, 0, 0, Utils.dpToPx(activity, 16));

        // The second `bindListeners` call runs after the field is fully set up.
        bindListeners();
        return rootView;
    }

    @Override
    public Constants.ActionEvent getStatus() {
        // Before `bind`, `audioItem` is null, so `NONE` is reported.
        if (audioItem != null) {
            return audioItem.getStatus();
        }
        return Constants.ActionEvent.NONE;
    }

    /**
     * With `release` true, playback rewinds to 0 and the timer shows its initial text. With
     * `false`, it pauses: the current position is kept for the next `play` and shown. Both cases
     * set the play icon and tag and stop the progress loop.
     */
    public void stopPlayer(boolean release) {
        Log.e(logTag, "Stop Player");
        uploadLayout.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        int resourceId = R.drawable.ic_play;
        playButton.setImageResource(resourceId);
        playButton.setTag(resourceId);

        if (handler != null) {
            handler.removeCallbacks(progressRunnable);
        }
        getPlayer().stop();
        if (release) {
            progressBar.setProgress(0);
            playbackPosition = 0;
            timerText.setText(R.string.initial_timer_state);
        } else {
            playbackPosition = getPlayer().getCurrentPosition();
            timerText.setText(formatDuration(playbackPosition));
        }
    }

    private String getAudioFilePath() {
        // This local path is what gets uploaded, played and deleted. Like the recorder's file
        // name, it comes from label and job number, so fields with the same label in one task
        // share a file.
        return Utils.getStorageDir(Constants.FileType.AUDIO_FILE) + File.separator + getFileName() + ".mp3";
    }

    private String getFileName() {
        return customField.getLabel() + "_" + task.getJobNumber();
    }

    private boolean isFileSizeValid(File audioFile) {
        // The limit is strict: 4499 KB passes, and 4500 KB is rejected.
        return Utils.getFileSizeKb(audioFile) < 4500L;
    }

    private void onPlaybackCompleted(MediaPlayer player) {
        stopPlayer(true);
    }

    private void showPlayerViewOnUiThread() {
        activity.runOnUiThread(this::showPlayerView);
    }

    private void showRecorderViewOnUiThread() {
        activity.runOnUiThread(this::showRecorderView);
    }

    @Override
    public void onFieldChanged(CustomField customField) {
        // Only the reference changes; the views are not rebound or refreshed.
        this.customField = customField;
    }

    @Override
    public Object getView() {
        // Returns this controller, not the inflated root view.
        return this;
    }

}
