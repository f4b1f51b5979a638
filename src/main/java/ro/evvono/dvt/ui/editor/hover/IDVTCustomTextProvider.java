package ro.evvono.dvt.ui.editor.hover;

/**
 * Interface for a custom text provider for hover tooltips
 */
public interface IDVTCustomTextProvider {
	
	/**
	 * Get a custom text to the provided object (hover target)
	 * @param target object
	 * @return text
	 */
	public String getText(Object target);
}
