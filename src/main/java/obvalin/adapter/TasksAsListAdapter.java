/*
 * Binds each task of a home-screen or related-task list to a card row: the time and type with a
 * status label coloured by task status, an address line that custom fields can override, and chain
 * markers chosen from the task's linking status. The adapter keeps its own copy of the task list,
 * filled by the constructor and replaceTasks. It reads filters, related tasks and pending tasks
 * from whichever host activity it is given. A disabled delivery whose related pickup in this list
 * is unfinished is covered by an overlay and disabled. Tapping a card shows a snackbar, returns
 * the task to RelatedTaskActivity, opens its details, or starts the taxi flow.
 */
package obvalin.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Locale;

import obvalin.activities.HomeActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.activities.TaskDetailsActivity;
import obvalin.activities.TaxiActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.Filters;
import obvalin.model.FleetInfo;
import obvalin.model.Task;
import obvalin.utility.Log;
import obvalin.utility.Transition;
import obvalin.utility.Utils;

/**
 ****************************************************************************************************
 * <p/>
 * This class represents the adapter for task list on home screen and also for related tasks one
 * <p/>
 * <h2>TasksAsListAdapter</h2>
 * <p/>
 * holds all the tasks and bind them to ViewHolder and acts as a button for task options
 * </>
 ****************************************************************************************************
 **/

public class TasksAsListAdapter extends RecyclerView.Adapter<TasksAsListAdapter.ViewHolder> {

  /**
   * Host activity; its concrete type (HomeActivity or RelatedTaskActivity) decides where filters
   * and related tasks come from and what a tap does.
   */
  private Activity activity;
  /**
   * The adapter's own list; the constructor and replaceTasks clear it and copy the given tasks in,
   * so later changes to the caller's list don't show here.
   */
  private ArrayList<Task> tasks = new ArrayList<>();
  /**
   * Set from the parent in onCreateViewHolder and used as the Intent context on card taps, so it
   * is only non-null once a row has been created.
   */
  private Context context;
  /**
   * True for history lists; it forces the more-tasks count to -1 so that line stays hidden.
   */
  private boolean fromHistory = false;

  public TasksAsListAdapter(Activity activity, ArrayList<Task> tasks, boolean fromHistory) {
    this.activity = activity;
    this.tasks.clear();
    this.tasks.addAll(tasks);
    this.fromHistory = fromHistory;
  }

  /**
   * Wraps the text in a span that colours every character, so it can be appended after plain text
   * without recolouring what is already there.
   */
  private Spannable createColoredText(String text, int color) {
    Spannable spannable;
    spannable = new SpannableString(text);
    spannable.setSpan(new ForegroundColorSpan(color), 0, spannable.length(), Spannable
        .SPAN_EXCLUSIVE_EXCLUSIVE);
    return spannable;
  }

  /**
   * Sets both the shown and hidden states in every branch, because holders are recycled and would
   * otherwise keep the previous task's markers, overlay and listener.
   */
  @Override
  public void onBindViewHolder(ViewHolder holder, int position) {

    final Task task = tasks.get(position);
    Constants.TaskType taskType = task.getTaskType();
    // Only delivery and pickup tasks show a type label after the time, as "time - type"; other
    // types show the time alone.
    if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
      holder.timeAndTypeText.setText(task.getDisplayTime(activity) + " - " + task
          .getTypeLabel(activity));
    } else {
      holder.timeAndTypeText.setText(task.getDisplayTime(activity));
    }

    holder.timeAndTypeText.append("  ");


    // Two spaces, then the passive status label, translated and coloured with the task status
    // colour resource.
    holder.timeAndTypeText.append(createColoredText(Restring.getTranslatedString(activity, task
        .getPassiveResourceId()), ContextCompat.getColor(activity, task.getTaskStatus
        ().colorResourceId)));

    Log.logInfo("tvTaskTimeAndType", "==" + task.getDisplayTime(activity));

