/*
 * Renders earning entries as rows of a vertical timeline and opens a detail screen for the tapped
 * one. Each WeekTask fills the row's texts, with a translated status label appended in the status
 * colour. The dot, separators and divider are set by row position when hosted by
 * RelatedTaskActivity, and otherwise by the linking status derived from the task's priority. A tap
 * starts EarningDetailsActivity for result with request code 507, passing the task as a Parcelable
 * and animating four shared views. The context used by that tap is captured in onCreateViewHolder,
 * which runs before any holder can be bound.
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

import androidx.annotation.ColorInt;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import obvalin.activities.EarningDetailsActivity;
import obvalin.activities.RelatedTaskActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Constants;
import obvalin.appdata.Restring;
import obvalin.model.earnings.WeekTask;
import obvalin.utility.Utils;

public class EarningAdapter extends RecyclerView.Adapter<EarningAdapter.ViewHolder> {
    private ArrayList<WeekTask> tasks;
    private Activity activity;

    public EarningAdapter(Activity activity, ArrayList<WeekTask> tasks) {
        this.activity = activity;
        this.tasks = tasks;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private final TextView dateText;
        private TextView timeAndTypeText, taskIdText, orderIdText, distanceText, moneyText;
        private View topSeparator, aboveDotSeparator;
        private ImageView pickupDot;
        private final ImageView rightArrow;
        private View taskLayout;
        private View divider;
        private View rootView;

        ViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            dateText = (TextView) itemView.findViewById(R.id.tvDate);
            timeAndTypeText = (TextView) itemView.findViewById(R.id.tvTimeAndType);
            taskIdText = (TextView) itemView.findViewById(R.id.tvTaskId);
            orderIdText = (TextView) itemView.findViewById(R.id.tvOrderId);
            distanceText = (TextView) itemView.findViewById(R.id.tvtaskDistanceTime);
            moneyText = (TextView) itemView.findViewById(R.id.tvMoneyEarned);
            topSeparator = itemView.findViewById(R.id.vSeparator);
            aboveDotSeparator = itemView.findViewById(R.id.vSeparatorAboveimgDot);
            pickupDot = (ImageView) itemView.findViewById(R.id.imgDotPickup);
            rightArrow = (ImageView) itemView.findViewById(R.id.imgRightArrow);
            taskLayout = itemView.findViewById(R.id.rlTask);
            divider = itemView.findViewById(R.id.vDivider);
        }
    }

    /**
     * Colours the text's full length; SPAN_EXCLUSIVE_EXCLUSIVE means characters later inserted at
     * either edge do not take the colour, and an empty string gets a zero-length span that shows
     * nothing.
     */
    private Spannable createColoredText(String text, @ColorInt int color) {
        Spannable taskStatus = new SpannableString(text);
        taskStatus.setSpan(new ForegroundColorSpan(color), 0, taskStatus.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return taskStatus;
    }

    /**
     * Assigned from the parent view in onCreateViewHolder and read only by the row click handler,
     * so it is set by the time any row can be tapped.
     */
    private Context context;

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        WeekTask task = tasks.get(position);

        String typeOfTask = task.getJobId();
        // Example: customer name "Ana" and job id "J12" give "Ana - J12", after which two spaces
        // and the coloured status word are appended to the same TextView.
        String time = task.getCustomerName() + " - " + typeOfTask;
        holder.timeAndTypeText.setText(time);
        // The setText just above replaces whatever a recycled row held, so these appends add to
        // this row's text only and never pile onto a previous row's content.
        holder.timeAndTypeText.append("  ");
        Spannable spannable = createColoredText(Restring.getTranslatedString(activity, task.getPassiveResourceId()), ContextCompat.getColor(activity, task.getTaskStatus().colorResourceId));
        holder.timeAndTypeText.append(spannable);
        holder.taskIdText.setText(Restring.getTranslatedString(activity, R.string.id) + " " + task.getRating());
        // Both branches set visibility because holders are recycled; a row with an empty or null
        // note must hide a line a previous row may have shown.
        if (!Utils.isEmptyOrNull(task.getNote())) {
            holder.orderIdText.setVisibility(View.VISIBLE);
            holder.orderIdText.setText(Restring.getTranslatedString(activity, R.string.order_ID) + ": " + task.getNote());
        } else {
            holder.orderIdText.setVisibility(View.GONE);
        }
        holder.moneyText.setText(task.getDeliveryAddress());
        holder.distanceText.setText(task.getSignatureUrl() + " - " + task.getCompletionTime());
        holder.dateText.setText(task.getPickupAddress());

        holder.topSeparator.setBackgroundResource(R.drawable.vertical_dotted_line);

        // The host activity is fixed for the adapter's lifetime, so every row takes the same
        // branch; in the related-task branch the above-dot separator, date text and divider stay
        // as the layout inflates them.
        if (activity instanceof RelatedTaskActivity) {
            // Example with three tasks: row 0 gets the filled dot and rows 1 and 2 the outlined
            // dot, while rows 0 and 1 show the separator below them and row 2 hides it, so the
            // dotted line ends at the last entry.
            holder.topSeparator.setVisibility(position == tasks.size() - 1 ? View.GONE : View.VISIBLE);
            holder.pickupDot.setBackgroundResource(position == 0 ? R.drawable.black_color_oval : R.drawable.white_oval_stroke);
            holder.rightArrow.setVisibility(View.GONE);
        } else {
            // ONLY_TASK and FIRST_TASK start a group with a filled dot, visible date and no
            // separator above the dot; LAST_TASK and any other status continue one with an
            // outlined dot, hidden date and that separator shown; only ONLY_TASK and LAST_TASK
            // show the divider, closing a group.
            switch (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.getPriority())) {
                case ONLY_TASK:
                    holder.topSeparator.setVisibility(View.GONE);
                    holder.pickupDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.aboveDotSeparator.setVisibility(View.GONE);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.divider.setVisibility(View.VISIBLE);
                    break;

                case FIRST_TASK:
                    holder.topSeparator.setVisibility(View.VISIBLE);
                    holder.pickupDot.setBackgroundResource(R.drawable.black_color_oval);
                    holder.dateText.setVisibility(View.VISIBLE);
                    holder.aboveDotSeparator.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    break;

                case LAST_TASK:
                    holder.topSeparator.setVisibility(View.GONE);
                    holder.pickupDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.dateText.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.aboveDotSeparator.setVisibility(View.VISIBLE);
                    break;

                default:
                    holder.topSeparator.setVisibility(View.VISIBLE);
                    holder.pickupDot.setBackgroundResource(R.drawable.white_oval_stroke);
                    holder.dateText.setVisibility(View.GONE);
                    holder.divider.setVisibility(View.GONE);
                    holder.aboveDotSeparator.setVisibility(View.VISIBLE);
                    break;
            }
        }

        holder.taskLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppManager.getInstance().logEvent("open_earning_details");
                Intent intent = new Intent(context, EarningDetailsActivity.class);
                Bundle bundle = new Bundle();
                // task is the object captured from this bind, so the tap opens the task bound to
                // this holder rather than one looked up by current position.
                bundle.putParcelable(WeekTask.class.getName(), task);
                intent.putExtras(bundle);

                // Each string is a shared-element transition name; views in the opened screen
                // carrying the same names are the ones the animation links these views to.
                Pair<View, String> taskIdPair = Pair.create(holder.taskIdText, "taskId");
                Pair<View, String> timeAndTypePair = Pair.create(holder.timeAndTypeText, "taskTypeAndTime");
                Pair<View, String> distancePair = Pair.create(holder.distanceText, "distanceDuration");
                Pair<View, String> moneyPair = Pair.create(holder.moneyText, "moneyEarned");

                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(activity, taskIdPair, timeAndTypePair, distancePair
                                , moneyPair);
                // The result for request code 507 is delivered to the hosting activity's
                // onActivityResult, not to this adapter.
                activity.startActivityForResult(intent, 507, options.toBundle());
                Utils.hideKeyboard(activity);
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.layout_earning_item, parent, false);
        return new ViewHolder(layout);
    }

    @Override
    public int getItemCount() {
        return tasks.size();
    }
}
