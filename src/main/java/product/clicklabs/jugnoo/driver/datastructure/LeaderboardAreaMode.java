/*
 * The two area scopes, LOCAL and OVERALL, that a leaderboard can take.
 */
package product.clicklabs.jugnoo.driver.datastructure;

public enum LeaderboardAreaMode {
	LOCAL,
	OVERALL
}
