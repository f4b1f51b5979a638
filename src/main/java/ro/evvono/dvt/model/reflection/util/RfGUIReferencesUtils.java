package ro.evvono.dvt.model.reflection.util;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.GroupCategory;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.RefactoringStatusContext;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.ltk.ui.refactoring.RefactoringWizardOpenOperation;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchResult;
import org.eclipse.search.ui.text.FileTextSearchScope;
import org.eclipse.search.ui.text.Match;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.DDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringConnectDiagram;
import ro.evvono.dvt.diagrams.design.DRefactoringDiagram;
import ro.evvono.dvt.diagrams.design.editor.DDesignEditorFactory;
import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.diagrams.editor.DDiagramEditorInput;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfFieldElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.model.reflection.RfMixedLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension2.DummyElement;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.RefactoringConnectDiagramDVTNotification;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.ProjectSelectionDialog;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTFileStatusContext;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.refactor.designelement.DVTRefactorDesignElementUtils;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameAcrossDesignHierarchyPreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameDelegate;
import ro.evvono.dvt.ui.refactor.rename.DVTRenamePreferencesPage;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameProcessor;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactorInfo;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameRefactoring;
import ro.evvono.dvt.ui.refactor.rename.DVTRenameWizard;
import ro.evvono.dvt.ui.refactor.rename.NameConflictStatus;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyInfo;
import ro.evvono.dvt.ui.refactor.rename.RenameAcrossHierarchyUserSettings;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.BaseFileSearchQuery;
import ro.evvono.dvt.ui.search.FavoriteSearchQuery;
import ro.evvono.dvt.ui.search.ISearchQueryElement;
import ro.evvono.dvt.ui.search.LeftRightHandSideOfOperatorEnum;
import ro.evvono.dvt.ui.search.favorites.FavoriteQuery;
import ro.evvono.dvt.ui.search.favorites.RfFavoriteUtils;
import ro.evvono.dvt.ui.views.ISearchContributor;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTUtilsCommon;
import ro.evvono.dvt.utils.benchmark.StopWatch;

/**
 * Internal class for common methods shared between all the field reference
 * search providers.
 */
public class RfGUIReferencesUtils {
	private static final int TIMEOUT = 40000;

	private static final String DVT_DEBUG_SEARCH = "DVT_DEBUG_SEARCH";//$NON-NLS-1$
	private static final String DVT_DEBUG_SEARCH_VALUE = System
			.getenv(DVT_DEBUG_SEARCH);
	public static final boolean DEBUG_SEARCH = DVT_DEBUG_SEARCH_VALUE != null
			&& "true".equalsIgnoreCase(DVT_DEBUG_SEARCH_VALUE);//$NON-NLS-1$

	public static final String LOG_INSTANCES_PREFIX = "[SEARCH FOR INSTANCES ENGINE BENCHMARK] Time for computing instances of ";//$NON-NLS-1$

	public static final String INSIDE_MACRO = "Inside Macro";

	/** Category used to group the inside macro match */
	public static final GroupCategory INSIDE_MACRO_CALL_MATCH = new GroupCategory(
			"ro.evvono.dvt.ui.refactor.INSIDE_MACRO_MATCH", INSIDE_MACRO,
			INSIDE_MACRO);

	private static final String GENERATING_PREVIEW_DIAGRAM = "Generating preview diagram...";

	private static final String PREVIEW_DIAGRAM_JOB = "Preview diagram";

	private static final String EMPTY_FAVORITE_QUERY_MESSAGE = "The favorite search doesn't have any elements!";

	private static final List<String> SAVED_SEARCH_NATURES = Arrays.asList(
			"ro.evvono.vlogdt.VlogNature", "ro.evvono.vhdldt.VhdlNature", "ro.evvono.edt.enature",
			"ro.evvono.slndt.slnnature", "ro.evvono.msdldt.msdlnature", "ro.evvono.pssdt.pssnature");

	public static final Set<Class<? extends IRfScopeElement>> CLOSEST_TYPE_CONTAINER_FOR_REFERENCES = new HashSet<>();

	private static final String MM_FAVORITE_SEARCHES_TAG = "favorite-searches";
	private static final String MM_SEARCH_TAG = "search";
	private static final String MM_NAME_ATTR = "name";
	private static final String MM_LANGUAGE_ATTR = "language";
	private static final String MM_REPORT_UNRESOLVED_ATTR = "report-unresolved";
	private static final String MM_ELEMENT_TAG = "element";
	private static final String MM_ELEMENT_PATH_ATTR = "element-path";

	/**
	 * This method adds the given matches to the given result and clears the
	 * given set of cached matches.
	 */
	public static void flushMatches(Set<BaseFileMatch> cachedMatches,
			AbstractTextSearchResult result) {
		// A null or empty cache is a no-op. Clearing after adding keeps the same matches from
		// being added twice on the next flush.
		if (cachedMatches != null && !cachedMatches.isEmpty()) {
			result.addMatches(cachedMatches.toArray(new Match[cachedMatches
					.size()]));
			cachedMatches.clear();
		}
	}

	public static void logComputeInstancesTime(
			IRfNamedElement namedElement, long startTime) {
		long stopTime = System.currentTimeMillis();
		if (namedElement == null)
			return;
		DVTLogger.INSTANCE.logInfo(LOG_INSTANCES_PREFIX
				+ namedElement.getKindName() + " "
				+ namedElement.getFullNameLabel() + " = "
				+ StopWatch.formatTime(stopTime - startTime));
	}

	/**
	 * Checks whether the occurrence of {@code element} at the given local offset
	 * is part of a longer identifier in the line contents, looking only inside
	 * the given search offsets.
	 */
	public static boolean isContainedInAnotherIdentifierFromLineContent(
			IRfNamedElement element,
			String lineContents, int startSearchOffset, int endSearchOffset,
			int localOffset) {
		// An escaped name occupies one extra character after the name, so the character checked
		// after the match is shifted by one. For example, name "abc" at localOffset 5 checks index
		// 4 before and index 8 after, or index 9 if escaped.
		int offsetDiff = element.isEscaped() ? 1 : 0;
		// The character before the match is checked only if it lies at or after startSearchOffset.
		// The character after is checked only if it lies before endSearchOffset. A match touching
		// both bounds is never treated as part of a longer identifier.
		if (localOffset - 1 >= startSearchOffset
				&& localOffset + element.getName().length() + offsetDiff < endSearchOffset) {
			return Character.isJavaIdentifierPart(lineContents.charAt(localOffset - 1))
					|| Character.isJavaIdentifierPart(lineContents.charAt(localOffset
							+ element.getName().length()+offsetDiff));
		} else {
			// Here the match starts at the search start, so only the trailing neighbour can extend
			// the identifier.
			if (localOffset - 1 < startSearchOffset
					&& localOffset + element.getName().length() + offsetDiff < endSearchOffset) {
				return Character.isJavaIdentifierPart(lineContents.charAt(localOffset
						+ element.getName().length()+offsetDiff));
			} else {
				// Here the match ends at or past the search end, so only the leading neighbour can
				// extend the identifier.
				if (localOffset + element.getName().length() + offsetDiff >= endSearchOffset
						&& localOffset - 1 >= startSearchOffset) {
					return Character.isJavaIdentifierPart(lineContents.charAt(localOffset - 1));
				}
			}
		}
		return false;
	}

