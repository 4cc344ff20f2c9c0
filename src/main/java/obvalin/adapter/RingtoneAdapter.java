/*
 * Lists the app's bundled notification sound first, then the device ringtones. On a tap it stores
 * the chosen sound's URI and title through AppManager and passes the title to the hosting
 * SettingsActivity. loadRingtones fills two parallel lists, titles and URIs, so index i in one
 * matches index i in the other, and row positions index straight into both. The context must be a
 * SettingsActivity, because the click handler casts it.
 */
package obvalin.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import obvalin.activities.SettingsActivity;
import obvalin.agent.sdk.R;
import obvalin.appdata.AppManager;
import obvalin.appdata.Restring;
import obvalin.fcm.MyFirebaseMessagingService;

public class RingtoneAdapter extends RecyclerView.Adapter<RingtoneAdapter.ViewHolder> {

    private Context context;
    private RingtoneManager ringtoneManager;
    private ArrayList<String> titleList;
    private ArrayList<String> ringtoneUris;
    private ArrayList<String> ringtoneTitles;
    private ArrayList<String> displayList;
    private AppManager appManager;

    public RingtoneAdapter(Context context) {
        this.context = context;
        // loadRingtones runs twice. The second call replaces ringtoneUris and ringtoneTitles, and
        // its returned title list becomes displayList, so displayList and ringtoneUris come from
        // the same query and line up by position.
        titleList = loadRingtones();
        displayList = loadRingtones();
        appManager = AppManager.getInstance();
    }

    /**
     * Builds fresh parallel title and URI lists. Entry 0 is the bundled sound as an
     * android.resource URI, and each cursor row adds one title and one URI after it, so a device
     * with 3 ringtones gives 4 entries.
     */
    private ArrayList<String> loadRingtones() {
        ringtoneManager = new RingtoneManager(context);
        ringtoneManager.setType(RingtoneManager.TYPE_RINGTONE);
        Cursor cursor = ringtoneManager.getCursor();

        ringtoneUris = new ArrayList<>();
        ringtoneTitles = new ArrayList<>();

        // First entry is the sound bundled with the app
        ringtoneTitles.add(Restring.getTranslatedString(context, R.string.default_text));
        ringtoneUris.add("android.resource://" + context.getPackageName() + "/" + R.raw.tkn_notification);

        while (cursor.moveToNext()) {
            String notificationTitle = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
            Log.e("getRingtoneList: ", notificationTitle);
            String notificationUri = "" + ringtoneManager.getRingtoneUri(cursor.getPosition());
            Log.e("getRingtoneUriList: ", notificationUri);
            ringtoneTitles.add(notificationTitle);
            ringtoneUris.add(notificationUri);
        }

        return ringtoneTitles;
    }

    @NotNull
    @Override
    public ViewHolder onCreateViewHolder(@NotNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tkn_ringtone_row, parent, false);
        return new ViewHolder(view);
    }

    /**
     * Stops whatever sound MyFirebaseMessagingService is playing and clears its cached ringtone
     * and URI. It then saves the URI and title found at the tapped position in the parallel lists.
     */
    private void onRingtoneClick(int selectedPos, ViewHolder holder, View view) {
        MyFirebaseMessagingService.stopRingtone(context);
        MyFirebaseMessagingService.currentRingtone = null;
        MyFirebaseMessagingService.currentRingtoneUri = null;
        appManager.setRingtoneUri(context, ringtoneUris.get(selectedPos));
        appManager.setRingtoneTitle(context, ringtoneTitles.get(selectedPos));
        ((SettingsActivity) context).setNotificationTone(holder.titleText.getText().toString());
    }

    @Override
    public void onBindViewHolder(@NotNull ViewHolder holder, int position) {
        holder.titleText.setText(displayList.get(position));
        // A row gets the blue arrow when its title equals the saved title. Matching is by title
        // text, so two ringtones with the same title would both be marked.
        if (appManager.getRingtoneTitle(context).equals(displayList.get(position))) {
            holder.arrowImage.setImageResource(R.drawable.ic_right_traingle_blue);
        } else {
            holder.arrowImage.setImageResource(R.drawable.ic_right_triangle_black);
        }
        holder.rowLayout.setOnClickListener(v -> onRingtoneClick(position, holder, v));
    }

    @Override
    public int getItemCount() {
        return displayList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout rowLayout;
        private ImageView arrowImage;
        private TextView titleText;

        ViewHolder(@NotNull View itemView) {
            super(itemView);
            rowLayout = itemView.findViewById(R.id.rlRingtone);
            arrowImage = itemView.findViewById(R.id.imgRightArrow);
            titleText = itemView.findViewById(R.id.tvRingtone);
        }
    }
}
