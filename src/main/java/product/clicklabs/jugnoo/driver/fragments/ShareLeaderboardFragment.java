/*
 * Fetches the driver's leaderboard once when the view is created and shows the driver's ranks as
 * text rows, with a button that shares the same rows as one text. The success callback gives the
 * board to the hosting DriverLeaderboardActivity and then rebuilds rows, which the list adapter
 * and the share handler both read. City rows are added only when a city rank exists, and overall
 * rows only when an overall rank exists, so the list holds zero, two or four rows. The share
 * button is hidden when there are none.
 */
package product.clicklabs.jugnoo.driver.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;

import product.clicklabs.jugnoo.driver.Data;
import product.clicklabs.jugnoo.driver.DriverLeaderboardActivity;
import product.clicklabs.jugnoo.driver.HomeUtil;
import product.clicklabs.jugnoo.driver.retrofit.RestClient;
import product.clicklabs.jugnoo.driver.retrofit.model.NewLeaderBoard;
import product.clicklabs.jugnoo.driver.utils.Utils;
import product.clicklabs.jugnoo.driver.utils.UtilsKtKt;
import production.moto.driver.R;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The driver's own ranks (city and overall, today and this week) from /driver/show/leader_board,
 * with a button that shares them.
 */
public class ShareLeaderboardFragment extends Fragment {

	private ListView listView;
	private Button shareButton;
	/**
	 * Shared by the list adapter and the share handler; cleared and refilled in place on each
	 * successful response.
	 */
	private final ArrayList<String> rows = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_driver_list, container, false);
		((TextView) rootView.findViewById(R.id.textViewListTitle)).setText(R.string.your_rank);
		listView = rootView.findViewById(R.id.listViewItems);
		shareButton = rootView.findViewById(R.id.buttonListAction);
		shareButton.setText(R.string.share);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The rows are joined with newlines and the last newline is trimmed, e.g. rows a
				// and b give "a\nb".
				StringBuilder content = new StringBuilder();
				for (String row : rows) {
					content.append(row).append('\n');
				}
				UtilsKtKt.shareViaChooser(getActivity(), content.toString().trim(), getString(R.string.your_rank));
			}
		});
		fetchLeaderboard();
		return rootView;
	}

	private void fetchLeaderboard() {
		HashMap<String, String> params = new HashMap<>();
		params.put("access_token", Data.userData.accessToken);
		HomeUtil.addCommonParams(params);
		RestClient.getApiService().showLeaderBoard(params, new Callback<NewLeaderBoard>() {
			@Override
			public void success(NewLeaderBoard leaderBoard, Response response) {
				// Nothing changes when the activity is gone or the response has no board, so the
				// rows shown before remain.
				if (getActivity() == null || leaderBoard.getDriverLeaderBoard() == null) {
					return;
				}
				NewLeaderBoard.DriverLeaderBoard board = leaderBoard.getDriverLeaderBoard();
				((DriverLeaderboardActivity) getActivity()).setLeaderBoard(board);
				rows.clear();
				if (board.getCityDriverRank() != null) {
					// When the city totals are missing, both counts are passed to the row format
					// as null while the ranks are still shown.
					Integer dayCount = board.getTotalDriversCity() == null ? null : board.getTotalDriversCity().getDayCount();
					Integer weekCount = board.getTotalDriversCity() == null ? null : board.getTotalDriversCity().getWeekCount();
					// Each row is a label, a rank and the number of drivers in that period, e.g.
					// the city today label, rank 3, 120 drivers.
					rows.add(getString(R.string.rank_row_format, getString(R.string.city_today), board.getCityDriverRank().getDayRank(), dayCount));
					rows.add(getString(R.string.rank_row_format, getString(R.string.city_this_week), board.getCityDriverRank().getWeekRank(), weekCount));
				}
				if (board.getOverallDriverRank() != null) {
					Integer dayCount = board.getTotalDriversOverall() == null ? null : board.getTotalDriversOverall().getDayCount();
					Integer weekCount = board.getTotalDriversOverall() == null ? null : board.getTotalDriversOverall().getWeekCount();
					rows.add(getString(R.string.rank_row_format, getString(R.string.overall_today), board.getOverallDriverRank().getDayRank(), dayCount));
					rows.add(getString(R.string.rank_row_format, getString(R.string.overall_this_week), board.getOverallDriverRank().getWeekRank(), weekCount));
				}
				// The new adapter wraps the same rows list; the button's visibility follows it, so
				// a board with neither rank hides the share button.
				listView.setAdapter(new ArrayAdapter<>(getActivity(), R.layout.list_item_driver_text, rows));
				shareButton.setVisibility(rows.isEmpty() ? View.GONE : View.VISIBLE);
			}

			@Override
			public void failure(RetrofitError error) {
				if (getActivity() != null) {
					Utils.showToast(getActivity(), getString(R.string.connection_lost_message));
				}
			}
		});
	}
}