	public static void logDebug(String debugMessage) {
		if (!RfGUIReferencesUtils.DEBUG_SEARCH)
			return;
		DVTLogger.INSTANCE.logInfo(debugMessage);
	}

	/**
	 * This method is used to store the changes for a macro call. The change
	 * for this match will have associated the
	 * <code>INSIDE_MACRO_CALL_MATCH</code> category.
	 */
	public static void handleHitInsideMacroCall(DVTTextFileChange textFileChange,
			InsertEdit insertEdit, String matchString) {
		textFileChange.addEdit(insertEdit);

		GroupCategorySet gcs = new GroupCategorySet(INSIDE_MACRO_CALL_MATCH);
		TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(
				textFileChange, new CategorizedTextEditGroup(matchString,
						insertEdit, gcs));
		textFileChange.addTextEditChangeGroup(textEditChangeGroup);
	}

	/**
	 * This method returns the IDocument for the given file; it also connects to
	 * the file buffer.
	 */
	public static IDocument getDocument(IFile file) throws CoreException {
		ITextFileBufferManager iTextFileBufferManager = FileBuffers
				.getTextFileBufferManager();
		ITextFileBuffer iTextFileBuffer = null;
		// Connecting registers a buffer connection that stays open after this returns. Each call
		// should be balanced by a disconnect on the same path, or the buffer is kept alive.
		iTextFileBufferManager.connect(file.getFullPath(), LocationKind.IFILE,
				new NullProgressMonitor());
		iTextFileBuffer = iTextFileBufferManager.getTextFileBuffer(
				file.getFullPath(), LocationKind.IFILE);
		IDocument doc = iTextFileBuffer.getDocument();
		return doc;
	}


	/**
	 * Closes the 'Rename across Design Hierarchy' wizard and launches a new
	 * diagram with the refactoring preview, if possible.
	 *
	 * @param page
	 *            - the preferences page of the rename wizard
	 */
	public static void closeRenameAcrossWizardAndShowPreviewDiagram(
			DVTRenameAcrossDesignHierarchyPreferencesPage page) {
		DVTRenameRefactorInfo refactorInfo = page.getRefactorInfo();
		// The wizard is closed before checking for hierarchy info, so it closes even when no
		// preview follows.
		closeRenameWizard(page);
		RenameAcrossHierarchyInfo renameADHInfo = refactorInfo
				.getRenameADHInfo();
		if (renameADHInfo == null)
			return;

		// Conflict and diagram data from an earlier preview are dropped before being recomputed in
		// the job.
		renameADHInfo.clearConflictingAndDiagramInfo();
		final IProject project = refactorInfo.getProject();

		Job job = new RenameAcrossHierarchyPreviewJob(PREVIEW_DIAGRAM_JOB, refactorInfo, renameADHInfo, project);
		// A user job shows progress to the user rather than running silently.
		job.setUser(true);
		job.schedule();

	}

	/**
	 * Opens (or activates, if already open) the diagram with the refactoring
	 * connect preview of the given view.
	 *
	 * @param view
	 *            - the refactoring connect view
	 */
	public static void closeConnectWizardAndShowPreviewDiagram(
			RefactoringConnectView view) {
		// The common ancestor is computed on the calling thread, before the UI runnable is queued.
		String[] rootNode = DVTRefactorDesignElementUtils
				.computeCommonAncestor(view.getSrcPath(), view.getDstPath());
		Display
				.getDefault()
				.asyncExec(
						() -> {
							DDiagramEditor diagramEditor = view.getEditor();
							// If the view already has a diagram editor, it is only activated, so a
							// second preview is never opened.
							if (diagramEditor != null) {
								IWorkbenchPage activePage = PlatformUI
										.getWorkbench().getActiveWorkbenchWindow()
										.getActivePage();
								activePage.activate(diagramEditor);
								return;
							}
							final IEditorPart editor = DDesignEditorFactory
									.getInstance()
									.newRefactoringConnectDiagram(
											view.getProject(),
											view.getResult(),
											view.getInfo(),
											view.getSrcPath(),
											view.getDstPath(),
											view.getSrcPort(),
											view.getDstPort(), rootNode, true)
									.openNewEditor();
							// The view only keeps the editor when the editor, its input and its
							// diagram all have the expected refactoring connect types. Otherwise
							// the editor stays open but the view does not keep it.
							if (!(editor instanceof DDiagramEditor))
								return;
							((DDiagramEditor) editor).setPinned(false);
							IEditorInput ddEditorInput = ((DDiagramEditor) editor)
									.getEditorInput();
							if (!(ddEditorInput instanceof DDiagramEditorInput))
								return;
							DDiagram dDiagram = ((DDiagramEditorInput) ddEditorInput)
									.getDiagram();
							if (!(dDiagram instanceof DRefactoringConnectDiagram))
								return;
							view
									.setEditor(((DDiagramEditor) editor));
							new RefactoringConnectDiagramDVTNotification(
									(DDiagramEditor) editor, SWT.HORIZONTAL,
									"Refactoring connect preview", view)
									.create();
						});

	}

	/**
	 * Each link from page to shell may be null. A missing link leaves the wizard open without
	 * error.
	 */
	public static void closeRenameWizard(DVTRenamePreferencesPage page) {
		IWizard wizard = page.getWizard();
		if (wizard == null)
			return;
		IWizardContainer container = wizard.getContainer();
		if (container == null)
			return;
		Shell shell = container.getShell();
		if (shell == null)
			return;
		shell.close();
	}