    // address and name
    String name = "", vehicleNumber = "";
    // With no customer name the title alone is shown; the regex removes newline characters so a
    // multi-line title is joined.
    if (task.getCustomerName().isEmpty()) {
      holder.addressText.setText(task.getTitle().replaceAll("\\n", ""));
    } else {
      holder.addressText
          .setText(task.getCustomerName() + ", " + task.getTitle().replaceAll("\\n", ""));
    }

    // Scans all custom fields for the labels Name and Vehicle_No, ignoring case; if a label
    // repeats, the last match wins.
    if (task.getFields() != null && task.getFields().getCustomFields() != null
        && task.getFields().getCustomFields().size() > 0) {
      for (int i = 0; i < task.getFields().getCustomFields().size(); i++) {
        if (task.getFields().getCustomFields().get(i).getLabel()
            .equalsIgnoreCase("Name")) {
          name = task.getFields().getCustomFields().get(i).getDataString();
        } else if (task.getFields().getCustomFields().get(i).getLabel()
            .equalsIgnoreCase("Vehicle_No")) {
          vehicleNumber = task.getFields().getCustomFields().get(i).getDataString();
        }
      }
    }

    // Either value, when present, replaces the address text. When neither is present the customer
    // name and title stay.
    if (!Utils.isEmptyOrNull(name)) {
      if (!Utils.isEmptyOrNull(vehicleNumber)) {
        holder.addressText.setText("Name : " + name + ", Vehicle No : " + vehicleNumber);
      } else {
        holder.addressText.setText("Name : " + name);
      }
    } else if (!Utils.isEmptyOrNull(vehicleNumber)) {
      if (!Utils.isEmptyOrNull(name)) {
        holder.addressText.setText("Name : " + name + ", Vehicle No : " + vehicleNumber);
      } else {
        holder.addressText.setText("Vehicle No : " + vehicleNumber);
      }
    }

    holder.separator.setBackgroundResource(R.drawable.vertical_dotted_line);

    // Filters exist only when the host is HomeActivity; any other host always uses the chain
    // layout below.
    Filters filters = null;
    if (activity instanceof HomeActivity) {
      filters = ((HomeActivity) activity).getFilters();
    }

