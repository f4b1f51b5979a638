/*
 * Empty marker interface implemented by the config_db label provider.
 */
package ro.evvono.dvt.ui.views.config.db;

public interface IDVTXConfigDBLabelProviderCommon {
	
}