	/**
	 * This method will compute if the given element has conflicting warnings,
	 * and adds them to the given refactor status.
	 */
	public static void computeConflictingWarnings(
			RenameAcrossHierarchyInfo renameADHInfo,
			RefactoringStatus result, IProject project) {
		// A null info, a null or empty map, or an empty conflict list adds no warning.
		if (renameADHInfo == null)
			return;
		Map<IRfNamedElement, List<IRfFieldElement>> conflictingMessages = renameADHInfo
				.getConflictingMessages();
		if (conflictingMessages == null || conflictingMessages.isEmpty())
			return;
		for (Map.Entry<IRfNamedElement, List<IRfFieldElement>> entry : conflictingMessages
				.entrySet()) {
			IRfNamedElement namedElement = entry.getKey();
			List<IRfFieldElement> conflictingElements = entry.getValue();
			if (conflictingElements == null || conflictingElements.isEmpty())
				continue;
			// Only the first conflicting element is located in the file. The message itself is
			// built from the whole list.
			IRfFieldElement conflictingElement = conflictingElements.get(0);

			String warningMessage = RfSearchUtils
					.getDuplicateElementsMessage(namedElement, project,
							conflictingElements);
			DVTFileStatusContext status = RfSearchUtils
					.getFileStatusContext(project, conflictingElement
							.getLanguageKind());
			int startOffset = conflictingElement.getDeclaration().getStartOffset();
			IResource fileAdapter = conflictingElement.getFileAdapter();
			// Elements not backed by a workspace file get no warning at all, because the status
			// needs a file region.
			if (!(fileAdapter instanceof IFile))
				continue;
			IFile file = (IFile)fileAdapter;
			// The highlighted region starts at the declaration and spans the element name length.
			status.addFileRegions(file, new Region(startOffset,
					conflictingElement.getName().length()));
			result.addWarning(warningMessage, status);
		}
	}

	public static boolean run(FavoriteQuery query, IProject project,
			Shell shell) {
		// With no project given, the user picks one, but only if any projects exist. Cancelling
		// the selection leaves project null, and false is returned.
		if (project == null) {
			IProject[] projects = DVTUtilsCommon.getProjects();
			if (projects == null || projects.length == 0) {
				return false;
			}
			project = ProjectSelectionDialog.selectProject();
		}
		// synchFiles returns false if the user declines refreshing out-of-sync files, and then no
		// search runs.
		if (project != null && synchFiles(project)) {
			List<String> searchedElements = query.getSearchedElements();
			if (searchedElements == null || searchedElements.isEmpty()) {
				errorDialog(EMPTY_FAVORITE_QUERY_MESSAGE, shell);
				return false;
			}
			List<IRfNamedElement> candidates = new ArrayList<IRfNamedElement>();
			List<String> unresolvedElements = new ArrayList<String>();
			for (String searchedElement : searchedElements) {
				IRfNamedElement namedElementFromString = RfSearchUtils
						.getNamedElementFromString(project, searchedElement,
								query.getLanguageKind());
				// These two names are kept as placeholder elements even when they do not resolve,
				// so they are searched rather than reported as unresolved.
				if (namedElementFromString == null)
					if ("force_assignments".equals(
							searchedElement)) {
						namedElementFromString = new DummyElement(
								searchedElement);
					} else {
						if ("report_clauses"
								.equals(searchedElement)) {
							namedElementFromString = new DummyElement(
									searchedElement);
						} else
						unresolvedElements.add(searchedElement);
					}
				if (namedElementFromString != null)
					candidates.add(namedElementFromString);
			}

			// The scope covers the whole project, limited to file extensions of the Verilog source
			// content type.
			FileTextSearchScope scope = FileTextSearchScope
							.newSearchScope(
									new IResource[] { project },
									DVTFileUtils
											.getInstance()
											.getExtensionsForContentType(
													"ro.evvono.vlogdt.VlogSource",
													true), false);
			computeSearch(query, project, candidates, scope,
					unresolvedElements);
			return true;
		}
		return false;
	}

	public static RefactoringStatusContext computeContext(
			NameConflictStatus<IRfNamedElement> nameConflictStatus) {
		// Only the first candidate is used for the context. A null candidate, a null name, no file
		// or no declaration gives no context.
		if (!nameConflictStatus.hasConflicts()) {
			return null;
		}
		IRfNamedElement candidate = nameConflictStatus.getCandidates().get(0);

		if (candidate == null || candidate.getName() == null) {
			return null;
		}
		IResource resource = candidate.getFileAdapter();
		if (!(resource instanceof IFile))
			return null;
		IRfDefElement declaration = candidate.getDeclaration();
		if (declaration == null)
			return null;
		DVTFileStatusContext status = RfSearchUtils.getFileStatusContext(
				resource.getProject(), declaration.getLanguageKind());
		status.addFileRegions((IFile) resource,
				new Region(declaration.getStartOffset(), candidate.getName()
						.length()));
		return status;
	}

	public static void saveQueries(Map<String, List<FavoriteQuery>> queries,
			String prefConstName) {
		String result = RfFavoriteUtils.getSerializedPredefinedSearchQueries(queries);
		DVTPlugin.getDefault().getPreferenceStore()
				.setValue(prefConstName, result);
	}

