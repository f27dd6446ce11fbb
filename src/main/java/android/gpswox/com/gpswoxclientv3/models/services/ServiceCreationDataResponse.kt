/*
 * The reply that ServicesAddEditViewModel requests per device before the form is filled; the
 * counters arrive as text.
 */
package android.gpswox.com.gpswoxclientv3.models.services

/** The titles of the expiration units and the device's current counters. */
data class ServiceCreationDataResponse(val expirationBy: ExpirationBy, val odometerValue: String, val engineHoursValue: String) {
    data class ExpirationBy(val days: String, val engineHours: String, val odometer: String)
}
