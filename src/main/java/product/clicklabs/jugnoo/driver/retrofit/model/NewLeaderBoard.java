/*
 * Holds a parsed leaderboard reply: a flag, a message, a column label and one nested board that
 * splits into a city view and an overall view. Each view has a day variant and a week variant,
 * read from JSON keys named day and week, so callers first pick a scope (city or overall) and then
 * a period. Gson fills every field by reflection from the key given in its SerializedName. No
 * method computes or checks anything, and boxed fields stay null when their key is absent from the
 * reply.
 */
package product.clicklabs.jugnoo.driver.retrofit.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class NewLeaderBoard {

    @Expose
    @SerializedName("flag")
    private Integer flag;
    @Expose
    @SerializedName("message")
    private String message;
    /**
     * Heading text for an extra column, chosen by the server for each reply and read through
     * getDynamicColumnName.
     */
    @Expose
    @SerializedName("dynamic_column_name")
    private String dynamicColumnName;
    /**
     * Null when driver_leader_board is missing from the reply, so a caller must check it before
     * reaching into the nested getters.
     */
    @Expose
    @SerializedName("driver_leader_board")
    private DriverLeaderBoard driverLeaderBoard;

    public DriverLeaderBoard getDriverLeaderBoard() {
        return driverLeaderBoard;
    }

    public String getDynamicColumnName() {
        return dynamicColumnName;
    }

    /**
     * Groups the driver's own ranks, the leader lists and the driver counts, each given once for
     * the city and once overall with matching field layouts.
     */
    public class DriverLeaderBoard {

        @Expose
        @SerializedName("city_driver_rank")
        private CityDriverRank cityDriverRank;
        @Expose
        @SerializedName("city_leader_board")
        private CityLeaderBoard cityLeaderBoard;
        @Expose
        @SerializedName("driver_city")
        private String driverCity;
        @Expose
        @SerializedName("overall_driver_rank")
        private OverallDriverRank overallDriverRank;
        @Expose
        @SerializedName("overall_leader_board")
        private OverallLeaderBoard overallLeaderBoard;
        @Expose
        @SerializedName("total_drivers_overall")
        private TotalDriversOverall totalDriversOverall;
        @Expose
        @SerializedName("total_drivers_city")
        private TotalDriversCity totalDriversCity;

        public CityDriverRank getCityDriverRank() {
            return cityDriverRank;
        }

        public CityLeaderBoard getCityLeaderBoard() {
            return cityLeaderBoard;
        }

        public OverallDriverRank getOverallDriverRank() {
            return overallDriverRank;
        }

        public OverallLeaderBoard getOverallLeaderBoard() {
            return overallLeaderBoard;
        }

        public TotalDriversCity getTotalDriversCity() {
            return totalDriversCity;
        }

        public TotalDriversOverall getTotalDriversOverall() {
            return totalDriversOverall;
        }

        public class CityDriverRank {

            /**
             * Field names differ from the JSON keys: the key day maps to dayRank here, while the
             * same key maps to a list in CityLeaderBoard and to a count in TotalDriversCity.
             */
            @Expose
            @SerializedName("day")
            private Integer dayRank;
            @Expose
            @SerializedName("week")
            private Integer weekRank;
            /**
             * Scores come from their own keys, dayScore and weekScore, and are not derived from
             * the ranks.
             */
            @Expose
            @SerializedName("dayScore")
            private Integer dayScore;
            @Expose
            @SerializedName("weekScore")
            private Integer weekScore;

            public Integer getDayRank() {
                return dayRank;
            }

            public Integer getDayScore() {
                return dayScore;
            }

            public Integer getWeekRank() {
                return weekRank;
            }

            public Integer getWeekScore() {
                return weekScore;
            }
        }

        /**
         * Ranked entries for the city, one list per period; both lists are null, not empty, when
         * their key is absent, since neither has an initializer.
         */
        public class CityLeaderBoard {

            @Expose
            @SerializedName("day")
            private List<Item> dayLeaders;
            @Expose
            @SerializedName("week")
            private List<Item> weekLeaders;

            public List<Item> getDayLeaders() {
                return dayLeaders;
            }

            public List<Item> getWeekLeaders() {
                return weekLeaders;
            }
        }

        /**
         * Same layout as CityDriverRank but filled from overall_driver_rank, so a key renamed in
         * one class does not carry over to the other.
         */
        public class OverallDriverRank {

            @Expose
            @SerializedName("day")
            private Integer dayRank;
            @Expose
            @SerializedName("week")
            private Integer weekRank;
            @Expose
            @SerializedName("dayScore")
            private Integer dayScore;
            @Expose
            @SerializedName("weekScore")
            private Integer weekScore;

            public Integer getDayRank() {
                return dayRank;
            }

            public Integer getDayScore() {
                return dayScore;
            }

            public Integer getWeekRank() {
                return weekRank;
            }

            public Integer getWeekScore() {
                return weekScore;
            }
        }

        /**
         * Overall counterpart of CityLeaderBoard, using the same day and week keys.
         */
        public class OverallLeaderBoard {

            @Expose
            @SerializedName("day")
            private List<Item> dayLeaders;
            @Expose
            @SerializedName("week")
            private List<Item> weekLeaders;

            public List<Item> getDayLeaders() {
                return dayLeaders;
            }

            public List<Item> getWeekLeaders() {
                return weekLeaders;
            }
        }

        /**
         * Driver counts for the city per period, held as Integer, so an absent key reads as null
         * rather than zero and unboxing it then would throw.
         */
        public class TotalDriversCity {

            @Expose
            @SerializedName("day")
            private Integer dayCount;
            @Expose
            @SerializedName("week")
            private Integer weekCount;

            public Integer getDayCount() {
                return dayCount;
            }

            public Integer getWeekCount() {
                return weekCount;
            }
        }

        /**
         * Overall counterpart of TotalDriversCity, read from total_drivers_overall.
         */
        public class TotalDriversOverall {

            @Expose
            @SerializedName("day")
            private Integer dayCount;
            @Expose
            @SerializedName("week")
            private Integer weekCount;

            public Integer getDayCount() {
                return dayCount;
            }

            public Integer getWeekCount() {
                return weekCount;
            }
        }
    }
}