	/**
	 * Displays the given message in a error dialog having OK as the only
	 * button. Displays the message asynchronously.
	 */
	public static void errorDialog(final String message, final Shell shell) {

		// In test mode no dialog is shown. Otherwise the dialog is queued with asyncExec, so this
		// can be called from any thread and returns before the dialog closes.
		if (TestHelper.isTestMode())
			return;

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				MessageDialog dialog = new MessageDialog(shell, "Error", null,
						message, MessageDialog.ERROR, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	/**
	 * Computes the favorite search for the given candidates inside the given
	 * file text search scope. If some elements could not be resolved, the user
	 * is told about them and, if the favorite query asks for it, may cancel
	 * the search.
	 */
	private static void computeSearch(FavoriteQuery favQuery,
			IProject project, List<IRfNamedElement> candidates,
			FileTextSearchScope scope, List<String> unresolvedElements) {
		// With no resolvable candidate nothing is searched. The error lists at most 10 unresolved
		// names.
		if (candidates.isEmpty()) {
			notResolvedErrorDialog(
					"None of the elements specified by this favorite search are declared in project '"
							+ project.getName()
							+ "':\n\n"
							+ unresolvedElements
									.stream()
									.limit(10)
									.map(s -> "    " + s)
									.collect(Collectors.joining("\n")),
					Utils.getActiveShell());
			return;
		}

		FavoriteSearchQuery result = new FavoriteSearchQuery(scope,
				favQuery.getQueryLabel(), project);
		for (IRfNamedElement candidate : candidates) {
			BaseFileSearchQuery query = RfGUISearchUtils.getQuery(project,
					candidate, RfSearchUtils.transformInverseProjectNature(favQuery
							.getLanguageKind()));
			// Candidates for which no query can be built are skipped silently.
			if (query == null)
				continue;
			result.addQuery(query);
		}
		boolean shouldRunQuery = true;
		// The confirmation is asked only when the favorite query requests reporting, and at most
		// 10 names are listed.
		if (!unresolvedElements.isEmpty() && favQuery.isReportUnresolved()) {
			// ask the user for running the query
			String message = "Some elements of the favorite search are undeclared in project '"
					+ project.getName()
					+ "':\n\n"
					+ unresolvedElements
							.stream()
							.limit(10)
							.map(s -> "    " + s)
							.collect(Collectors.joining("\n")) + "\n\n"
					+ "Do you want to proceed?";

			shouldRunQuery = notResolvedConfirmationDialog(message,
					Utils.getActiveShell());
		}
		if (!shouldRunQuery) {
			return;
		}
		// In test mode the query is run through the test helper and is then also scheduled in the
		// background below.
		if (TestHelper.isTestMode()) {


			TestHelper.testRunQuery(result);

		}
		NewSearchUI.runQueryInBackground(result);

	}

	/**
	 * Shows a dialog with two options (Yes and No), built from the given title,
	 * message pattern and element type.
	 *
	 * @return True if the refactoring operation should continue, false otherwise.
	 */
	public static boolean continueRenameAcrossHierarchyOperation(final String signalNotConnectedString,
			final String dialogWarningMessage, final String elementType) {

		// Button index 0 is "Yes". Any other return code, including closing the dialog, means
		// false.
		MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow().getShell(), signalNotConnectedString, null,
				MessageFormat.format(dialogWarningMessage, elementType),
				MessageDialog.CONFIRM, new String[] { "Yes", "No" }, 0);
		int open = dialog.open();
		if (open == 0)
			return true;
		else
			return false;
	}

	/**
	 * Pops up a dialog with OK button informing user that the specific
	 * operation is not supported.
	 */
	public static void popUpUnsupportedOperation(final String dialogErrorMessage) {

		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {

			public void run() {
				MessageDialog dialog = new MessageDialog(PlatformUI
						.getWorkbench().getActiveWorkbenchWindow().getShell(),
						"Operation Not Supported", null, dialogErrorMessage,
						MessageDialog.ERROR, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	/**
	 * Used when a named element may not be declared in the given project. The
	 * dialog has Yes and No options, and returns false when the No
	 * option is chosen. The dialog is shown synchronously.
	 */
	private static boolean notResolvedConfirmationDialog(final String message,
			final Shell shell) {
		// Test mode always proceeds as if "Yes" was chosen.
		if (TestHelper.isTestMode())
			return true;

		int opened = -1;
		MessageDialog dialog = new MessageDialog(shell,
				"Search elements not resolved", null, message,
				MessageDialog.CONFIRM, new String[] { "Yes", "No" }, 0);
		opened = dialog.open();
		// MessageDialog.OK is 0, the index of the "Yes" button.
		if (opened == MessageDialog.OK)
			return true;
		else
			return false;

	}

	/**
	 * Returns the subset of IFiles inside the given projects that need
	 * synchronization.
	 */
	@SuppressWarnings("restriction")
	public static List<IFile> getUnsynchedFiles(final IProject project) {
		// Off the UI thread the check runs directly. On the UI thread it runs forked inside a
		// cancellable progress dialog, so the UI stays responsive.
		if (!DVTUiUtils.isUiThread())
			return getUnsynchedFiles(project, null);
		final List<IFile> result = new ArrayList<>();
		Shell activeShell = DVTUiUtils.getActiveWorkbenchShell();
		// Without an active shell no progress dialog can be shown, and an empty list is returned.
		if (activeShell == null)
			return result;
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
				activeShell);
		try {
			progressDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					result.addAll(getUnsynchedFiles(project, monitor));
				}
			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Returns the subset of IFiles inside the given projects that need
	 * synchronization.
	 */
	private static List<IFile> getUnsynchedFiles(final IProject project, IProgressMonitor monitor) {
		// A null monitor is replaced so that the cancel checks below need no null test.
		if (monitor == null)
			monitor = new NullProgressMonitor();

		final List<IFile> result = new ArrayList<IFile>();
		monitor.beginTask("Checking for source files changed outside DVT...", -1);
		List<IResource> compiledFiles = getCompiledFiles(project);
		if (compiledFiles == null || compiledFiles.isEmpty())
			return result;
		for (IResource file : compiledFiles) {
			// On cancel, the files found so far are returned. Callers cannot tell this partial
			// result from a full one.
			if (monitor.isCanceled())
				return result;
			if (file == null)
				continue;
			if (!file.isSynchronized(IResource.DEPTH_ZERO)) {
				// Compiled resources are cast to IFile. Only resources that are not in sync with
				// the file system at depth zero are added.
				result.add((IFile) file);
			}
		}
		return result;
	}

	/**
	 * This method should return the files involved in a code analysis, but they
	 * will be obtained from all known structures.
	 */
	public static List<IResource> getCompiledFiles(IProject project) {
		List<IResource> result = new ArrayList<IResource>();

		// With no mixed-language project, an empty list is returned.
		RfMixedLangProject mixedLangProject = RfMixedLangManager.getInstance()
				.getRfMixedLangProject(project, false);
		if (mixedLangProject == null)
			return result;
		List<ISearchContributor> contributors = RfSearchUtils
				.getEnabledContributors(project);
		for (ISearchContributor contributor : contributors) {
			IRfSingleLangProject singleLangProject = mixedLangProject
					.getSingleLangProject(contributor.getNature());
			if (singleLangProject == null)
				continue;
			Set<IResource> compiledFilesSet = singleLangProject
					.getCompiledFileResourcesSet();
			if (compiledFilesSet == null || compiledFilesSet.isEmpty())
				continue;

			// Each contributor's set is copied before being added. The list is not deduplicated
			// across contributors, so a resource may appear more than once.
			result.addAll(new HashSet<IResource>(compiledFilesSet));
		}
		return result;
	}

	/**
	 * Displays the given message in a error dialog having OK as the only
	 * button.
	 */
	private static void notResolvedErrorDialog(final String message,
			final Shell shell) {
		if (TestHelper.isTestMode())
			return;
		new MessageDialog(shell, "Search elements not resolved",//$NON-NLS-1$
				null, message, MessageDialog.ERROR, new String[] { "OK" }, 0)//$NON-NLS-2$
				.open();
	}

	public static List<FavoriteQuery> getQueries(IProject finalProject) {
		List<FavoriteQuery> queries;
		try {
			// Only natures the project has are included. A null project includes the queries of
			// every listed nature.
			Map<String, List<FavoriteQuery>> fSearchQueries = getSearchQueries("favorite.searches");
			queries = new ArrayList<FavoriteQuery>();
			for (String nature : SAVED_SEARCH_NATURES) {
				if (finalProject == null || finalProject.getNature(nature) != null) {
					List<FavoriteQuery> natureQueries = fSearchQueries.get(RfSearchUtils.transformProjectNature(nature));
					if (natureQueries == null) continue;
					queries.addAll(natureQueries);
				}
			}
			// Sorted by the natural order of FavoriteQuery. Null is returned if reading a project
			// nature throws.
			Collections.sort(queries);
			return queries;
		} catch (CoreException e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
		return null;
	}

	public static Map<String, List<FavoriteQuery>> getQueriesDependingOfProject(IProject finalProject, Map<String, List<FavoriteQuery>> searchQueries) {
		Map<String, List<FavoriteQuery>> queries;
		try {
			queries = new HashMap<String, List<FavoriteQuery>>();
			// A nature with no stored queries still gets an entry, whose value is then null.
			if (finalProject.getNature("ro.evvono.vlogdt.VlogNature") != null) {
				queries.put(RfSearchUtils.transformProjectNature("ro.evvono.vlogdt.VlogNature"), searchQueries.get(RfSearchUtils.transformProjectNature("ro.evvono.vlogdt.VlogNature")));
			}
			if (finalProject.getNature("ro.evvono.vhdldt.VhdlNature") != null) {
				queries.put(RfSearchUtils.transformProjectNature("ro.evvono.vhdldt.VhdlNature"), searchQueries.get(RfSearchUtils.transformProjectNature("ro.evvono.vhdldt.VhdlNature")));
			}
			if (finalProject.getNature("ro.evvono.edt.enature") != null) {
				queries.put(RfSearchUtils.transformProjectNature("ro.evvono.edt.enature"), searchQueries.get(RfSearchUtils.transformProjectNature("ro.evvono.edt.enature")));
			}
			if (finalProject.getNature("ro.evvono.slndt.slnnature") != null) {
				queries.put(RfSearchUtils.transformProjectNature("ro.evvono.slndt.slnnature"), searchQueries.get(RfSearchUtils.transformProjectNature("ro.evvono.slndt.slnnature")));
			}
			if (finalProject.getNature("ro.evvono.msdldt.msdlnature") != null) {
				queries.put(RfSearchUtils.transformProjectNature("ro.evvono.msdldt.msdlnature"), searchQueries.get(RfSearchUtils.transformProjectNature("ro.evvono.msdldt.msdlnature")));
			}
			if (finalProject.getNature("ro.evvono.pssdt.pssnature") != null) {
				queries.put(RfSearchUtils.transformProjectNature("ro.evvono.pssdt.pssnature"), searchQueries.get(RfSearchUtils.transformProjectNature("ro.evvono.pssdt.pssnature")));
			}
			return queries;
		} catch (CoreException e1) {
			DVTLogger.INSTANCE.logError(e1);
		}
		return null;
	}

	public static IProject getCurrentProject() {
		IWorkbenchWindow activeWorkbenchWindow = Utils
				.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return null;
		IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
		if (activePage == null)
			return null;
		IEditorPart activeEditor = activePage.getActiveEditor();
		IProject project = null;
		if (activeEditor instanceof DVTEditor) {
			project = ((DVTEditor) activeEditor).getProject();
		} else {
			project = DVTPlugin.getSelectionManager()
					.getLastSelectedProject();
			// Here project is still returned as found. null is returned only when the workspace
			// has no projects.
			if (project == null || !project.isAccessible()
					|| !ro.evvono.dvt.utils.Utils.hasDvtNature(project) || TestHelper.isTestMode()) {
				IProject[] projects = DVTUtilsCommon.getProjects();
				if (projects.length == 0)
					return null;
			}
		}
		return project;
	}

	/**
	 * This method will determine the design instances for the given named element, and will return the segments found,
	 * if any.
	 * @param editor
	 * 				- the open DVT editor.
	 * @param scope
	 * 				- the element scope, to determine the element path.
	 * @param namedElement
	 * 				- the element used to determine the element path.
	 * @return
	 * 				- a list of instances found; can be in number of zero (if no instances found), one, or more.
	 */
	public static List<IRfNamedElement> getDesignInstances(
			DVTEditor editor, IRfScopeElement scope,
			IRfNamedElement namedElement) {
		ElementPath elementPath =
				DesignPathManager.getInstance().getPathFor(editor, editor.getCursor(), namedElement, scope, false, false, true);
		if (elementPath == null)
			return Collections.emptyList();
		IProject project = editor.getProject();
		if (project == null)
			return Collections.emptyList();
		return DesignPathManager.getInstance()
				.getDesignSegmentsFromElementPath(project, elementPath);
	}

	/**
	 * This method will return the open diagram editor, if it corresponds to a
	 * 'Rename across Design Hierarchy' operation, otherwise will return null.
	 */
	public static DDiagramEditor getActiveRADHEditor() {
		List<IEditorReference> editorReferences = Utils
				.getCurrentlyOpenEditorReferences();
		for (IEditorReference editorReference : editorReferences) {
			IEditorPart editor = editorReference.getEditor(false);
			if (!(editor instanceof DDiagramEditor))
				continue;
			DDiagramEditorInput editorInput = ((DDiagramEditor) editor)
					.getInput();
			if (editorInput == null)
				continue;
			DDiagram dDiagram = editorInput.getDiagram();
			if (dDiagram instanceof DRefactoringDiagram)
				return (DDiagramEditor) editor;
		}
		return null;
	}

	/**
	 * This method will check if there is already an active diagram computing
	 * the refactor preview. Asks the user to continue or not with the operation.
	 * If the user wants to abort the existing operation, the existing diagram
	 * editor is closed.
	 *
	 * @return true if can proceed, false otherwise.
	 */
	public	static boolean checkAndCancelActiveRADHSession() {
		// get current active rad editor, if any
		DDiagramEditor editor = getActiveRADHEditor();
		// No preview diagram is open, so the caller may proceed.
		if (editor == null)
			return true;

		final IWorkbenchWindow activeWorkbenchWindow = PlatformUI.getWorkbench()
				.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return true;

		// The answer is stored in an array so the runnable can write it. syncExec guarantees it is
		// set before it is read.
		final int[] result = new int[1];
		PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(activeWorkbenchWindow
						.getShell(), "Operation Not Allowed", null,
						"A 'Rename across Design Hierarchy' diagram preview is already in progress.",
						MessageDialog.CONFIRM, new String[] { "Cancel and reveal diagram", "Abort and start a new one" },0);
				result[0] = dialog.open();
			}
		});

		// Button 0 keeps the running preview and brings it to front. Any other return code closes
		// it and lets the caller start a new one.
		if (result[0] == 0) {
			// user wants to cancel existing and reveal diagram

			IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
			if (activePage != null)
				activePage.bringToTop(editor);
			return false;
		} else {
			// abort existing session
			editor.close();
			return true;
		}
	}

	/**
	 * This method should be called from a RADH Refactor Diagram Editor in order to
	 * get the user settings. Will return null if not valid.
	 *
	 * @param editor
	 * 			- the editor from which user settings should be obtained.
	 * @return
	 * 			- the referenced user settings, or null if invalid editor.
	 */
	public static RenameAcrossHierarchyUserSettings getActiveRADHUserSettingsFromEditor(
			DDiagramEditor editor) {
		// Returns null unless the editor input holds a refactoring diagram.
		if (editor == null)
			return null;
		DDiagramEditorInput editorInput = editor.getInput();
		if (editorInput == null)
			return null;
		DDiagram dDiagram = editorInput.getDiagram();
		if (!(dDiagram instanceof DRefactoringDiagram))
			return null;
		return ((DRefactoringDiagram)dDiagram).getUserSettings();
	}

	/**
	 * This method will switch back to Rename across Hierarchy wizard after
	 * selected input (rename) in refactoring diagram.
	 * Will perform a validity check.
	 *
	 * @param userSettings
	 * 				the known user settings for the DRefactoringDiagram.
	 */
	public static void switchBackToRenameAcrossHierarchyWizard(
			RenameAcrossHierarchyUserSettings userSettings) {
		if (userSettings == null) {
			DVTLogger.INSTANCE.logError(
					"Rename across Design Hierarchy: Null user settings when switching back to wizard!");
			return;
		}

		final DVTRenameRefactorInfo refactorInfo = userSettings.getRenameInfo();
		if (refactorInfo == null) {
			DVTLogger.INSTANCE.logError(
					"Rename across Design Hierarchy: Null refactor info when switching back to wizard!");
			return;
		}

		// validate the rename again against the current sources
		refactorInfo.resetMatches();
		// If validation fails, the user is told asynchronously and the wizard is not reopened.
		if (!refactorInfo.validate()) {
			PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
				public void run() {
					MessageDialog dialog = new MessageDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
							"Source code changed", null,
							"Unable to resume 'Rename across Design Hierarchy' "
							+ "(elements affected by the refactoring operation have changed).",
							MessageDialog.ERROR, new String[] { "OK" }, 0);
					dialog.open();
				}
			});

			return;
		}

		DVTRenameDelegate delegate = RfSearchUtils.getRenameAcrossHierarchyDelegate(refactorInfo);
		DVTRenameProcessor processor = new DVTRenameProcessor(delegate);
		DVTRenameRefactoring refactoring = new DVTRenameRefactoring(processor);

		RenameAcrossHierarchyInfo renameADHInfo = refactorInfo.getRenameADHInfo();
		if (renameADHInfo == null)
			return;
		int renameDepth = renameADHInfo.getRenameDepth();
		// A rename depth of 0 is shown as an empty field rather than "0".
		DVTRenamePreferencesPage preferencesPage = new DVTRenameAcrossDesignHierarchyPreferencesPage(
				"Rename Refactoring Across Design Hierarchy Preferences Page",
				refactorInfo, (renameDepth == 0) ? "" : Integer.toString(renameDepth));
		DVTRenameWizard wizard = new DVTRenameWizard(refactoring, preferencesPage);
		wizard.setWindowTitle("Rename Port Across the Design Hierarchy");
		final RefactoringWizardOpenOperation op = new RefactoringWizardOpenOperation(wizard);
		// The operation blocks until the wizard closes. Interruption ends it without further
		// action.
		try {
			op.run(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "");
		} catch (InterruptedException e) {
		}
	}

