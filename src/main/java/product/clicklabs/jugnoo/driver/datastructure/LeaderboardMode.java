/*
 * The three periods, DAILY, WEEKLY and MONTHLY, that a leaderboard can cover.
 */
package product.clicklabs.jugnoo.driver.datastructure;

public enum LeaderboardMode {
	DAILY,
	WEEKLY,
	MONTHLY
}
