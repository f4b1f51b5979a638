package ro.evvono.dvt.ui.editor.breadcrumb;

/**
 * Content Provider for different TreeViewers and TableViewers inside Breadcrumb.
 * */
public abstract class BCDropDownContentProvider {

	/**
	 * The prefix is the text the drop-down content is filtered by.
	 */
	public abstract String getPrefix();

	public abstract void setPrefix(String string);

}