	/**
	 * This method is only used for testing.
	 */
	public static List<IRfNamedElement> testGetDesignInstances(
			DVTEditor editor,
			DVTRenameRefactorInfo info) {
		// Returns null for any missing input, project or elaboration manager, which is distinct
		// from an empty list of instances.
		if (editor == null || info == null)
			return null;
		IProject project = info.getProject();
		if (project == null)
			return null;
		ELManager manager = RfMixedLangManager.getInstance().getELManager(project);
		if (manager == null)
			return null;
		return getDesignInstances(editor, info.getScope(),
				info.getElement());
	}

	/**
	 * This method will check if the given FileMatch has an associated named
	 * element that is ambiguous. If so, given match will be marked as not renamed.
	 */
	public static void checkAmbiguousMatch(
			Collection<Set<IRfNamedElement>> ambiguousElements,
			BaseFileMatch baseFileMatch) {
		IRfNamedElement namedElement = baseFileMatch.getLineElement()
				.getNamedElement();
		if (namedElement == null)
			return;
		for (Set<IRfNamedElement> ambiguousElement : ambiguousElements) {
			if (ambiguousElement == null || ambiguousElement.isEmpty())
				continue;
			// A match is marked as not renamed if its element is in any of the ambiguity sets. A
			// null element leaves the match unchanged.
			if (ambiguousElement.contains(namedElement)) {
				baseFileMatch.setIsRenamed(false);
			}
		}
	}

