package obvalin.metering.datastructure;

/**
 * How long ago the last location arrived: under 2 minutes, 2 to 4, over 4, over 6.
 */
public enum GpsState {
    ZERO_TWO,
    TWO_LESS_FOUR,
    GREATER_FOUR,
    GREATER_SIX;

    public int getOrdinal() {
        return ordinal();
    }
}
