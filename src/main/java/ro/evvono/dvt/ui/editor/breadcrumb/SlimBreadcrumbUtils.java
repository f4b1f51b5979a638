package ro.evvono.dvt.ui.editor.breadcrumb;

/**
 * A helper class for accessing information about a DVT breadcrumb in slim DVT editor.
 */
public abstract class SlimBreadcrumbUtils extends AbstractBreadcrumbUtils {

}
