package ro.evvono.dvt.ui.views;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Control;

/**
 * This interface should be implemented by all views that can be decorated with
 * a specific project color. If any info is provided by {@link #getControlToColorBg()}
 * then the background color is set. If any info is provided by {@link #getControlToColorFg()}
 * then the foreground color is set.
 * 
 *
 */
public interface IDVTColoredView {

	/** 
	 * 
	 * @return The control for which background colors should be altered. If null, then nothing is done
	 */
	Control getControlToColorBg();
	

	/** 
	 * 
	 * @return The control for which foreground colors should be altered. If null, then nothing is done
	 */
	Control getControlToColorFg();

	
	/**
	 * Return the project that needs to be highlighted in this view
	 * @return
	 */
	IProject getProject();
	
}