	/**
	 * This method will compute if the given element has ambiguity warnings,
	 * and adds them to the given refactor status.
	 */
	public static void computeAmbiguityWarnings(
			RenameAcrossHierarchyInfo renameAcrossHierarchyWrapper,
			RefactoringStatus result, IProject project) {
		if (renameAcrossHierarchyWrapper == null)
			return;
		Map<IRfScopeElement, Set<IRfNamedElement>> ambiguityCases = renameAcrossHierarchyWrapper.getAmbiguityCases();
		for (Map.Entry<IRfScopeElement, Set<IRfNamedElement>> entry : ambiguityCases
				.entrySet()) {
			IRfScopeElement scopeElement = entry.getKey();
			// Only scopes that are also named elements can be located in a file and reported.
			if (!(scopeElement instanceof IRfNamedElement))
				continue;
			Set<IRfNamedElement> ambiguityElementsPerScope = entry.getValue();
			if (ambiguityElementsPerScope == null
					|| ambiguityElementsPerScope.isEmpty())
				continue;

			IRfNamedElement scopeNamedElement = (IRfNamedElement) scopeElement;
			String warningMessage = RfSearchUtils
					.getRenameAcrossHierarchyAmbiguityMessage(project,
							scopeNamedElement, ambiguityElementsPerScope);
			DVTFileStatusContext status = RfSearchUtils
					.getFileStatusContext(project, scopeNamedElement
							.getLanguageKind());
			// The region starts at the scope declaration and spans the scope name length.
			int startOffset = scopeNamedElement.getDeclaration().getStartOffset();
			IResource fileAdapter = scopeNamedElement.getFileAdapter();
			if (!(fileAdapter instanceof IFile))
				continue;
			IFile file = (IFile)fileAdapter;
			status.addFileRegions(file, new Region(startOffset,
					scopeElement.getName().length()));
			result.addWarning(warningMessage, status);
		}
	}

