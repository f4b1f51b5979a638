/*
 * Tells whether tops were recovered from the saved XML or computed.
 */
package ro.evvono.dvt.ui.views.lazy.views.designhierarchy;

enum GetTopsResultType {
	RECOVERD_FROM_BUILD_CONFIG_XML, COMPUTED_FROM_BUILD_CONFIG
}
