package ro.evvono.dvt.ai;

import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.ai.contributor.AIContributorManager;
import ro.evvono.dvt.ai.contributor.IAIContributor;
import ro.evvono.dvt.ai.model.CodeSnippet;
import ro.evvono.dvt.ai.model.EditorRange;
import ro.evvono.dvt.ai.model.SnippetSelectionType;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.IRfPortElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.TextUtils;
import ro.evvono.dvt.ui.editor.formatter.util.CFUtils;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Handles logic for getting the complete implementation or
 * declaration for a Def Elem Name or parser path
 */
public enum AIExpansionUtils {
	INSTANCE;
	
	private static final String TYPEDEF = "typedef";
	public static final String TICK_DEFINE = "`define";
	
	/**
	 * Returns the expansion for a DefElement. The code snippet will contain info about
	 * the file in which is declared and the line and range interval of its implementation 
	 * (or declaration if implementation is not available). 
	 * 
	 * The code snippet can be expanded with additional info if the parameter is sent.
	 * 
	 * @param defElement
	 * @param dvtEditor 
	 * @param useIndentation
	 * @param includeAdditionalExpansions
	 * @return
	 */
	public CodeSnippet expandDefElement(IRfDefElement defElement, 
			DVTEditor dvtEditor, 
			boolean useIndentation, 
			boolean  includeAdditionalExpansions) {
		
		if (defElement == null) {
			return null;
		}
		
		// Without a parser path there is no document to read from, so no snippet can be built.
		final ParserPath path = defElement.getParserPath();
		if (path == null || path.path == null) {
			return null;
		}
		
		final IDocument doc = AIUtils.getInstance().getDocumentFromPath(path.path);
		if (doc == null) {
			return null;
		}
		
		String implementation = null;
		String filePath = AIUtils.getInstance().makePathRelativeToProject(path.path);
		int startLine = -1;
		int endLine = -1;
		
		IRegion foldingRegion = null;
		
		try {
			// The folding region gives the element's full text range; without it there is nothing
			// to expand.
			foldingRegion = DVTUtilsCommon.INSTANCE.getFoldingRegion(defElement, doc, true);
			if(foldingRegion == null) {
				return null;
			}
			implementation = doc.get(foldingRegion.getOffset(),foldingRegion.getLength());
			if (implementation == null  || implementation.isEmpty()) {
				return null;
			}
		}
		catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
		
		// If indentation fails and returns null, the unindented text is kept.
		if (useIndentation) {
			String indentedTextImplementation = null; 
			if (dvtEditor != null) {
				indentedTextImplementation = indentCodeSnippet(implementation, dvtEditor);
			} else {
				indentedTextImplementation = indentCodeSnippet(implementation, path.path);
			}
			if (indentedTextImplementation != null) {
				implementation = indentedTextImplementation;
			}
		}
		
		try {
			// Document lines are 0-based and CodeSnippet lines are 1-based, hence the +1.
			startLine = doc.getLineOfOffset(foldingRegion.getOffset()) + 1;
			// No +1 here: the offset just past the region usually falls on the next line, so its
			// 0-based index equals the 1-based last line of the region.
			endLine = doc.getLineOfOffset(foldingRegion.getOffset() + foldingRegion.getLength());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
			
			startLine = -1;
			endLine = -1;
		}
		
		// Extra expansions are appended after the main text, separated by a blank line.
		final StringBuilder fullCodeSnippetText = new StringBuilder(implementation);
		
		if (includeAdditionalExpansions) {
			List<CodeSnippet> additionalExpansions = getAdditionalExpansionsForDefElement(defElement, dvtEditor, useIndentation);
			if (additionalExpansions != null && !additionalExpansions.isEmpty()) {
				
				for (CodeSnippet csi : additionalExpansions) {
					fullCodeSnippetText.append("\n\n").append(csi.getCode());

					// Once filePath becomes null this check stays false, so line numbers stay at
					// -1 for the rest of the loop.
					if (filePath != null && !filePath.equals(csi.getFilePath())) {
						// if any additional expansion belongs to another file than the main one,
						// keep just the code and drop the file path and the line information.
						filePath = null;
						startLine = -1;
						endLine = -1;
					}
					
					// extend and include the interval in which the additional expansions are found.
					if (startLine > 0 && csi.getStartLine() > 0 && csi.getStartLine() < startLine) {
						startLine = csi.getStartLine();
					}
					if (endLine > 0 && csi.getEndLine() > endLine) {
						endLine = csi.getEndLine();
					}
				}
			}
		}
		
		return new CodeSnippet(fullCodeSnippetText.toString(), filePath, startLine, endLine);
	}
	
	
	/**
	 * Obtains the expansion of an element for a given type of selection. Depending on the type of selection
	 * the item will be expanded. If the item is PORT_LIST, the list of ports will be returned. 
	 * 
	 * @param namedElementAndScope
	 * @param selectionType
	 * @param dvtEditor
	 * @return
	 */
	public CodeSnippet getNamedElementExpansionForSelectionType(IRfNamedElementAndScope namedElementAndScope, 
			SnippetSelectionType selectionType, DVTEditor dvtEditor) {
		
		// namedElementAndScope must not be null; it is dereferenced right away.
		LanguageKind language = namedElementAndScope.getLanguageKind();
		IAIContributor contributor = AIContributorManager.INSTANCE.getContributor(language);
		if (contributor == null) {
			return null;
		}
		
		// PORT_LIST is handled before the container lookup and does not use the editor.
		if (SnippetSelectionType.PORT_LIST.equals(selectionType)) {
			return getElementPortList(namedElementAndScope);
		}
		
		IRfDefElement def = AIUtils.getInstance().getNamedElementContainer(namedElementAndScope, 
				contributor.getAcceptedContainers(selectionType), 
				SnippetSelectionType.ELEMENT == selectionType);
		
		return getImplementationOrDeclarationExpandedForElement(def, dvtEditor, true);
	}
	
	
	/**
	 * For an array typedef, returns a new snippet with some generated text 
	 * that has the info of the typedef.
	 * 
	 * @param namedElement
	 * @return
	 */
	public CodeSnippet expandArrayTypedef(IRfAssociatedTypeElement namedElement) {
		// A typedef that is not a named element has no name to build the text from.
		if ( !(namedElement instanceof IRfNamedElement)) {
			return null;
		}
		
		final IRfNamedElement assocType = namedElement.getAssociatedType();
		if (assocType == null) {
			return null;
		}
		
		final StringBuilder expansion = new StringBuilder(TYPEDEF);
		expansion.append(" ").append(assocType.getName()).append(" ");
		expansion.append(((IRfNamedElement)namedElement).getName()).append(";");
		
		// The generated text is returned even when no file or line info can be found; those fields
		// then stay null and -1.
		CodeSnippet snippet = new CodeSnippet(expansion.toString(), null, -1, -1);
		String filePath = AIUtils.getInstance().getFilePathFromNamedElement((IRfNamedElement) namedElement, false);
		if (filePath == null) {
			return snippet;
		}
		IDocument doc = AIUtils.getInstance().getDocumentFromPath(filePath);
		if (doc == null) {
			return snippet;
		}
		try {
			int startLine = doc.getLineOfOffset(((IRfNamedElement) namedElement).getOffset()) + 1;
			int endLine = doc.getLineOfOffset(((IRfNamedElement) namedElement).getEndOffset()) + 1;
			
			snippet.setFilePath(AIUtils.getInstance().makePathRelativeToProject(filePath));
			snippet.setStartLine(startLine);
			snippet.setEndLine(endLine);
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return snippet;
	}
	
	/**
	 * For element getting the expanded implementation or declaration.
	 * 
	 * @param defElement
	 * @param dvtEditor
	 * @param considerAdditionalExpansions
	 * @return
	 */
	public CodeSnippet getImplementationOrDeclarationExpandedForElement(
			IRfDefElement defElement,
			DVTEditor dvtEditor,
			boolean considerAdditionalExpansions){
		
		if(defElement == null) {
			return null;
		}
		
		IRfNamedElement namedElement = defElement.getNamedElement();
		
		// Ports are expanded from their signature instead of a folding region.
		if (namedElement instanceof IRfPortElement) {
			return expandPortElement((IRfPortElement) namedElement);
		}
		
		if(namedElement != null) {
			Object implementation = namedElement.getImplementation();
			// Prefers the implementation's definition when there is one, otherwise the element's
			// own definition.
			if (implementation instanceof IRfDefElement) {
				return expandDefElement((IRfDefElement)implementation, dvtEditor, true, considerAdditionalExpansions);
			}
		}
		return expandDefElement(defElement, dvtEditor, true, considerAdditionalExpansions);
	}
	
	
	/**
	 * Obtains the code of a text range (from the editor selection) 
	 * alongside with surroundingLines extra lines above and below. If any error occurs, it will return null.
	 * 
	 * @param editorRange
	 * @param surroundingLines
	 * @return
	 */
	public CodeSnippet increaseEditorRange(EditorRange editorRange, int surroundingLines) {
		if (editorRange == null) {
			return null;
		}
		
		final IFile file = editorRange.getFile();
		if (file == null) {
			return null;
		}
		final IDocument doc = AIUtils.getInstance().getDocumentFromPath(editorRange.getFullPath());
		if (doc == null) {
			return null;
		}
		
		// The -1 makes the line 0-based. Example: selection on line 10 with 3 surrounding lines
		// gives startLine 6, which is line 7 in 1-based terms.
		int startLine = DVTFileUtils.getInstance().getLineFromOffset(file, editorRange.getStartOffset()) - surroundingLines -1;
		int endLine = DVTFileUtils.getInstance().getLineFromOffset(file, editorRange.getEndOffset()) + surroundingLines - 1;
		
		try {
			// A start before the first line is clamped to offset 0.
			int startOffset = ((startLine > 0) ? doc.getLineOffset(startLine) : 0);
			// An end past the last line is clamped to the document length.
			int endOffset = ((endLine < doc.getNumberOfLines()) ? 
					doc.getLineOffset(endLine) + doc.getLineLength(endLine) : doc.getLength());
			
			String code = doc.get(startOffset, endOffset - startOffset).trim();
			code = indentCodeSnippet(code, editorRange.getFullPath());
			// The returned lines are 1-based and may be below 1 or past the end when clamping
			// happened, because the unclamped values are reported.
			return new CodeSnippet(code, 
					AIUtils.getInstance().makePathRelativeToProject(editorRange.getFullPath()), 
					startLine + 1, 
					endLine + 1);
			
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return null;
	}
	
	
	
	/**
	 * Return the code snippet of a file content
	 * 
	 * @param filePath
	 * @return
	 */
	public CodeSnippet getFileContentAsCodeSnippet(String filePath) {
		
		final IDocument doc = AIUtils.getInstance().getDocumentFromPath(filePath);
		if (doc == null) {
			return null;
		}
		
		// Line range -1 marks a whole-file snippet.
		return new CodeSnippet(indentCodeSnippet(doc.get(), filePath), 
				AIUtils.getInstance().makePathRelativeToProject(filePath), 
				-1, 
				-1);
	}
	

	/**
	 * Returns an empty string, never null, on any failure.
	 */
	public String getDefElementTextBasedOnOffsets(IRfDefElement defElement) {
		if (defElement == null) {
			return "";
		}
		final ParserPath path = defElement.getParserPath();
		if (path == null || path.path == null) {
			return "";
		}
		
		final IDocument doc = AIUtils.getInstance().getDocumentFromPath(path.path);
		if (doc == null) {
			return "";
		}
		
		try {
			return doc.get(defElement.getStartOffset(), defElement.getEndOffset() - defElement.getStartOffset());
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return "";
	}
	
	
	/**
	 * Will indent the code based on the settings of the working file for AI use.
	 * 
	 * @param snippetCode
	 * @param editor
	 * @return
	 */
	public String indentCodeSnippet(String snippetCode, DVTEditor editor) {
		if (snippetCode == null || editor == null) {
			return snippetCode;
		}
		
		DVTSourceViewerConfiguration editorSrcViewerConfiguration = editor.makeSourceViewerConfiguration();
		if (editorSrcViewerConfiguration == null) {
			return snippetCode;
		}
		
		// In test mode no document is given, so indentation does not depend on the open file.
		final IDocument detectIndentationDoc = (TestHelper.isTestMode()) ? null : editor.getDocument();
		
		return indentWithTabSize(snippetCode, editorSrcViewerConfiguration, editor.getTabWidth(), detectIndentationDoc);
	}
	
	/**
	 * Will indent the snippet code based on the settings of the working file for AI use.
	 * 
	 * @param snippetCode
	 * @param filePath
	 * @return
	 */
	public String indentCodeSnippet(String snippetCode, String filePath) {
		if (snippetCode == null || filePath == null) {
			return snippetCode;
		}
		
		IProject selectedProject = AIUtils.getInstance().getIProject();
		if (selectedProject == null) {
			return snippetCode;
		}
		
		final String nature = AIUtils.getInstance().getNatureForFilePath(filePath);
		if (nature == null) {
			return snippetCode;
		}
		
		DVTSourceViewerConfiguration editorSrcViewerConfiguration = 
				RfMixedLangManager
				.getInstance()
				.getSourceViewerConfigurationForFile(nature, selectedProject);
		if (editorSrcViewerConfiguration == null) {
			return snippetCode;
		}
		
		final IDocument detectIndentationDoc = (TestHelper.isTestMode()) ? null : CFUtils.getInstance().getDetectIndentationDocument(filePath);
		
		return indentWithTabSize(snippetCode, 
					editorSrcViewerConfiguration, 
					AIUtils.getInstance().getTabSizeForFilePath(filePath), 
					detectIndentationDoc);
	}
	
	private String indentWithTabSize(String snippetCode,
			DVTSourceViewerConfiguration editorSrcViewerConfiguration,
			int tabWidth,
			IDocument detectIndentationDoc) {
		
		// Tests use the preference tab size so results do not depend on per-file settings.
		if (TestHelper.isTestMode()) {
			tabWidth = AIUtils.getInstance().getTabSizeFromPreferences();
		}
		
		// The width is set on the shared configuration because indentString is told not to apply
		// one.
		editorSrcViewerConfiguration.setTabWidth(tabWidth);
		
		// drop '\r' so that only '\n' separates the lines
		snippetCode = snippetCode.replace("\r", "");
		
		// Leading whitespace is removed from every line, so the indenter rebuilds indentation from
		// scratch instead of adding to it.
		String linesOfCode = DVTStringUtil.trimLeadingWhitespaces(snippetCode, Integer.MAX_VALUE);
		
		// if indentation fails the original code will be returned
		String formattedCode = Utils.indentString(() -> editorSrcViewerConfiguration, 
				linesOfCode, 
				detectIndentationDoc, 
				"", false); //tab width is already set on the configuration
		
		final String result =  ((formattedCode != null) ? formattedCode : snippetCode);
		
		// Tabs become spaces at the same width, so the output looks the same wherever it is shown.
		return TextUtils.replaceTabsWithSpaces(result, tabWidth);
	}
	
	/*
	 * Calls in the corresponding contributor custom methods 
	 * for getting additional expansions for an element
	 */
	private List<CodeSnippet> getAdditionalExpansionsForDefElement(IRfDefElement defElement, 
    		DVTEditor dvtEditor,
    		boolean formattedCode) {
		
		IRfNamedElement namedElement = defElement.getNamedElement();
		if (namedElement == null) {
			return null;
		}
		
		LanguageKind language = namedElement.getLanguageKind();
		IAIContributor aiContributor = AIContributorManager.INSTANCE.getContributor(language);
		if (aiContributor == null) {
			return null;
		}
		
		return aiContributor.getAdditionalExpansionsForDefElement(defElement, dvtEditor, formattedCode);
	}
	

	private CodeSnippet getElementPortList(IRfNamedElementAndScope namedElementAndScope) {

		IRfScopeElement scope = namedElementAndScope.getScope();
		IRfDesignElement design = null;
		
		// Walks outward until a design is found, either directly as the scope or as the named
		// element of a definition.
		while (scope != null) {
			if (scope instanceof IRfDesignElement) {
				design = (IRfDesignElement) scope;
				break;
			} else if (scope instanceof IRfDefElement) {
				IRfNamedElement namedEl = ((IRfDefElement) scope).getNamedElement();
				if (namedEl instanceof IRfDesignElement) {
					design = (IRfDesignElement) namedEl;
					break;
				}
			}

			scope = scope.getEnclosingScope();
		}
		
		if (design == null) {
			return null;
		}
		
		final List<? extends IRfPortElement> ports = design.getLocalPorts();
		if (ports == null || ports.isEmpty()) {
			return null;
		}
		
		StringBuilder portList = new StringBuilder();
		for (IRfPortElement port : ports) {
			portList.append(port.getContextInformationSignature()).append(";\n");
		}
		// Lines 0 and 0 are used here, unlike the -1 used elsewhere for no location.
		return new CodeSnippet(portList.toString(), null, 0, 0);
	}
	
	private CodeSnippet expandPortElement(IRfPortElement port) {
		final String content = port.getSignature();
		if (content == null) {
			return null;
		}
		
		final String filePath = AIUtils.getInstance().getFilePathFromNamedElement(port, false);
		if (filePath == null) {
			return new CodeSnippet(content, null, -1, -1);
		}
		
		final IDocument doc = AIUtils.getInstance().getDocumentFromPath(filePath);
		if (doc == null) {
			return new CodeSnippet(content, null, -1, -1);
		}
		
		try {
			// Both offsets are turned into 1-based lines.
			final int startLine = doc.getLineOfOffset(port.getOffset()) + 1; 
			final int endLine = doc.getLineOfOffset(port.getEndOffset()) + 1; 
			
			return new CodeSnippet(content, AIUtils.getInstance().makePathRelativeToProject(filePath), 
					startLine, endLine);
			
		} catch (BadLocationException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		
		return new CodeSnippet(content, null, -1, -1);
	}

}
