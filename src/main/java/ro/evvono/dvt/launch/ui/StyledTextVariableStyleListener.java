/*
 * Colours string variable references as a StyledText asks for each line's styles, returning one
 * bold dark-blue range per reference found in that line.
 */
package ro.evvono.dvt.launch.ui;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.LineStyleEvent;
import org.eclipse.swt.custom.LineStyleListener;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.widgets.Display;

/**
 * Shows the string variables (<code>${name}</code> or <code>${name:argument}</code>) of a command
 * text in bold blue.
 */
public class StyledTextVariableStyleListener implements LineStyleListener {

	/**
	 * Matches from ${ to the first }, with no brace in between, so "${a${b}}" highlights only
	 * "${b}".
	 */
	private static final Pattern VARIABLE = Pattern.compile("\\$\\{[^{}]*\\}"); //$NON-NLS-1$

	@Override
	public void lineGetStyle(LineStyleEvent event) {
		List<StyleRange> styles = new ArrayList<>();
		Matcher matcher = VARIABLE.matcher(event.lineText);
		while (matcher.find()) {
			// Match offsets are relative to the line, so the line's offset in the whole text is
			// added. System colours belong to the display and need no disposing.
			StyleRange range = new StyleRange(event.lineOffset + matcher.start(), matcher.end() - matcher.start(),
					Display.getCurrent().getSystemColor(SWT.COLOR_DARK_BLUE), null, SWT.BOLD);
			styles.add(range);
		}
		event.styles = styles.toArray(new StyleRange[styles.size()]);
	}
}
