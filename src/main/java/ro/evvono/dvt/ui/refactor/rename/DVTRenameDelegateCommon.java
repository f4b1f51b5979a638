package ro.evvono.dvt.ui.refactor.rename;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.ltk.core.refactoring.CategorizedTextEditGroup;
import org.eclipse.ltk.core.refactoring.CompositeChange;
import org.eclipse.ltk.core.refactoring.GroupCategory;
import org.eclipse.ltk.core.refactoring.GroupCategorySet;
import org.eclipse.ltk.core.refactoring.RefactoringStatus;
import org.eclipse.ltk.core.refactoring.TextEditChangeGroup;
import org.eclipse.search.ui.text.Match;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.text.edits.TextEdit;

import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.util.RfGUIReferencesUtils;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;
import ro.evvono.dvt.ui.search.BaseFileMatch;
import ro.evvono.dvt.ui.search.LeftRightHandSideOfOperatorEnum;

/**
 * Common base for rename delegates
 */
public abstract class DVTRenameDelegateCommon {

	protected DVTRenameRefactorInfo fRefactorInfo;

	protected static final GroupCategorySet SEMANTIC_CHANGES = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.SEMANTIC_CHANGES",
					"Semantic changes", "Semantic changes"));

	protected static final GroupCategorySet POTENTIAL_MATCH = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.POTENTIAL_MATCH",
					"Potential match", "Potential match"));

	protected static final GroupCategorySet SIDE_EFFECT_MATCH = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.SIDE_EFFECT_MATCH",
					"Side effect match", "Side effect match"));

	protected static final GroupCategorySet CHANGES_IN_COMMENTS = new GroupCategorySet(
			new GroupCategory("ro.evvono.dvt.ui.refactor.rename.CHANGES_IN_COMMENTS",
					"Javadoc comments changes", "Javadoc comments changes"));

	protected boolean fUseScopeInfo;

	/**
	 * Constructor
	 * @param info the refactor info
	 * @param useScopeInfo true to obey the possibly specified scope, false to ignore it
	 */
	protected DVTRenameDelegateCommon(DVTRenameRefactorInfo info, boolean useScopeInfo) {
		fRefactorInfo = info;
		fUseScopeInfo = useScopeInfo;
	}

	/**
	 * Provides this delegate's refactor info
	 * @return the refactor info
	 */
	public DVTRenameRefactorInfo getRefactorInfo() {
		return fRefactorInfo;
	}

	/** whether or not to honor possibly specified rename scope */
	public boolean useScopeInfo() {
		return fUseScopeInfo;
	}

	/**
	 * Check if all parameters are set before proceeding
	 * @param pm the queried monitor
	 * @return the checked refactoring status
	 */
	public abstract RefactoringStatus checkInitialConditions(final IProgressMonitor pm);

	/**
	 * Check if the new provided name is good
	 * @param info the refactor info
	 * @return the checked status
	 */
	protected abstract IStatus checkNewNameInternal(DVTRenameRefactorInfo info);

	/**
	 * Checks the new name using this delegate's refactor info
	 * @return the checked status
	 */
	public IStatus checkNewName() {
		return checkNewNameInternal(fRefactorInfo);
	}

	/**
	 * Add edit to change group
	 * @param textFileChange the change to add the text to
	 * @param match          the match
	 * @param matchString    the matched String
	 * @param inComments     whether or not it is in comments
	 * @param replaceEdit    the edit
	 * @param groupCategory  the group category
	 */
	protected void addToChangeGroup(DVTTextFileChange textFileChange, BaseFileMatch match, String matchString,
			boolean inComments, TextEdit replaceEdit, GroupCategorySet groupCategory) {
		// A possible match always goes to the potential-match category, even inside comments;
		// otherwise comment hits go to the comments category and the rest to the caller's
		// category.
		GroupCategorySet gcs = match.isPossibleMatch() ? POTENTIAL_MATCH
				: (inComments ? CHANGES_IN_COMMENTS : groupCategory);

		// Each edit gets its own change group so the preview can list and filter it by category on
		// its own.
		TextEditChangeGroup textEditChangeGroup = new TextEditChangeGroup(textFileChange,
				new CategorizedTextEditGroup(matchString, replaceEdit, gcs));
		textFileChange.addTextEditChangeGroup(textEditChangeGroup);
	}

	/**
	 * Renames the element inside .* and implicit port connections of an instance. Hits inside macro calls get a
	 * comment instead of an edit.
	 *
	 * @param renameInfo the rename info
	 * @param fileMatches the matches to handle
	 * @param textFileChange the change to alter
	 * @param matchString element's current name
	 * @param instance the instance whose connections are renamed (used for logging)
	 * @return always null
	 */
	public List<ReplaceEdit> renameDotStarImplicitInstanceConnection(DVTRenameRefactorInfo renameInfo,
			List<BaseFileMatch> fileMatches, DVTTextFileChange textFileChange, String matchString,
			IRfInstanceElement instance) {
		try {
			IRfNamedElement namedElement = renameInfo.getElement();
			if (namedElement == null) {
				return null;
			}

			String newName = renameInfo.getNewName();
			if (newName == null) {
				return null; // should never get here, just avoid possible null pointers
			}

			String queryName = namedElement.getName();
			IRfScopeElement queryEnclosingScope = namedElement.getEnclosingScope();
			if (!(queryEnclosingScope instanceof IRfNamedElement)) {
				return null;
			}

			// queryName is recomputed on every pass, because a connected element name on one match
			// must not leak into the next match.
			for (int i = 0; i < fileMatches.size(); i++) {
				BaseFileMatch fileMatch = fileMatches.get(i);

				// Edits inside a macro call would change the macro text, not the call site, so the
				// hit only gets an inserted comment.
				if (fileMatch.isInsideMacroCall()) {
					IRfNamedElement fileMatchNamedElement = fileMatch.getLineElement().getNamedElement();
					// Falls back to the element being renamed when the match's line has no named
					// element.
					IRfNamedElement searchedElement = fileMatchNamedElement == null ? renameInfo.getElement()
							: fileMatchNamedElement;
					InsertEdit insertEdit = RfReferencesUtils.createCommentForMacroHit(fileMatch,
							renameInfo, searchedElement);
					RfGUIReferencesUtils.handleHitInsideMacroCall(textFileChange, insertEdit, matchString);
				} else {
					String connectedElement = fileMatch.getConnectedElement();
					if (connectedElement != null) {
						queryName = connectedElement;
					} else {
						queryName = namedElement.getName();
					}

					if (fileMatch.isDotStarPortConnection()) {
						// More than two matches is only logged; the check below still stops the
						// method for any count above one.
						if (fileMatches.size() > 2) {
							DVTLogger.INSTANCE.logInfo(
									"[SEARCH FOR REFERENCES] More than 2 matches found in .*/implicit port connections for instance '"
											+ (instance == null ? "null" : instance.getFullNameLabel()) + "'");
						}

						if (fileMatches.size() > 1) {
							// more than one match is not supported
							return null;
						}

						String newConnection = null;
						IRegion region = null;
						// The replacement keeps the wildcard and adds an explicit connection after
						// it, for example ".*, .new(old)". The region then marks only the new name
						// inside this string.
						String dotStarConnectionPrefix = ".*, .";

						if (fileMatch
								.getLeftRightHandSideOfConnection() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
							newConnection = dotStarConnectionPrefix + newName + "(" + queryName + ")";
							// The new name is the port side, so it starts right after the prefix.
							// With the 5-character prefix and "bar", the region is (5, 3).
							region = new Region(dotStarConnectionPrefix.length(), newName.length());
						} else {
							newConnection = dotStarConnectionPrefix + queryName + "(" + newName + ")";
							// The new name is inside the parentheses. It starts after the prefix,
							// the old name and "(": with queryName "foo" and newName "bar", that
							// is 5 + 3 + 1 = 9, and the region is (9, 3).
							region = new Region(dotStarConnectionPrefix.length() + queryName.length() + 1,
									newName.length());
						}

						addEdit(textFileChange, fileMatch, newConnection, matchString, region);
					} else if (fileMatch.isImplicitPortConnection()) {
						String newConnection = null;

						// With several matches, only this match's whole text is replaced by the
						// new name, and the loop ends without an expanded connection.
						if (fileMatches.size() > 1) {
							addEdit(textFileChange, fileMatch, newName, matchString,
									new Region(0, fileMatch.getLength()));
							// more than one match: only rename this match and stop
							return null;
						}

						IRegion region = null;

						if (fileMatch
								.getLeftRightHandSideOfConnection() == LeftRightHandSideOfOperatorEnum.LEFT_HAND_MATCH) {
							// The implicit connection is made explicit: the left-hand match yields
							// "new(old)" and a region starting at 0.
							newConnection = newName + "(" + queryName + ")";
							region = new Region(0, newName.length());
						} else {
							newConnection = queryName + "(" + newName + ")";
							// The right-hand match yields "old(new)", so the new name starts after
							// the old name and "(". For example, "foo(bar)" gives region (4, 3).
							region = new Region(queryName.length() + 1, newName.length());
						}

						addEdit(textFileChange, fileMatch, newConnection, matchString, region);
					}
				}
			}

			return null;
		} catch (Exception e) {
			// Any failure is logged and the method still returns null, so callers never see an
			// exception from here.
			DVTLogger.INSTANCE.logError(e);
		}

		return null;
	}

	/**
	 * Creates a text edit
	 * @param file the file to be edited
	 * @param rootChange the root change the text file change is added to
	 * @return the created text file change
	 */
	public DVTTextFileChange createTextEdit(IFile file, CompositeChange rootChange) {
		DVTTextFileChange textFileChange = getTextFileChange(file);
		// A MultiTextEdit root lets many non-overlapping edits be added to one file change.
		textFileChange.setEdit(new MultiTextEdit());
		rootChange.add(textFileChange);
		return textFileChange;
	}

	/**
	 * Creates changes
	 * @param pm             the progress monitor
	 * @param rootChange     the root change
	 * @param textChanges    the map of text file changes by file
	 */
	public void createChanges(final IProgressMonitor pm, CompositeChange rootChange,
			Map<IFile, DVTTextFileChange> textChanges) {
		// A null match map means nothing was searched, so no file changes are added to rootChange.
		HashMap<IResource, Match[]> matches = fRefactorInfo.getMatches();
		if (matches == null) {
			return;
		}

		boolean hasHitsInsideComments = fRefactorInfo.hasHitsInsideComments();

		for (Map.Entry<IResource, Match[]> entry : matches.entrySet()) {
			IResource resource = entry.getKey();

			// Only file resources can take text edits; other resources are skipped and get no
			// change.
			if (!(resource instanceof IFile)) {
				continue;
			}

			DVTTextFileChange textEdit = createTextEdit((IFile) resource, rootChange);
			textChanges.put((IFile) resource, textEdit);

			// When no hit lies in a comment, all matches go through in one call with inComments
			// false.
			if (!hasHitsInsideComments) {
				// quick path
				createChangesFor((IFile) resource, entry.getValue(), rootChange, textEdit, false);
			} else {
				// create two groups: one inside comment and one everything else
				Map<Boolean, List<Match>> separatedMatches = Stream.of(entry.getValue())
						.filter(m -> m instanceof BaseFileMatch).collect(Collectors.partitioningBy(
								(m) -> ((BaseFileMatch) m).isInsideComment()));

				List<Match> matchesInsideComments = separatedMatches.get(true);
				if (matchesInsideComments != null && !matchesInsideComments.isEmpty()) {
					// Both groups write into the same text file change, so their edits share one
					// MultiTextEdit root.
					createChangesFor((IFile) resource, matchesInsideComments.toArray(new Match[0]), rootChange,
							textEdit, true);
				}

				List<Match> matchesOutsideComments = separatedMatches.get(false);
				if (matchesOutsideComments != null && !matchesOutsideComments.isEmpty()) {
					createChangesFor((IFile) resource, matchesOutsideComments.toArray(new Match[0]), rootChange,
							textEdit, false);
				}
			}
		}
	}

	/**
	 * Provides the text file change for a file
	 * @param file the file
	 * @return the text file change
	 */
	protected abstract DVTTextFileChange getTextFileChange(IFile file);

	/**
	 * Create the edits required for the specified file
	 * @param file the file to be modified
	 * @param matches            the matches found for the file
	 * @param rootChange         the rootChange
	 * @param textFileChange     the current text file change
	 * @param inComments         whether the operation being done is strictly inside comments
	 */
	public abstract void createChangesFor(IFile file, Match[] matches, CompositeChange rootChange,
			DVTTextFileChange textFileChange, boolean inComments);

	/**
	 * Add an edit to a TextChange
	 * @param textFileChange the TextFileChange
	 * @param fileMatch      the file match to add an edit for
	 * @param newName        the new name of the matched element
	 * @param matchName      the word matched
	 * @param region         the region involved
	 */
	public void addEdit(DVTTextFileChange textFileChange, BaseFileMatch fileMatch, String newName,
			String matchName, IRegion region) {}
}