	/**
	 * This method will check whether or not a given fileMatch might trigger side
	 * effects after renaming involving the 'rename in parent instances' option.
	 * Only left matches are taken into account; additionally, only instances
	 * should be considered (other match types can not have design instances).
	 *
	 * @param renameWrapper
	 * 				- the refactor compute parameter wrapper.
	 * @param fileMatch
	 * 				- the match to be checked for side-effects.
	 * @return
	 * 				- true if side effects might be encountered, false otherwise.
	 */
	public static boolean isSideEffectMatch(RenameAcrossHierarchyInfo renameWrapper,
			BaseFileMatch fileMatch) {
		if (renameWrapper == null)
			return false;
		// Side effects are possible only when renaming in parent instances is enabled and the
		// match lies inside an instance.
		if (!renameWrapper.renameInParentInstaces())
			return false;
		IRfDefElement scopeDef = fileMatch.getScopeDef();
		if (scopeDef == null)
			return false;
		IRfNamedElement scopeElement = scopeDef.getNamedElement();
		if (!(scopeElement instanceof IRfInstanceElement))
			return false;
		List<IRfNamedElement> designInstances = renameWrapper.getDesignInstances();
		// Only left-hand matches inside an instance outside the known design instances count. An
		// empty instance list never reports a side effect.
		if (fileMatch.getLeftRightHandSideOfConnection() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH
				&& !designInstances.isEmpty() && !designInstances.contains(scopeElement))
			return true;
		return false;
	}

	public static String getSerializedPredefinedSearchQueries(
			Map<String, List<FavoriteQuery>> queries) {
		// A null map serializes to the empty string, which getFavoriteQueries reads back as no
		// queries.
		if (queries == null)
			return "";
		// Layout: a root tag holds one "search" child per query, with language, name and
		// report-unresolved attributes. Each search holds one "element" child per searched element
		// path.
		XMLMemento memento = XMLMemento.createWriteRoot(MM_FAVORITE_SEARCHES_TAG);
		for (List<FavoriteQuery> queriesPerLanguage : queries.values()) {
			if (queriesPerLanguage == null || queries.isEmpty())
				continue;
			for (FavoriteQuery predefinedQuery : queriesPerLanguage) {
				IMemento searchMemento = memento.createChild(MM_SEARCH_TAG);
				searchMemento.putString(MM_LANGUAGE_ATTR, predefinedQuery.getLanguageKind());
				searchMemento.putString(MM_NAME_ATTR, predefinedQuery.getQueryLabel());
				searchMemento.putBoolean(MM_REPORT_UNRESOLVED_ATTR, predefinedQuery.isReportUnresolved());
				List<String> searchedElements = predefinedQuery.getSearchedElements();
				// A query without elements is still written, as a search tag with no element
				// children.
				if (searchedElements == null || searchedElements.isEmpty())
					continue;
				for (String searchedElement : searchedElements) {
					IMemento elementMemento = searchMemento.createChild(MM_ELEMENT_TAG);
					elementMemento.putString(MM_ELEMENT_PATH_ATTR, searchedElement);
				}
			}
		}
		StringWriter writer = new StringWriter();
		try {
			// A write failure is ignored, and whatever was written so far is returned.
			memento.save(writer);
		} catch (IOException e) {
		}
		return writer.toString();
	}

	public static Map<String, List<FavoriteQuery>> getSearchQueries(String prefConstName) {
		String serializedPredefinedSearchesSets = DVTPlugin.getDefault().getPreferenceStore().getString(prefConstName);
		// An unset preference yields an immutable empty map.
		if (serializedPredefinedSearchesSets == null
				|| serializedPredefinedSearchesSets.isEmpty())
			return Collections.emptyMap();
		return getFavoriteQueries(serializedPredefinedSearchesSets);
	}

