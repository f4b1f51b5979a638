package ro.evvono.dvt.specador.templates;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;

import ro.evvono.dvt.DVTSynchronizableDocument;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.fsm.model.IFSMModel;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.IRfActionBlockElement;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.search.DocumentManager;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.CommentBlock;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Interface for the contributors of the Specador language wrizards.
 * Contains the methods used by the Specador wizard UI implementation that need
 * language/tool dependent implementation.
 */
public interface ISpecadorContributor {
	
	/**
	 * Given an RfFileDef node, extracts all elements that are valid for the Java Template,
	 * then it extracts all comments from the existing markdown file and matches them
	 * @param rootFileDef
	 * 			the file def
	 * @param markdownFile
	 * 			the markdown file
	 * @return the list of wrappers for markdown
	 */
	public default List<SpecadorMarkdownWrapper> getElementsAndComments(IRfFileDef rootFileDef, final File markdownFile) {
		final List<IRfDefElement> topElements = rootFileDef.getChildren().stream().filter(c -> c instanceof IRfDefElement)
				.map(c -> (IRfDefElement) c).filter(e -> isValidForTemplate(e.getNamedElement())).collect(Collectors.toList());
		final Map<String, Map<String, String>> extractedMarkdownComments = SpecadorExternalMarkdownHandler.extractExistingComments(markdownFile);

		return topElements.stream().map(e -> getElementsAndComments(e, extractedMarkdownComments)).collect(Collectors.toList());
	}

	/**
	 * Given an RfDefElement node, extracts all elements that are valid for the Java Template,
	 * then it matches them with the comments extracted from the existing markdown file
	 * @param rootDefElement
	 * 			the def element
	 * @param existingComments
	 * 			the comments extracted from the markdown file, grouped by element title
	 * @return the wrapper for markdown
	 */
	public default SpecadorMarkdownWrapper getElementsAndComments(final IRfDefElement rootDefElement, final Map<String, Map<String, String>> existingComments) {
		final IRfNamedElement rootNamedElement = rootDefElement.getNamedElement();
		// The lookup key is the kind name, a space and the element name, which must match the
		// titles read from the markdown file.
		final String rootElementTitle = rootNamedElement.getKindName() + " " + rootNamedElement.getName();
		// An element with no section in the markdown file gets an empty map, so all of its
		// comments default to empty.
		return getElementsAndComments(rootNamedElement, existingComments.getOrDefault(rootElementTitle, Collections.emptyMap()));
	}

	/**
	 * Given an RfNamedElement node, extracts all elements that are valid for the Java Template,
	 * then it matches them with the comments extracted from an existing markdown file
	 * @param elementToBeProcessed
	 * 			the named element
	 * @param typeWithComments
	 * 			the comments extracted from the markdown file for this element
	 * @return the wrapper for markdown
	 */
	public abstract SpecadorMarkdownWrapper getElementsAndComments(final IRfNamedElement elementToBeProcessed, final Map<String, String> typeWithComments);
	
	public default void insertMarkdownHeader(final SpecadorMarkdownWrapper elementMarkdownWrapper,
			final Map<String, String> typeWithComments, final List<? extends IFreeMarkerWrapper> wrapperList,
			final String headerType) {
		// Names and comments are added as parallel lists, so index i of each refers to the same
		// element; names with no saved comment get "".
		final List<String> elementNames = wrapperList.stream().map(w -> w.getMarkdownHeaderName()).collect(Collectors.toList());
		// An empty wrapper list adds no header at all.
		if(elementNames == null || elementNames.isEmpty()) {
			return;
		}
		final List<String> elementComments = new ArrayList<>();
		elementNames.stream().forEach(e -> elementComments.add(typeWithComments.getOrDefault(e, "")));
		elementMarkdownWrapper.addHeader(headerType, elementNames, elementComments);
	}

	/**
	 * Determines if a specific element is valid to be generated in the codingGuidelinesMarkdown template
	 * @param namedElement
	 * 			element to be checked for validity
	 * @return true if the element can be exported in the template, false otherwise
	 */
	public default boolean isValidForTemplate(final IRfNamedElement namedElement) {
		return isValidForHTMLPreview(namedElement);
	}

