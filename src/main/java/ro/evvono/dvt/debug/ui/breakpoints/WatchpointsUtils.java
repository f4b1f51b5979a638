/*
 * Finds the field or argument whose declaration sits on a given source line. Both
 * translateToFields overloads walk character offsets across a line and ask RfMixedLangManager for
 * the element at each offset. They skip whitespace and, after each element, jump past its name.
 * The first element that is a field or argument with a declaration on that line in the same file
 * is the result. The resource overload opens a file buffer when none is open and returns the
 * element or null. The editor overload starts at the cursor and returns the element wrapped in a
 * StructuredSelection, or the given selection unchanged.
 */
package ro.evvono.dvt.debug.ui.breakpoints;

import java.util.Collection;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.TextFileBufferInfo;

/**
 * WatchpointsUtils enum
 * Contains utils for watchpoints
 */
public enum WatchpointsUtils {
	INSTANCE;

	public IRfFieldElement translateToFields(IResource resource, int line, String resourceFullPath) throws CoreException
	{
		// Only files are handled; other resources and null give null.
		if (!(resource instanceof IFile))
			return null;

		ITextFileBufferManager fileBufferManager = FileBuffers.getTextFileBufferManager();
		boolean	connected	= false;
		TextFileBufferInfo textFileBufferInfo = DVTFileUtils.getInstance().getTextFileBufferInfo((IFile)resource);
		IPath path = textFileBufferInfo.getPath();
		LocationKind locationKind = textFileBufferInfo.getLocationKind();
		
		try {			
			// An already open buffer is reused; otherwise one is connected here, and the connected
			// flag makes the finally block disconnect only that connection.
			ITextFileBuffer	textFileBuffer =  fileBufferManager.getTextFileBuffer(path, locationKind);
			if (textFileBuffer==null) {
				connected = true;
				fileBufferManager.connect(path, locationKind, null);
				textFileBuffer = fileBufferManager.getTextFileBuffer(path, locationKind);
			}

			if (textFileBuffer == null)
				return null;

			IDocument	doc = textFileBuffer.getDocument();
			if (doc == null)
				return null;

			IRfNamedElementAndScope elementAsScope = null;
			IRfNamedElement element = null;
			// line is one-based, since it is compared directly with the declaration start line;
			// the scan covers offsets from start up to end, so an empty span gives null.
			int start = DVTFileUtils.getInstance().getLineCodeStartOffset((IFile)resource, doc, line - 1);
			int end   = DVTFileUtils.getInstance().getLineOffset((IFile)resource, line) - 1;

			while(start < end) {
				elementAsScope = RfMixedLangManager.getInstance().getRfElement((IFile)resource, doc, start);

				// Advances one offset at a time, skipping lookups on whitespace, until an element
				// is found or end is reached.
				while (elementAsScope == null && ++start < end) {
					if (Character.isWhitespace(doc.getChar(start))) {
						continue;
					}
					elementAsScope = RfMixedLangManager.getInstance().getRfElement((IFile)resource, doc, start);
				}

				// When nothing is found before end, the increment ends the outer loop.
				if (elementAsScope == null) {
					start++;
					continue;
				}

				element = elementAsScope.getIRfNamedElement();

				if (element == null) {
					start++;
					continue;
				}

				// Only fields or arguments qualify, and only if one of their declarations starts
				// on this line in this file.
				if (element instanceof IRfFieldElement && (((IRfFieldElement)element).isField() || ((IRfFieldElement)element).isArgument())) {
					Collection<? extends IRfDefElement> decls = element.getDeclarations();

					if (decls != null && !decls.isEmpty()) {
						for (IRfDefElement decl : decls) {
							if (isBreakpointOnDeclarationLine(line, resourceFullPath, decl))
							{
								return (IRfFieldElement)element;
							}
						}
					}
				}

				// Jumps the name's length plus one from the offset where the element was found,
				// then past whitespace; for example, an element named count found at offset 100
				// moves start to 106.
				start += element.getName().length() + 1;

				while(Character.isWhitespace(doc.getChar(start)) && start < end) {
					start++;
				}
			}

		} catch (BadLocationException e) {
			// A bad offset ends the scan with a logged error; the finally block still disconnects
			// and null is returned.
			DVTLogger.INSTANCE.logError(e);
		}
		finally {
			if(connected) {
				fileBufferManager.disconnect(path, locationKind, null);
			}
		}
		return null;
	}
	
