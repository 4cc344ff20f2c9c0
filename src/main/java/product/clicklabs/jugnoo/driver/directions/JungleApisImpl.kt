/*
 * Fetches a road route between two points, optionally through waypoints, from the directions
 * endpoint and returns its ordered points and its distance. All three public functions block the
 * calling thread and go through fetch. When saveInDb is set and there are no waypoints, fetch
 * first looks in the local path cache. On a miss it calls the server and parses the first route,
 * then stores a path row followed by its point rows. A cache match needs the same engagement, with
 * pickup and destination each within 0.0001 degrees of a stored path.
 */
package product.clicklabs.jugnoo.driver.directions

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import product.clicklabs.jugnoo.driver.MyApplication
import product.clicklabs.jugnoo.driver.directions.room.database.DirectionsPathDatabase
import product.clicklabs.jugnoo.driver.directions.room.model.Path
import product.clicklabs.jugnoo.driver.directions.room.model.Point
import product.clicklabs.jugnoo.driver.retrofit.JungleMapsApi
import product.clicklabs.jugnoo.driver.retrofit.RestClient
import retrofit.RestAdapter
import retrofit.mime.TypedByteArray

/**
 * Road routes between points, from the maps server's /directions (base URL: the RestClient
 * setting). Its answer: {"routes":[{"distance":{"value":metres},"points":[[lat,lng],…]}]}.
 * With saveInDb, a route of the engagement between the same pickup and destination is taken
 * from, or kept in, DirectionsPathDatabase; a route through waypoints is neither.
 */
object JungleApisImpl {

    /**
     * Wraps the route distance, read either from the server's "distance.value" or from a cached
     * path's distance column.
     */
    class Distance(private val value: Double) {
        fun getValue(): Double = value
    }

    /**
     * Pairs the ordered route points with the route's distance. The list is the one fetch built
     * from the response or read back from the cache.
     */
    class DirectionsResult(private val latLngList: List<LatLng>, private val distance: Distance) {
        fun getLatLngList(): List<LatLng> = latLngList
        fun getDistance(): Distance = distance
    }

    /**
     * A new RestAdapter is built on every call, so each request uses whatever
     * RestClient.getServerUrl() returns at that moment.
     */
    private fun api(): JungleMapsApi = RestAdapter.Builder()
        .setEndpoint(RestClient.getServerUrl())
        .build()
        .create(JungleMapsApi::class.java)

    /**
     * Uses Kotlin's default Double text, so LatLng(28.5, 77.2) becomes "28.5,77.2".
     */
    private fun point(latLng: LatLng) = "${latLng.latitude},${latLng.longitude}"

    /**
     * Blocks; throws when the server gives no route.
     */
    private fun fetch(engagementId: Long, source: LatLng, destination: LatLng, waypoints: List<LatLng>,
                      sourceTag: String, saveInDb: Boolean): DirectionsResult {
        // dao stays null when caching is off, when waypoints are given, or when the database is
        // null. In that case the route always comes from the server and nothing is written.
        val dao = if (saveInDb && waypoints.isEmpty()) DirectionsPathDatabase.getDatabase(MyApplication.getInstance())?.getDirectionsPathDao() else null
        if (dao != null) {
            // The current time is passed so that, among matching paths, the one whose timeStamp is
            // closest to now is returned.
            val saved = dao.findPathsNear(engagementId, source.latitude, source.longitude,
                destination.latitude, destination.longitude, System.currentTimeMillis())
            // On a hit no network call is made. The points come back in stored id order, with the
            // saved distance.
            if (saved.isNotEmpty()) {
                val points = dao.findPoints(saved[0].id).map { LatLng(it.lat, it.lng) }
                return DirectionsResult(points, Distance(saved[0].distance))
            }
        }
        val params = HashMap<String, String>()
        params["origin"] = point(source)
        params["destination"] = point(destination)
        if (waypoints.isNotEmpty()) {
            // Waypoints are joined with "|" in list order. Two waypoints give
            // "lat1,lng1|lat2,lng2".
            params["waypoints"] = waypoints.joinToString("|") { point(it) }
        }
        params["source"] = sourceTag
        val response = api().directions(params)
        // An empty or missing "routes" array makes getJSONObject(0) or getJSONArray throw a
        // JSONException, which is how "no route" reaches the caller.
        val route = JSONObject(String((response.body as TypedByteArray).bytes))
            .getJSONArray("routes").getJSONObject(0)
        val pointsJson = route.getJSONArray("points")
        val latLngs = ArrayList<LatLng>()
        // Each entry is a two-element [lat, lng] array, and the points keep the server's order.
        for (i in 0 until pointsJson.length()) {
            val latLng = pointsJson.getJSONArray(i)
            latLngs.add(LatLng(latLng.getDouble(0), latLng.getDouble(1)))
        }
        val result = DirectionsResult(latLngs, Distance(route.getJSONObject("distance").getDouble("value")))
        if (dao != null) {
            val path = Path(engagementId, source.latitude, source.longitude, destination.latitude,
                destination.longitude, result.getDistance().getValue(), 0.0, System.currentTimeMillis())
            dao.insertPath(path)
            // The new row's id is found by querying again with the same coordinates and timestamp.
            // The points are written only if that lookup finds a row.
            val savedPath = dao.findPathsNear(engagementId, source.latitude, source.longitude,
                destination.latitude, destination.longitude, path.timeStamp)
            if (savedPath.isNotEmpty()) {
                dao.insertPoints(latLngs.map { Point(savedPath[0].id, it.latitude, it.longitude) })
            }
        }
        return result
    }

    /**
     * Same behaviour as getDirections: a blocking fetch with no waypoints.
     */
    fun getDirectionsPathSync(engagementId: Long, source: LatLng, destination: LatLng, sourceTag: String,
                              saveInDb: Boolean): DirectionsResult =
        fetch(engagementId, source, destination, emptyList(), sourceTag, saveInDb)

    fun getDirections(engagementId: Long, source: LatLng, destination: LatLng, sourceTag: String,
                      saveInDb: Boolean): DirectionsResult =
        fetch(engagementId, source, destination, emptyList(), sourceTag, saveInDb)

    /**
     * Any non-empty waypoint list bypasses the cache entirely, both for reading and for saving.
     */
    fun getDirectionsWithWaypoints(engagementId: Long, source: LatLng, destination: LatLng,
                                   waypoints: ArrayList<LatLng>, sourceTag: String, saveInDb: Boolean): DirectionsResult =
        fetch(engagementId, source, destination, waypoints, sourceTag, saveInDb)
}