	public static Map<String, List<FavoriteQuery>> getFavoriteQueries(String serializedPredefinedSearchesSets) {
		// LinkedHashMap keeps languages in the order they first appear in the stored text.
		Map<String, List<FavoriteQuery>> result = new LinkedHashMap<String, List<FavoriteQuery>>();
		if (serializedPredefinedSearchesSets == null || serializedPredefinedSearchesSets.isEmpty())
			return result;
		StringReader reader = new StringReader(serializedPredefinedSearchesSets);
		try {
			XMLMemento memento = XMLMemento.createReadRoot(reader);
			if (memento == null)
				return result;
			IMemento[] searchMementos = memento.getChildren(MM_SEARCH_TAG);
			if (searchMementos == null || searchMementos.length == 0)
				return result;
			for (IMemento searchMemento : searchMementos) {
				String language = searchMemento.getString(MM_LANGUAGE_ATTR);
				// A search missing its language, name or report-unresolved attribute is skipped
				// entirely.
				if (language == null)
					continue;
				String label = searchMemento.getString(MM_NAME_ATTR);
				if (label == null)
					continue;
				Boolean reportUnresolved = searchMemento.getBoolean(MM_REPORT_UNRESOLVED_ATTR);
				if (reportUnresolved == null)
					continue;
				List<FavoriteQuery> queriesPerLanguage = result.get(language);
				// The first query for a language creates its list, and later ones append to it.
				if (queriesPerLanguage == null) {
					queriesPerLanguage = new ArrayList<>();
					result.put(language, queriesPerLanguage);
				}
				FavoriteQuery query = new FavoriteQuery(language, label, reportUnresolved);
				queriesPerLanguage.add(query);
				IMemento[] elementMementos = searchMemento.getChildren(MM_ELEMENT_TAG);
				// A query with no element children keeps whatever element list FavoriteQuery
				// starts with.
				if (elementMementos == null || elementMementos.length == 0)
					continue;
				List<String> searchedElements = new ArrayList<>();
				for (IMemento elementMemento : elementMementos) {
					String elementPath = elementMemento.getString(MM_ELEMENT_PATH_ATTR);
					// An element tag without the path attribute adds a null entry.
					searchedElements.add(elementPath);
				}
				query.setSearchedElements(searchedElements);
			}
			return result;
		} catch (WorkbenchException e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return result;
	}

	/**
	 * Checks for files that were changed outside DVT
	 * (e.g. saved in a third party application).
	 * If the answer is yes,
	 * the files will be refreshed and then: logic is executed
	 */
	public static boolean synchFiles(IProject project) {
		// With no starting element, only the refresh prompt applies. True means nothing needed
		// refreshing or the user accepted.
		return synchFilesAndValidateElement(project, null, null);
	}

	/**
	 * Refreshes the files of the given project that changed outside DVT, if any.
	 */
	public static void refreshProjectFiles(IProject project) {
		List<IFile> compiledFiles = getUnsynchedFiles(project);
		if (compiledFiles == null || compiledFiles.isEmpty())
			return;
		refreshProjectFiles(project, compiledFiles);
	}

	/**
	 * Checks for files that were changed outside DVT
	 * (e.g. saved in a third party application).
	 * If the answer is yes, the files will be refreshed; returns false if the
	 * user cancels or if the starting element no longer exists afterwards.
	 */
	public static boolean synchFilesAndValidateElement(
			final IProject project, final IRfNamedElement startingElement,
			final String fullElementName) {
		List<IFile> compiledFiles = getUnsynchedFiles(project);
		// No unsynchronized files means nothing to ask, so the caller proceeds.
		if (compiledFiles == null || compiledFiles.isEmpty())
			return true;

		// Files are sorted by name so the listing is stable. The message lists at most the first
		// 10 full paths.
		Collections.sort(compiledFiles, new Comparator<IFile>() {
			@Override
			public int compare(IFile o1, IFile o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
		Stream<IFile> stream = compiledFiles.stream();
		final String message = "The following source files have changed outside DVT:\n\n"
				+ stream
						.limit(10)
						.map(s -> "    " + s.getFullPath())
						.collect(Collectors.joining("\n"))
				+ "\n\n"
				+ "To run the search, DVT needs to refresh the files and analyze changes.";
		final int[] action = new int[] { -1 };

		// The dialog runs synchronously on the display thread so the answer is known before
		// continuing. Test mode acts as if OK was pressed.
		Utils.getActiveShell().getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				if (TestHelper.isTestMode()) {
					action[0] = 0;
					return;
				}

				MessageDialog dialog = new MessageDialog(
						Utils.getActiveShell(),
						"Project " + project.getName() + " is out of sync",
						null, message, MessageDialog.CONFIRM, new String[] {
								"OK", "Cancel" }, 0);// $NON-NLS-1$
				action[0] = dialog.open();
			}
		});

		// Any answer other than OK, including closing the dialog, stops the caller without
		// refreshing.
		if (action[0] != 0) {
			return false;
		}
		// Files are refreshed before the element is looked up again, so the lookup sees the new
		// contents.
		refreshProjectFiles(project, compiledFiles);

		// Query elements, predefined elements, and calls without a starting element or full name
		// skip the existence check.
		if (startingElement == null || startingElement instanceof ISearchQueryElement
				|| startingElement.isPredefined() || fullElementName == null)
			return true;
		// make sure that the element still exists after refreshing
		String kindName = startingElement.getKindName();
		IRfNamedElement namedElement = RfElementPath.path(startingElement)
				.toNamedElement(project);
		// The error is shown asynchronously, while false is returned at once.
		if (namedElement == null)
			errorDialog("The " + kindName + " '" + fullElementName
					+ "' does not exist anymore.", Utils.getActiveShell());
		if (namedElement != null)
			return true;
		else
			return false;
	}

	/**
	 * Displays a cancelable progress dialog while the given files are
	 * refreshed.
	 */
	private static void refreshProjectFiles(final IProject project,
			List<IFile> compiledFiles) {
		ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
		try {
			progressDialog.run(true, true, new IRunnableWithProgress() {
				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					// One work unit per file. Cancelling stops before the next file, so remaining
					// files stay unrefreshed.
					monitor.beginTask("Refreshing  resources... This will take a while.", compiledFiles.size());
					for (IFile compiledFile : compiledFiles) {
						if (monitor.isCanceled()){
							monitor.done();
							return;
						}
						try {
							compiledFile.refreshLocal(IResource.DEPTH_ZERO,
									monitor);
						} catch (CoreException e) {
							DVTLogger.INSTANCE.logError(e);
						}
						monitor.worked(1);
					}
					monitor.done();
				}

			});
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}

	/**
	 * If we are not in test mode, a selection dialog will appear and
	 * ask for the desired project. Will return null if there are no projects
	 * available or if the cancel button was chosen when the
	 * dialog appeared.
	 */
	public static IProject getSelectedProject() {
		IProject project = DVTPlugin.getSelectionManager()
				.getLastSelectedProject();
		// The last selection is reused only if it is accessible and has the DVT nature. In test
		// mode the selection dialog is always used.
		if (project == null || !project.isAccessible()
				|| !ro.evvono.dvt.utils.Utils.hasDvtNature(project) || TestHelper.isTestMode()) {
			IProject[] projects = DVTUtilsCommon.getProjects();
			if (projects == null || projects.length == 0)
				return null;
			// Returns null if the user cancels the selection.
			project = ProjectSelectionDialog.selectProject();
		}
		return project;
	}

	/**
	 * Returns the currently open file, taken from the active editor.
	 */
	public static IFile getSelectedFile() {
		IEditorPart activeEditor;
		try {
			activeEditor = DVTInspectViewUtils.getInstance().getActiveEditor();
			// Only DVT editors have a current file. Any other editor, or a failure while reading
			// it, gives null.
			if (!(activeEditor instanceof DVTEditor))
				return null;
			return ((DVTEditor) activeEditor).getCurrentFile();
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
		return null;
	}

}
