package ro.evvono.dvt.ui.views;

/**
 * The view whose selected top is saved into the build configuration xml file.
 */
public enum BCXmlTopSaverViewType {
	/** The design hierarchy view, elaborated mode */
	DESIGN_HIERARCHY_ELABORATION,
}