	/**
	 * Returns the top-level design units
	 * @param model
	 * 			the specador model
	 * @return the top-level design units
	 */
	public default List<IRfNamedElement> getVerificationTops(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns the LanguageKind of the contributor
	 * @return the LanguageKind of the contributor
	 */
	public LanguageKind getLanguageKind();
	
	/**
	 * Returns the model for the contributor wizard
	 * @return the model for the contributor wizard
	 */
	public SpecadorModel getModel();

	/**
	 * Sets the model for the contributor wizard
	 * @param model
	 * 			the model for the contributor wizard
	 */
	public void setModel(SpecadorModel model);

	/**
	 * Returns the output location for generation
	 * @return the output location for generation
	 */
	public default String getOutputLocation() {
		// Generated sources go under the "source" subfolder of the model location, matching
		// getRelativePathToElement.
		return getModel().getLocation() + File.separator + "source";
	}

	/**
	 * Returns the list of packages names defined in the project
	 * @param project
	 * 			RF project to extract the codes from 
	 * @return the list of packages names defined in the project
	 */
	public default List<String> getPackages(IProject project) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of packages names defined in the project files
	 * @param project
	 * 			RF project to extract the codes from
	 * @return the list of packages names defined in the project files
	 */
	public default List<String> getPackages(RfMixedLangProject project) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of package wrappers for the current model
	 * @param model
	 * 			the specador model
	 * @return the list of package wrappers for the current model
	 */
	public default List<IPackageWrapper> getPackages(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of defined control defines wrappers for the current model
	 * @param model
	 * 			the specador model
	 * @return the list of defined control defines wrappers for the current model
	 */
	public default List<IFreeMarkerWrapper> getDefinedControlDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of undefined control defines wrappers for the current model
	 * @param model
	 * 			the specador model
	 * @return the list of undefined control defines wrappers for the current model
	 */
	public default List<IFreeMarkerWrapper> getUndefinedControlDefines(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the list of defines wrappers for the current model
	 * @param model
	 * 			the specador model
	 * @return the list of defines wrappers for the current model
	 */
	public default List<IFreeMarkerWrapper> getDefines(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns the list of ifndef guards wrappers for the current model
	 * @param model
	 * 			the specador model
	 * @return the list of ifndef guards wrappers for the current model
	 */
	public default List<IFreeMarkerWrapper> getIfndefGuards(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the map with key the macro name and as value the list of IFreeMarkerWrapper for that macro
	 * @param model
	 * 			the specador model
	 * @return the map with key the macro name and as value the list of IFreeMarkerWrapper for that macro
	 */
	public default Map<String, List<IFreeMarkerWrapper>> getMacros(SpecadorModel model) {
		return Collections.emptyMap();
	}
	
	/**
	 * Returns the libraries/entities defined in the selected project
	 * @param model
	 * 			the specador model
	 * @return the libraries/entities defined in the selected project
	 */
	public default List<ILibraryWrapper> getLibraries(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Iterates through all the project source files and creates a wrapper for each definition
	 * @param rfDesignFile
	 * 			mixed design file to extract the codes from 
	 * @return the libraries/entities defined in the selected project
	 */
	public default List<ILibraryWrapper> getLibraries(RfMixedLangProject rfDesignFile) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the libraries/entities that match with the filters and are selected on the UI
	 * @param model
	 * 			the specador model
	 * @return the libraries/entities that match with the filters and are selected on the UI
	 */
	public default List<ILibraryWrapper> getSelectedLibraries(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the test programs defined in the selected project
	 * @param project
	 * 			the current ames project
	 * @return the test programs defined in the selected project
	 */
	public default List<ITestWrapper> getTests(IProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns the assertions defined in the selected project
	 * @param project
	 * 			the current ames project
	 * @return the assertions defined in the selected project
	 */
	public default List<IAssertWrapper> getAssertions(IProject project) {
		return Collections.emptyList();
	}

	/**
	 * Returns the checks wrappers
	 * @param model
	 * 			the specador model
	 * @return the checks wrappers
	 */
	public default List<IFreeMarkerWrapper> getChecks(SpecadorModel model) {
		return Collections.emptyList();
	}

	/**
	 * Returns the covergroups wrappers
	 * @param model
	 * 			the specador model
	 * @return the covergroups wrappers
	 */
	public default List<IFreeMarkerWrapper> getCovergroups(SpecadorModel model) {
		return Collections.emptyList();
	}
	
	/**
	 * Returns the path to the xml containing the information for the design top instance
	 * @param element
	 * 			the current design top element 
	 * @return the path to the xml containing the information for the design top instance
	 */
	public default String getDesignTopFile(IRfDesignElement element) {
		return "";
	}
	
	/**
	 * Get a hyperlink reference for an element
	 * @param element
	 * 			element that needs to be linked
	 * @return a hyperlink in HTML format or empty string if such a link cannot be established
	 */
	public String getHyperlink(IRfNamedElement element);
	
	/**
	 * Retrieves the package name of an element
	 * @param element
	 * 			the element
	 * @return the package name of the element
	 */
	public default String getPackageName(IRfNamedElement element) {
		return "";
	}
	
	/**
	 * Retrieves the path of the element
	 * @param element
	 * 			element that needs to be linked
	 * @return The path in form of a String from the element
	 */
	public default String getParserPath (IRfNamedElement element) {
		if (!element.isPredefined() && element.getDeclaration() != null) {
			IRfFileDef fileDef = element.getDeclaration().getDefFile();
			if (fileDef != null && fileDef.getParserPath() != null) {
				return fileDef.getParserPath().path;
			} 
		} 
		
		return "";
	}
	
	/**
	 * Returns true if the received element matches the include filter path patterns
	 * @param elementContainerPath
	 * 			the path of the container of the element
	 * @param matchers
	 * 			the matchers that need to be satisfied so that the element will be included in the template
	 * @return true if the element should be filtered, false otherwise
	 */
	public default boolean isElementMatchingPathFilters(final String elementContainerPath, final Collection<StringMatcher> matchers) {
		try {
			// With no matchers nothing matches; callers that need "no include filter means include
			// all" check for emptiness before calling.
			if(matchers == null || matchers.isEmpty()) {
				return false;
			}
			// A null path throws here and is logged by the catch below, giving false.
			if(elementContainerPath.isEmpty()) {
				return false;
			}
			// getCanonicalPath can throw IOException; that is logged and the path is treated as
			// not matching.
			final String nullSafeCanonicalPath = new File(elementContainerPath).getCanonicalPath();
			if(nullSafeCanonicalPath.isEmpty()) {
				return false;
			}
			for(StringMatcher matchingPatter : matchers) {
				if(matchingPatter == null) {
					continue;
				}

				// A matcher accepts when either the canonical or the raw path starts with its
				// pattern text, or when either one matches the pattern; the canonical form lets
				// relative or linked paths still match.
				if(nullSafeCanonicalPath.startsWith(matchingPatter.getPattern()) || elementContainerPath.startsWith(matchingPatter.getPattern())) {
					return true;
				}

				if(matchingPatter.match(nullSafeCanonicalPath) || matchingPatter.match(elementContainerPath)) {
					return true;
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}

	/**
	 * Returns true only when at least one exclude pattern matches the path.
	 */
	public default boolean isFilteredByPath(final String elementContainerPath) {
		if(getModel().getFilterPathsMatchers().isEmpty()) {
			return false;
		}
		return isElementMatchingPathFilters(elementContainerPath, getModel().getFilterPathsMatchers());
	}

	/**
	 * An empty include list includes every element; otherwise only paths matching an include
	 * pattern are included.
	 */
	public default boolean isElementIncluded(final String elementContainerPath) {
		if(getModel().getIncludePathsMatchers().isEmpty()) {
			return true;
		}
		return isElementMatchingPathFilters(elementContainerPath, getModel().getIncludePathsMatchers());
	}
	
	public boolean isPublic(IRfNamedElement element);

	public boolean isFilteredByName(IRfNamedElement element);
	
	/**
	 * Returns true if the received element matches the elements filter patterns
	 * @param element
	 * 			the element to be checked
	 * @return true if the element should be filtered, false otherwise
	 */
	public default boolean shouldFilter(IRfNamedElement element) {
		// Without a model only predefined elements are filtered.
		if(getModel() == null) {
			return element.isPredefined();
		}
		if(getModel().isPublicOnlyAPI() && !isPublic(element)) {
			return true;
		}
		if (element.isPredefined() || element.isInsideEncrypted()) {
			return true;
		}
		if(isFilteredByName(element)) {
			return true;
		}

		// Elements without a parser path, such as predefined ones or those without a declaration
		// file, skip the path filters and are kept.
		if(getParserPath(element).isEmpty()) {
			return false;
		}
		
		// Exclude paths take priority over include paths.
		if (isFilteredByPath(getParserPath(element))) {
			return true;
		}
		return !isElementIncluded(getParserPath(element));
	}
	
	/**
	 * Returns first design instance with the specified name that is a descendant of a parent 
	 * element with the specified full path
	 * @param parent
	 * 			the IRfDesignElement element that contains the search location
	 * @param parentNames
	 * 			the list of parent names of the element to be searched for
	 * @param wantedElementName
	 * 			the name of the wanted element to be searched
	 * @return the wrapped found element if any, null otherwise
	 */
	public IDesignInstanceWrapper getInstance(IRfDesignElement parent, ElementPath parentNames, String wantedElementName);

	public String getKind(IRfNamedElement element);
	
	public String getURL(IRfNamedElement element);

	public String getFullNameLabel(IRfNamedElement element);

	/**
	 * Returns the FSM model for the block, if it exists
	 * @param block
	 * 			the block to be analyzed
	 * @return a list of entries containing the declaration and the model for a FSM that is declared in this block
	 * or an empty list if there is no FSM declared inside the block
	 */
	public default List<Map.Entry<IRfFieldElement, IFSMModel>> getFSMModelForBlock(final IRfActionBlockElement block, final Map<IRfFieldElement, IFSMModel> variablesWithFsmModels) {
		if(block == null || variablesWithFsmModels == null) {
			return Collections.emptyList();
		}
		// Keeps only FSMs whose enclosing scope equals this block; null arguments give an empty
		// list.
		return variablesWithFsmModels.entrySet().stream().filter(e -> block.equals(e.getValue().getEnclosingScope())).collect(Collectors.toList());
	}

	static final Pattern ML_COMMENT = Pattern.compile("(?m)^\\s*[*]*");

	public default List<SpecadorCommentWrapper> getTransitionComment(final Set<GoToInfo> postponedComments, final ParserPath parserPath, final IProject project,
		String partitioningID, String singleLineID, String multilineID, IFreeMarkerWrapper wrapperForComment) {
		// Collects comment wrappers from every postponed comment marker, in the set's iteration
		// order.
		List<SpecadorCommentWrapper> allComments = new LinkedList<>();
		final DocumentManager documentManager = new DocumentManager(true);
		final IDocument document = documentManager.getDocument(parserPath, project);
		// Partition lookups need a DVTSynchronizableDocument; any other document, or null, yields
		// an empty list.
		if (!(document instanceof DVTSynchronizableDocument)) {
			return allComments;
		}
		DVTSynchronizableDocument dvtDocument = (DVTSynchronizableDocument)document;
		int documentLength = dvtDocument.getLength();
		for (GoToInfo comment : postponedComments) {
			int startOffset = comment.offset;
			int startLine = comment.line;
			// Offsets outside the current document are skipped rather than raising
			// BadLocationException; an offset equal to the length still passes this check.
			if (dvtDocument.getLength() < startOffset || startOffset < 0) {
				continue;
			}

			try {
				// A failing lookup is logged and only that marker is dropped; the other postponed
				// comments are still processed.
				String type = dvtDocument.getContentType(partitioningID, startOffset, false);
				int lastOffset = startOffset;
				int lastLine = startLine;
				// advance along the marker's line until a comment partition is reached
				while (!type.equals(singleLineID) && !type.equals(multilineID) && startLine == lastLine && lastOffset < documentLength - 1) {
					lastOffset++;
					// getLineOfOffset is zero-based while startLine is compared one-based, hence
					// the +1.
					lastLine = document.getLineOfOffset(lastOffset) + 1;
					type = dvtDocument.getContentType(partitioningID, lastOffset, false);
				}
				// Skips the marker when the scan left its line or ran past the document, so only a
				// comment starting on the marker's own line is attached.
				if (lastLine > startLine || lastOffset >= documentLength) {
					continue;
				}
				ITypedRegion firstCommentRegion = dvtDocument.getPartition(partitioningID, lastOffset, false);
				String commentContent = document.get(lastOffset, firstCommentRegion.getLength());
				if (type.equals(singleLineID)) {
					// Drops the two-character line comment opener and keeps the rest of the
					// partition as the comment text.
					commentContent = commentContent.substring(2);
				} else if (type.equals(multilineID)) {
					// Strips the two-character opening and closing delimiters; a region shorter
					// than four characters would make this substring throw, so the partition is
					// assumed to hold a complete block comment.
					commentContent = commentContent.substring(2, commentContent.length() - 2); // take out the /* and */
					// ML_COMMENT is multiline, so each line loses its leading whitespace and any
					// run of asterisks, e.g. "  * text" becomes " text".
					commentContent = ML_COMMENT.matcher(commentContent).replaceAll(""); // remove the leading *
				}

				CommentBlock commentBlock = new CommentBlock(commentContent, "", false);
				allComments.addAll(wrapperForComment.getComment(commentBlock));

			} catch (BadLocationException | BadPartitioningException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}

		return allComments;

	}
	
	/**
	 * Default returns null; callers must handle that unless the contributor overrides it.
	 */
	public default IFreeMarkerWrapper getWrapper(final IRfNamedElement element) {
		return null;
	}
	
	/**
	 * Returns true if the received element can be output in the HTML preview navigation tree.
	 * The main method for filtering out elements that should not be processed, do not place
	 * the filter here 
	 * @param element
	 * 			element that is to be included in the HTML preview
	 * @return true if the element is to be included in the HTML preview, false otherwise
	 */
	public default boolean isValidForHTMLPreview (final IRfNamedElement element) {
		return false;
	}
	
	/**
	 * Checks if the SpecadorPreviewer listener for Build is registered, unregisters for build otherwise
	 */
	public default void addSpecadorPreviewListenerToBuildListeners() {
	}

	/**
	 * If the build is not ongoing, unregisters the SpecadorPreviewer listener from the RfBuilder listeners
	 */
	public default void removeSpecadorPreviewListenerFromBuildListeners() {
	}

	/**
	 * Retrieves the full path of an element
	 * @param namedElement
	 * 			element whose full path is to be retrieved
	 * @return element's full path
	 */
	public String getFullPath(final IRfNamedElement namedElement);
	
	/**
	 * Retrieves the path to the preview for a given namedElement
	 * @param namedElement
	 * 			the namedElement to get the path of
	 * @param model
	 * 			the specador model
	 * @return the path of the element
	 */
	public default String getPreviewPath(final IRfNamedElement namedElement, final SpecadorModel model) {
		final String generationLocation = model.getLocation();
		return generationLocation + File.separator + "build"  + File.separator 
				+ model.getOutputFormat().toBuildPath() + File.separator + getRelativePathToElement(namedElement, generationLocation) +
				".html"; 
	}

	/**
	 * Retrieves the relative path to an element relative to the model's generation location
	 * @param namedElement
	 * 			element whose relative path is to be retrieved
	 * @param generationLocation
	 * 			the model's generation location
	 * @return the relative path to an element relative to the model's generation location
	 */
	public default String getRelativePathToElement(final IRfNamedElement namedElement, final String generationLocation) {
		// getWrapper defaults to null, so implementors must override it before this or
		// getPreviewPath is used.
		IFreeMarkerWrapper wrapper = getWrapper(namedElement);
		// Paths of E-language elements get a trailing separator before the name is appended.
		String relativePathToElement = wrapper.getFullPath() + (namedElement.getLanguageKind().equals(LanguageKind.E) ? File.separator : "");
		String fullDocPath = generationLocation + File.separator + "source" + File.separator;
		// Assumes the wrapper's full path begins with the "source" folder under the generation
		// location; otherwise the substring is wrong or throws.
		relativePathToElement = relativePathToElement.substring(fullDocPath.length());
		relativePathToElement = relativePathToElement + wrapper.getName();
		return relativePathToElement;
	}
	
	public default String getVerificationTopPath(final IRfNamedElement namedElement) {
		return "";
	}
	
	/**
	 * Returns the name of the library of this named element
	 * @param element
	 * 			the element 
	 * @return the name of the library of this named element
	 */
	public default String getLibraryName(final IRfNamedElement element) {
		return "";
	}

	public default String getClassPath(IRfNamedElement objectToGetPathOf, boolean useCanonicalName) {
		return "";
	}
	
	public default String getPathToUpperMostClass(IRfNamedElement element) {
		return "";
	}
	
	public default int getNumberOfClassesWithInner(IRfNamedElement element) {
		return 0;
	}
}
