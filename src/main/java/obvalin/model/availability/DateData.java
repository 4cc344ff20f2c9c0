package obvalin.model.availability;

/**
 * A day column of the schedule: its label ("05\nMon") and whether the day is blocked.
 */
public class DateData {

    private final String date;
    private final boolean blocked;

    public DateData(String date, boolean blocked) {
        this.date = date;
        this.blocked = blocked;
    }

    public String getDate() {
        return date;
    }
}
