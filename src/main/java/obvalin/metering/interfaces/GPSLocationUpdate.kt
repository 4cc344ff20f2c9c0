/*
 * Contract for starting location updates and receiving each new Location.
 */
package obvalin.metering.interfaces

import android.content.Context
import android.location.Location

interface GPSLocationUpdate {
    fun onLocationChanged(location: Location)
    fun startLocationUpdates(context: Context)
}
