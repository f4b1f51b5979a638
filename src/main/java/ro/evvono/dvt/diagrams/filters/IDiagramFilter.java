/*
 * Describes one diagram filter, exposing its text, path, color and whether it shows, hides or
 * colors elements.
 */
package ro.evvono.dvt.diagrams.filters;

import org.eclipse.swt.graphics.RGB;

public interface IDiagramFilter
{
	public boolean isColorFilter();

	public boolean isExcludeFilter();

	public String getText();

	public RGB getColor();

	public String getPath();

	public String getFullText();

	public boolean isHide();

	public boolean isShow();

	public boolean isColor();

}
