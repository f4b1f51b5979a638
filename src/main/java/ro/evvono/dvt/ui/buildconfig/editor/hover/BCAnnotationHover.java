/*
 * Supplies ruler hover text for a build config editor by gathering the messages of build config
 * problem markers on the file open in that editor. The constructor resolves the file once through
 * the editor input's IFile adapter, and getHoverInfo then scans that file's markers for the
 * hovered line and hands the escaped messages to format. A missing file or document, no matching
 * marker or a marker lookup failure all give null, so no tooltip is shown.
 */
package ro.evvono.dvt.ui.buildconfig.editor.hover;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.IAnnotationHover;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

import ro.evvono.dvt.model.problems.DVTProblemCategories;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Custom tooltips to call on the annotation errors.
 * 
 */
public class BCAnnotationHover implements IAnnotationHover {
	
	/**
	 * Set once in the constructor; it stays null when the editor input does not adapt to a
	 * workspace file, and then every hover returns null.
	 */
	private IFile fCurrentFile;

	/**
	 * 
	 * Default constructor
	 * 
	 */
	public BCAnnotationHover(ITextEditor textEditor) {
		// store current file in order to find markers when necessary
		fCurrentFile = getFile(textEditor);
	}

	@Override
	public String getHoverInfo(ISourceViewer sourceViewer, int lineNumber) {
		if (fCurrentFile == null) {
			return null;
		}

		IDocument document = sourceViewer.getDocument();
		if (document == null) {
			return null;
		}

		try {
			// get all markers and check
			List<String> messages = new ArrayList<String>();
			// Only markers of exactly the build config problem type are returned, since subtypes
			// are excluded by the false argument.
			IMarker[] markers = fCurrentFile.findMarkers(DVTProblemCategories.BUILDCONFIG.getMarkerId(), false,
					IResource.DEPTH_ONE);
			List<IMarker> allMarkers = Arrays.asList(markers);
			for (IMarker marker : allMarkers) {
				int markerLine = Integer.parseInt(marker.getAttribute(IMarker.LINE_NUMBER).toString());
				if (markerLine == lineNumber + 1) {
					// A marker without a message contributes an empty string, and each message is
					// XML-escaped before it joins the list.
					messages.add(DVTStringUtil.escapeXMLString(marker.getAttribute(IMarker.MESSAGE, ""), false));
				}
			}
			if (!messages.isEmpty()) {
				return format(messages);
			}
		} catch (CoreException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}
	
	private IFile getFile(ITextEditor textEditor) {
		if (textEditor == null) {
			return null;
		}
		IEditorInput editorInput = textEditor.getEditorInput();
		if (editorInput == null) {
			return null;
		}
		IFile file = editorInput.getAdapter(IFile.class);
		if (file == null) {
			return null;
		}
		return file;
	}
	
	private String format(List<String> messages) {
		StringBuilder buffer = new StringBuilder();
		
		// A single message is returned unchanged; two or more become "- " prefixed lines joined by
		// newlines with no trailing newline, so ["a", "b"] gives "- a\n- b".
		if (messages.size() != 1) {
			Iterator<String> e = messages.iterator();
			while (e.hasNext()) {
				buffer.append("- ");
				buffer.append(e.next());
				
				if (e.hasNext())
					buffer.append("\n"); 
			}
		} else 
			buffer.append(messages.get(0));
		
		return buffer.toString();
	}
}
