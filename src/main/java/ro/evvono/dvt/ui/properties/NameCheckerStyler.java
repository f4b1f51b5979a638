/*
 * Styles the label text of a Convention row: overridden conventions are struck out, and global
 * ones are drawn in the system's normal-shadow colour; both can apply together. The element must
 * be a Convention.
 */
package ro.evvono.dvt.ui.properties;

import org.eclipse.jface.viewers.StyledString;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.TextStyle;
import org.eclipse.swt.widgets.Display;

import ro.evvono.dvt.ui.namechecker.Convention;

class NameCheckerStyler extends StyledString.Styler {

	final NamingConventionsPrefPage.NameCheckerLabelProvider labelProvider;
	private final Object element;

	NameCheckerStyler(NamingConventionsPrefPage.NameCheckerLabelProvider labelProvider, Object o) {
		this.labelProvider= labelProvider;
		this.element= o;
	}

	public void applyStyles(TextStyle textStyle) {
		Convention r= (Convention) element;
		if (r.isOverriden()) {
			textStyle.strikeout= true;
		}
		if (r.isGlobal()) {
			textStyle.foreground= Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_NORMAL_SHADOW);
		}
	}

}
