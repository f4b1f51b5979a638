package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.List;

import ro.evvono.dvt.model.reflection.IDVTHyperlink;

/**
 * Contributes hyperlinks to the list of hyperlinks computed for a given context.
 *
 */
public interface IHyperlinkDetectorContributor
{
	/**
	 * Implementations add to the given list in place.
	 */
	public void insertHyperlinks(List<IDVTHyperlink> hyperlinks, IHyperlinkContext context);
}
