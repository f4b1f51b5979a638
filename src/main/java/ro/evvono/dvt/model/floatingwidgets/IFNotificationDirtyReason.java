/*
 * Marker type with no members, visible only inside this package.
 */
package ro.evvono.dvt.model.floatingwidgets;

interface IFNotificationDirtyReason {

}
