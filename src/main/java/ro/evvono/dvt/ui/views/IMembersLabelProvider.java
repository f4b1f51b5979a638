/*
 * Extends the JFace label provider with foreground and background colors, a font chosen with an
 * extra int argument, and a string matcher setter.
 */
package ro.evvono.dvt.ui.views;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;

import ro.evvono.dvt.utils.StringMatcher;

public interface IMembersLabelProvider extends ILabelProvider {
  Color getForeground(Object element);

  Color getBackground(Object element);

  Font getFont(Object element, int filterText);

  void setBoldMatcher(StringMatcher newStringMatcher);
}