	public ISelection translateToFields(DVTEditor textEditor, ISelection textSelection, IDocument doc) {
		// Without an editor or a text selection, the selection is returned as is.
		if (textEditor==null || !(textSelection instanceof ITextSelection)) {
			return textSelection;
		}	
		
		ITextSelection selection = (ITextSelection) textSelection;
		int cursor = selection.getOffset();
		int line = 0;
		int start = 0;
		int end = start;
		if (doc == null)
			return textSelection;

		try {
			// JFace line numbers start at zero, and isBreakpointOnDeclarationLine adds one before
			// comparing. The scan runs from the cursor to the end of the line, excluding the
			// delimiter, so elements before the cursor are not considered.
			line = doc.getLineOfOffset (cursor);	
			IRegion inf = doc.getLineInformationOfOffset (cursor);
			start = cursor;
			end = inf.getOffset() + inf.getLength();			
					
			IRfNamedElementAndScope elementAsScope = null;
			IRfNamedElement element = null;
			while(start < end) {
				elementAsScope = RfMixedLangManager.getInstance().getRfElement(textEditor.getCurrentFile(), doc, start);

				while (elementAsScope == null && ++start < end) {
					if (Character.isWhitespace(doc.getChar(start))) {
						continue;
					}
					elementAsScope = RfMixedLangManager.getInstance().getRfElement(textEditor.getCurrentFile(), doc, start);
				}

				if (elementAsScope == null) {
					start++;
					continue;
				}

				element = elementAsScope.getIRfNamedElement();

				if (element == null) {
					start++;
					continue;
				}

				if (element instanceof IRfFieldElement && (((IRfFieldElement)element).isField() || ((IRfFieldElement)element).isArgument())) {
					Collection<? extends IRfDefElement> decls = element.getDeclarations();

					if (decls != null && !decls.isEmpty()) {
						for (IRfDefElement decl : decls) {
							// Here files are matched by the editor's ParserPath rather than by a
							// path string.
							if (isBreakpointOnDeclarationLine(line, textEditor.getParserPath(), decl))
							{
								textSelection = new StructuredSelection(element);
								return textSelection;
							}
						}
					}
				}

				start += element.getName().length() + 1;

				while(Character.isWhitespace(doc.getChar(start)) && start < end) {
					start++;
				}
			}
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		// When the rest of the line has no qualifying field, or an offset was bad, the original
		// selection comes back.
		return textSelection;		
	}
	
    private boolean isBreakpointOnDeclarationLine(int breakpointLine, ParserPath breakpointParserPath, IRfDefElement elementDeclaration) 
    {
    	if (elementDeclaration == null)
    		return false;

        int elementDeclarationLine = elementDeclaration.getStartLine();
        
		// Breakpoint line and the element declaration line are different, they cannot match
        if (elementDeclarationLine != (breakpointLine + 1))
        	return false;
        
        IRfFileDef elementDeclarationFileDef = elementDeclaration.getDefFile();
        
        if (elementDeclarationFileDef == null)
        	return false;

        ParserPath elementDeclarationParserPath = elementDeclarationFileDef.getParserPath();
        
        if (elementDeclarationParserPath == null || breakpointParserPath == null)
        	return false;
        
        if (!elementDeclarationParserPath.equals(breakpointParserPath))
        	return false;
        
		// Found a match
        return true;
    }    
    
    /**
     * Variant for a one-based line and a full path string: the line must equal the start line
     * exactly, and the declaration's ParserPath.path must equal the given string; any null gives
     * no match.
     */
    private boolean isBreakpointOnDeclarationLine(int breakpointLine, String breakpointFileFullPath, IRfDefElement elementDeclaration) 
    {
    	if (elementDeclaration == null)
    		return false;

        int elementDeclarationLine = elementDeclaration.getStartLine();
        
		// Breakpoint line and the element declaration line are different, they cannot match
        if (elementDeclarationLine != breakpointLine)
        	return false;
        
        IRfFileDef elementDeclarationFileDef = elementDeclaration.getDefFile();
        
        if (elementDeclarationFileDef == null)
        	return false;

        ParserPath elementDeclarationParserPath = elementDeclarationFileDef.getParserPath();
        
        if (elementDeclarationParserPath == null || breakpointFileFullPath == null || elementDeclarationParserPath.path == null)
        	return false;
        
        if (!elementDeclarationParserPath.path.equals(breakpointFileFullPath))
        	return false;
        
		// Found a match
        return true;
    }
}