    // With filter text entered or a non-default sort, every card is drawn as a standalone task
    // with a solid dot and no connecting lines.
    if (filters != null && (!Utils.isEmptyOrNull(filters.getFilterText()) || filters.getSortingFilterCode() != Constants
        .TaskSortingFilter.DEFAULT.code)) {
      holder.separator.setVisibility(View.GONE);
      holder.dotPickup.setBackgroundResource(R.drawable.black_color_oval);
      holder.separatorAboveDot.setVisibility(View.GONE);
      holder.divider.setVisibility(View.VISIBLE);
      holder.moreTaskText.setVisibility(View.GONE);
    } else {

      // -1 keeps the more-tasks line hidden in history and related-task lists, since it is shown
      // only when the count is above 0.
      int ratingCount = fromHistory || activity instanceof RelatedTaskActivity ? -1 : task
          .getRatingCount();
      // For a count of 3 this gives "3 " followed by more_task_on_other_date with its task_en word
      // replaced by the configured task term plus the plural suffix; for a count of 1 the suffix
      // is left off.
      String moreTasksText = String.format("%d %s", ratingCount, activity
          .getString(R.string.more_task_on_other_date).replace(activity.getString(R.string
                  .task_en), AppManager.getInstance().getTaskTerm
              (activity) + (ratingCount > 1 ? Restring.getTranslatedString(activity,
                  R.string.s_word_without_bracket) : "")));

      // The access level gives the task's place in a linked chain: FIRST shows the line below the
      // dot, LAST the line above with a hollow dot, and the default case both, so consecutive
      // cards form one continuous line. Only ONLY_TASK and LAST_TASK show the divider and the
      // more-tasks count.
      switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getAccessLevel())) {
        case ONLY_TASK:
          holder.separator.setVisibility(View.GONE);
          holder.dotPickup.setBackgroundResource(R.drawable.black_color_oval);
          holder.separatorAboveDot.setVisibility(View.GONE);
          holder.divider.setVisibility(View.VISIBLE);
          holder.moreTaskText.setVisibility(ratingCount > 0 ? View.VISIBLE : View.GONE);
          holder.moreTaskText.setText(moreTasksText);
          break;
        case FIRST_TASK:
          holder.separator.setVisibility(View.VISIBLE);
          holder.separatorAboveDot.setVisibility(View.GONE);
          holder.dotPickup.setBackgroundResource(R.drawable.black_color_oval);
          holder.divider.setVisibility(View.GONE);
          holder.moreTaskText.setVisibility(View.GONE);
          break;
        case LAST_TASK:
          holder.separator.setVisibility(View.GONE);
          holder.separatorAboveDot.setVisibility(View.VISIBLE);
          holder.dotPickup.setBackgroundResource(R.drawable.white_oval_stroke);
          holder.divider.setVisibility(View.VISIBLE);
          holder.moreTaskText.setVisibility(ratingCount > 0 ? View.VISIBLE : View.GONE);
          holder.moreTaskText.setText(moreTasksText);
          break;
        default:
          holder.separator.setVisibility(View.VISIBLE);
          holder.separatorAboveDot.setVisibility(View.VISIBLE);
          holder.dotPickup.setBackgroundResource(R.drawable.white_oval_stroke);
          holder.divider.setVisibility(View.GONE);
          holder.moreTaskText.setVisibility(View.GONE);
          break;
      }
    }

    // A disabled delivery stays locked while a related pickup shown in this list is not finished.

    if (task.isDeliveryDisabled() && task.getTaskType() == Constants.TaskType.DELIVERY) {
      // Starts as done; it becomes false only when an unfinished related pickup is also unfinished
      // in this adapter's list.
      boolean isRelatePickupTaskDone = true;

      ArrayList<Task> relatedTasks = new ArrayList<>();

      // HomeActivity's related tasks are copied into the new list; RelatedTaskActivity's pending
      // list replaces it as returned, so it is checked for null below.
      if (activity instanceof HomeActivity) {
        relatedTasks.addAll(((HomeActivity) activity).getRelatedTasks(task));
      } else if (activity instanceof RelatedTaskActivity) {
        relatedTasks = ((RelatedTaskActivity) activity).getPendingTasks();
      }

      if (relatedTasks != null) {
        for (Task relatedTask : relatedTasks) {
          if (relatedTask.getTaskType() == Constants.TaskType.PICK_UP && !relatedTask.isFinished()) {
            // the first listed task with the same job decides whether the pickup is still pending
            boolean isPickupPending = false;
            // Looks the pickup up by job number, ignoring case, among the tasks shown here; a
            // pickup not in this list counts as not pending and does not lock the delivery.
            for (Task listedTask : tasks) {
              if (listedTask.getJobNumber().equalsIgnoreCase(relatedTask.getJobNumber())) {
                isPickupPending = !listedTask.isFinished();
                break;
              }
            }
            isRelatePickupTaskDone = !isPickupPending;

            // Stops at the first pending pickup, so a later pickup cannot reset the flag to true.
            if (!isRelatePickupTaskDone) {
              break;
            }
          }
        }
      }

      // The overlay covers the card, and disabling the card stops the click listener set below
      // from firing.
      if (!isRelatePickupTaskDone) {
        holder.taskCard.setEnabled(false);
        holder.overlay.setVisibility(View.VISIBLE);
      } else {
        holder.taskCard.setEnabled(true);
        holder.overlay.setVisibility(View.GONE);
      }
    } else {
      holder.taskCard.setEnabled(true);
      holder.overlay.setVisibility(View.GONE);
    }

    // The listener captures this bind's task, which is why it is set again on every bind.
    holder.taskCard.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        //If double click is detected, return
        if (!Utils.isClickAllowed()) {
          return;
        }
        // A task without fields cannot be opened; a snackbar explains why.
        if (task.getFields() == null) {

          String message = "";
          // In the default language the message is built around the task term, lowercased with the
          // app language locale; other languages use one whole translated sentence.
          if (AppManager.getInstance().isDefaultLanguage(activity)) {
            message = Restring.getTranslatedString(activity, R.string.this_text) + " " + AppManager
                .getInstance().getTaskTerm(activity).toLowerCase(
                    new Locale(AppManager.getInstance().getLanguage(activity))) + " " +
                Restring.getTranslatedString(activity, R.string.has_insufficient_data);

          } else {
            message = Restring.getTranslatedString(activity, R.string.insufficient_data);
          }

          Utils.showSnackbar(activity, message, 0);
          return;
        }
        if (activity instanceof RelatedTaskActivity) {
          RelatedTaskActivity relatedTaskActivity = ((RelatedTaskActivity) activity);
          ArrayList<Task> taskList = relatedTaskActivity.getPendingTasks();
          // Editable when there is no fleet info or rating is off; otherwise only if
          // isTaskEditable allows it against the pending tasks.
          boolean isEditable = AppManager.getInstance().getFleetInfo() == null || !AppManager
              .getInstance().getFleetInfo().isRatingEnabled() || isTaskEditable(task, taskList);

          // The chosen task is handed over through AppManager before the activity finishes with
          // the editable flag and job number.
          AppManager.getInstance().setPendingTask(task);
          relatedTaskActivity.finishWithResult(isEditable, task.getJobNumber());
          return;
        } else if (task.isFinished() || task.getTaxiStatus() != 1) {
          boolean isTaskInProgress = false;

          // Any task in this list that is started or arrived marks a task as in progress for the
          // details screen.
          for (Task eachTask : tasks) {
            if (eachTask.getTaskStatus() == Constants.TaskStatus.STARTED || eachTask
                .getTaskStatus() == Constants.TaskStatus.ARRIVED) {
              isTaskInProgress = true;
              break;
            }

          }

          // This branch takes the host to be HomeActivity for its filters and related tasks.
          HomeActivity homeactivity = (HomeActivity) activity;
          Filters filters = homeactivity.getFilters();
          AppManager.getInstance().logAnalyticsEvent("task_list_task_card");

          Intent i = new Intent(context, TaskDetailsActivity.class);

          // True only for sorting codes 1 and 2.
          boolean isFilterAvailable = filters != null && (filters.getSortingFilterCode() == 1
              || filters.getSortingFilterCode() == 2);

          Bundle b = new Bundle();
          b.putBoolean("is_task_in_progress", isTaskInProgress);
          b.putBoolean("is_filter_available", isFilterAvailable);
          b.putBoolean("isFromHistory", fromHistory);

          b.putString("job_id", task.getJobNumber());

          ArrayList<Task> relatedTasks = homeactivity.getRelatedTasks(task);

          FleetInfo fleetInfo = AppManager.getInstance().getFleetInfo();
          // is_task_editable is added only when rating is enabled; otherwise the extra is absent.
          if (fleetInfo != null && fleetInfo.isRatingEnabled()) {
            b.putBoolean("is_task_editable", isTaskEditable(task, relatedTasks));
          }

          AppManager.getInstance().setPendingTask(task);
          i.putExtras(b);

          // The address and time views are shared elements named address and taskTypeAndTime for
          // the transition into the details screen.
          Pair pairAddress = Pair.create(holder.addressText, "address");

          Pair pairTypeTime = Pair.create(holder.timeAndTypeText, "taskTypeAndTime");
          ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, pairAddress,
              pairTypeTime);

          activity.startActivityForResult(i, 507,
              options.toBundle());
        } else {
          // Taxi tasks start only while the fleet is online; otherwise a snackbar asks to switch
          // on duty.
          if (!AppManager.getInstance().isFleetOnline(activity)) {
            Utils.showSnackbar(activity, Restring.getTranslatedString(activity, R.string
                    .switch_to_on_duty),
                2);
            return;
          }

          Bundle bundle = new Bundle();
          // The task is passed as a parcelable keyed by the Task class name, with request code
          // 552.
          bundle.putParcelable(Task.class.getName(), task);
          Transition.startActivityForResult(activity, TaxiActivity.class, 552, bundle);
        }

        // Reached only after opening details or the taxi screen; every other branch returns
        // earlier.
        Utils.hideKeyboard(activity);
      }
    });
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    context = parent.getContext();
    LayoutInflater inflater = (LayoutInflater) activity
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    View view = inflater.inflate(R.layout.layout_tkn_obvalin_task_item, parent, false);
    return new ViewHolder(view);
  }

  /**
   * Replaces the content with a copy of the given list and redraws all rows.
   */
  public void replaceTasks(ArrayList<Task> tasks) {
    this.tasks.clear();
    this.tasks.addAll(tasks);
    notifyDataSetChanged();
  }

  @Override
  public int getItemCount() {
    return tasks.size();
  }

  /**
   * Returns the adapter's own list, not a copy.
   */
  public ArrayList<Task> getTasks() {
    return tasks;
  }

  public class ViewHolder extends RecyclerView.ViewHolder {
    private TextView timeAndTypeText, addressText, moreTaskText;
    private View separator, divider, separatorAboveDot, taskCard, rootView, overlay;
    private final ImageView rightArrow;
    private ImageView dotPickup;

    ViewHolder(View itemView) {
      super(itemView);
      rootView = itemView;

      moreTaskText = itemView.findViewById(R.id.tvMoreTask);
      timeAndTypeText = itemView.findViewById(R.id.tvTimeAndType);
      addressText = itemView.findViewById(R.id.tvAddress);
      separator = itemView.findViewById(R.id.vSeparator);
      dotPickup = itemView.findViewById(R.id.imgDotPickup);
      rightArrow = itemView.findViewById(R.id.imgRightArrow);
      taskCard = itemView.findViewById(R.id.rlTask);
      divider = itemView.findViewById(R.id.vDivider);
      separatorAboveDot = itemView.findViewById(R.id.vSeparatorAboveDot);
      overlay = itemView.findViewById(R.id.vOverlay);

      moreTaskText = itemView.findViewById(R.id.tvMoreTask);

    }
  }

  /**
   * Allows editing only for the first unfinished task of the same kind among the related tasks,
   * matched by job number ignoring case: deliveries are compared with the first unfinished
   * delivery, and other types with the first unfinished non-delivery. Return tasks and a null or
   * empty list are editable. E.g. with related [pickup A done, pickup B open, delivery C], B is
   * editable and a pickup D is not.
   */
  private boolean isTaskEditable(Task task, ArrayList<Task> relatedTasks) {
    boolean isEditable;

    if (task.isReturnTaskFlag() || relatedTasks == null || relatedTasks.isEmpty()) {
      isEditable = true;
    } else if (task.getTaskType() == Constants.TaskType.DELIVERY) {
      isEditable = false;
      for (Task linkedTask : relatedTasks) {
        if (linkedTask.getTaskType() == Constants.TaskType.DELIVERY && !linkedTask.isFinished()) {
          isEditable = linkedTask.getJobNumber().equalsIgnoreCase(task.getJobNumber());
          break;
        }
      }
    } else {
      isEditable = false;
      for (Task linkedTask : relatedTasks) {
        if (linkedTask.getTaskType() != Constants.TaskType.DELIVERY && !linkedTask.isFinished()) {
          isEditable = linkedTask.getJobNumber().equalsIgnoreCase(task.getJobNumber());
          break;
        }
      }
    }
    return isEditable;
  }
}
