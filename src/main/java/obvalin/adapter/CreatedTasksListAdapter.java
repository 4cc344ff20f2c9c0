/*
 * Binds a list of created tasks to the rows of a RecyclerView. Each row shows a time or time range
 * with a task-type label, the task's name and address, and a dot with connector lines whose look
 * depends on the task's linking status. The hosting CreateTaskActivity supplies the inflater
 * service and the locale, and tapping a row hands its task back through editTask. The context
 * field is captured when a holder is created and read during binding, so binding relies on at
 * least one holder having been created first.
 */
package obvalin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import obvalin.activities.CreateTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.Constants;
import obvalin.appdata.Dependencies;
import obvalin.appdata.Restring;
import obvalin.model.TaskCreated;
import obvalin.utility.DateUtils;

public final class CreatedTasksListAdapter extends RecyclerView.Adapter<CreatedTasksListAdapter.ViewHolder> {

	/**
	 * Stored as given, not copied; getItemCount and binding read it directly, so the caller must
	 * notify the adapter after changing the list.
	 */
	private List<TaskCreated> tasks;
	private CreateTaskActivity activity;
	/**
	 * Set from the parent's context on every holder creation; binding uses it for the date format
	 * and translated strings.
	 */
	private Context context;


	public CreatedTasksListAdapter(CreateTaskActivity activity, List<TaskCreated> tasks) {
		this.activity = activity;
		this.tasks = tasks;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		context = parent.getContext();
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false because RecyclerView attaches the row itself; passing the parent
		// still gives the row correct layout params.
		View itemView = inflater.inflate(R.layout.layout_tkn_obvalin_task_item, parent, false);
		return new ViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		final TaskCreated task = tasks.get(position);
		String taskTime;
		Constants.TaskType taskType = task.getTaskType();
		// Delivery and pick-up tasks show one point in time followed by the type label, such as
		// "<start> - <label>". Any other type shows a range, "<start> <to> <end>". Both times are
		// parsed with the pattern yyyy-MM-dd HH:mm:ss and reformatted with the configured format
		// and locale.
		if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
			taskTime = DateUtils.getInstance().formatDate(task.getStartTime(), "yyyy-MM-dd HH:mm:ss",
					Dependencies.getDateTimeFormat(context), Dependencies.getLocale(activity))
					+ " - " + Restring.getTranslatedString(context, taskType.resourceId);
		} else {
			taskTime = DateUtils.getInstance().formatDate(task.getStartTime(), "yyyy-MM-dd HH:mm:ss",
					Dependencies.getDateTimeFormat(context), Dependencies.getLocale(activity)) + " " +
					Restring.getTranslatedString(context, R.string.to_text) + " " +
					DateUtils.getInstance().formatDate(task.getEndTime(), "yyyy-MM-dd HH:mm:ss",
							Dependencies.getDateTimeFormat(context), Dependencies.getLocale(activity));
		}
		holder.timeAndTypeText.setText(taskTime);

		// Newlines are stripped so the address reads as one line, and a non-empty name is put in
		// front with a comma, e.g. "Depot, 12 Main St".
		if (task.getName().isEmpty()) {
			holder.addressText.setText(task.getAddress().replaceAll("\\n", ""));
		} else {
			taskTime = task.getName() + ", " + task.getAddress().replaceAll("\\n", "");
			holder.addressText.setText(taskTime);
		}

		holder.dotPickupImage.setBackgroundResource(((position == 0) ? R.drawable.black_color_oval : R.drawable.white_oval_stroke));

		int status = task.getLinkingStatus();
		Constants.TASK_LINKING_STATUS type = Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(status);
		// The linking status places the task within a chain. ONLY_TASK hides both connector views,
		// FIRST_TASK shows only separatorView, LAST_TASK shows only the line above the dot, and
		// any other status shows both. Every branch sets all three views because holders are
		// recycled and would otherwise keep a previous row's state.
		switch (type) {
			case ONLY_TASK:
				holder.separatorView.setVisibility(View.GONE);
				holder.dotPickupImage.setBackgroundResource(R.drawable.black_color_oval);
				holder.separatorAboveDotView.setVisibility(View.GONE);
				break;

			case FIRST_TASK:
				holder.separatorView.setVisibility(View.VISIBLE);
				holder.separatorAboveDotView.setVisibility(View.GONE);
				holder.dotPickupImage.setBackgroundResource(R.drawable.black_color_oval);
				break;

			case LAST_TASK:
				holder.separatorView.setVisibility(View.GONE);
				holder.separatorAboveDotView.setVisibility(View.VISIBLE);
				holder.dotPickupImage.setBackgroundResource(R.drawable.white_oval_stroke);
				break;

			default:
				holder.separatorView.setVisibility(View.VISIBLE);
				holder.separatorAboveDotView.setVisibility(View.VISIBLE);
				holder.dotPickupImage.setBackgroundResource(R.drawable.white_oval_stroke);
				break;
		}
		// The listener is set again on each bind so that a recycled row passes its current task to
		// editTask.
		holder.taskLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.editTask(task);
			}
		});
	}


	@Override
	public int getItemCount() {
		return tasks.size();
	}

	/**
	 * Looks up the row's child views once per inflated row so that binding does not repeat the
	 * findViewById calls.
	 */
	public final class ViewHolder extends RecyclerView.ViewHolder {
		private View itemView;
		private TextView timeAndTypeText, addressText;
		private View separatorView, separatorAboveDotView, taskLayout;
		private ImageView dotPickupImage;
		private final ImageView rightArrowImage;

		ViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			timeAndTypeText = itemView.findViewById(R.id.tvTimeAndType);
			addressText = itemView.findViewById(R.id.tvAddress);
			separatorView = itemView.findViewById(R.id.vSeparator);
			separatorAboveDotView = itemView.findViewById(R.id.vSeparatorAboveDot);
			dotPickupImage = itemView.findViewById(R.id.imgDotPickup);
			rightArrowImage = itemView.findViewById(R.id.imgRightArrow);
			taskLayout = itemView.findViewById(R.id.rlTask);
		}
	}
}
