package ro.evvono.dvt.debug.ui.breakpoints;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.TextSelection;
import org.eclipse.ui.IWorkbenchPart;

/**
 * A tracepoint is toggled as a breakpoint while a flag asks the toggle adapter to make it a
 * tracepoint; the flag is read and cleared by the adapter.
 */
public final class TracepointsUtils {

	/**
	 * volatile so that a value set on one thread is seen by a reader on another.
	 */
	private static volatile boolean fSetTracepoint;

	private TracepointsUtils() {
	}

	/**
	 * @param setTracepoint whether the next breakpoint toggle makes a tracepoint
	 */
	public static void setUnsetTracepoints(boolean setTracepoint) {
		fSetTracepoint = setTracepoint;
	}

	/**
	 * Reading the flag does not clear it.
	 */
	public static boolean shouldSetTracepoint() {
		return fSetTracepoint;
	}

	/**
	 * @param line a 0-based line of the document
	 * @param part the part showing the document
	 * @return the selection of the whole line
	 */
	public static ITextSelection getTextSelection(IDocument document, int line, IWorkbenchPart part) throws BadLocationException {
		// Throws BadLocationException for a line outside 0 to line count - 1. The region leaves
		// out the line delimiter, so the selection covers only the line's text.
		IRegion region = document.getLineInformation(line);
		return new TextSelection(document, region.getOffset(), region.getLength());
	}
}
