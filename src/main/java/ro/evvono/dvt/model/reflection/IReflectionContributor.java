/*
 * A per-language contract for the reflection model: an implementation checks files and parser
 * paths for search hits, resolves the element at an editor offset, builds the language's
 * reflection project and persistence, supplies editor configuration and tracks changed files for
 * incremental builds. Only some methods are abstract; the rest default to null, false, -1 or
 * no-op, so callers must treat those results as "not supported" for a language that does not
 * override them. Two defaults carry real logic: a members-view comparator that groups named
 * elements by kind, and makeSubRoot, which rebuilds a component hierarchy diagram limited to a
 * depth.
 */
package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.ISourceViewer;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.debug.core.model.breakpoints.LineBreakpoint;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.bitfield.BitFieldModel;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHConnection;
import ro.evvono.dvt.diagrams.ch.model.CHDesign;
import ro.evvono.dvt.diagrams.ch.model.CHPort;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.ch.model.CHUVMComponent;
import ro.evvono.dvt.diagrams.ch.model.CHUtils;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.IMembersLabelProvider;
import ro.evvono.dvt.ui.views.MembersViewInput;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.utils.StringMatcher;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public interface IReflectionContributor {
	/**
	 * Two hit checks over the same property and matcher pair: this one works on a workspace file,
	 * the next on a parser path within a project.
	 */
	boolean hasHits(IFile file, String[] property, Matcher matcher, boolean EdaEntity);
	boolean hasHits(ParserPath file, IProject project, String[] property, Matcher matcher, boolean builtin);
	boolean isEnabled(IProject project);
	String getNature();
	/**
	 * Resolves the reflection element, together with its scope, at a character offset in the
	 * file's document; how exact narrows the match is left to the implementation.
	 */
	IRfNamedElementAndScope getRfElement(IFile file, IDocument doc, int offset, boolean exact);
	/**
	 * Creates this language's project node beneath the given mixed-language parent project.
	 */
	IRfSingleLangProject makeRfProject(IProject project, RfMixedLangProject rfParent);
	PersistenceBase makePersistence(IProject project);
	DVTSourceViewerConfiguration getSourceViewerConfiguration();

	/**
	 * Null here means no language-specific configuration for a breakpoint's source viewer, so
	 * callers need their own fallback.
	 */
	default DVTSourceViewerConfiguration getDebugSourceViewerConfiguration(LineBreakpoint breakpoint,
			ISourceViewer viewer) {
		return null;
	}

	/**
	 * The default is null, not an empty list, so callers must null-check before iterating; the
	 * same holds for the compile info list below.
	 */
	default List<? extends IDVTFileInstance> getFileInstances(IProject iProject, ParserPath file) {
		return null;
	}

	default List<QFileCompileInfo> getQFileCompileInfos(IProject iProject, ParserPath filtered, boolean filterInactive,
			boolean preprocessorsAndIncludes) {
		return null;
	}

	default IRfNamedElement getDHTransformedNamedElement(IRfNamedElement e) {
		return null;
	}

	default HistoryItem createHistoryItem(DVTXmlSaveConfig allSkipConfig, IProject project, HistoryItemType type) {
		return null;
	}

	default HistoryItem getHistoryItemFromBCXmlString(String newBCXmlString, IProject project, HistoryItemType type) {
		return null;
	}

	default NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem(HistoryItem newHistoryItem, IProject project, BCXmlTopSaverViewType viewTypeBcTopParamOV) {
		return null;
	}

	default HistoryItemType getHistoryItemTypeFromHistoryItem(HistoryItem historyItem, IProject project, BCXmlTopSaverViewType viewType) {
		return null;
	}

	default List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement def) {
		return null;
	}

	default BitFieldModel makeBitFieldModel(IRfNamedElement e) {
		return null;
	}

	default boolean gotoElement(IProject project, Object o) {
		return false;
	}

	default boolean gotoSelectedMember(IProject project, IDVTElementWrapper tiLast) {
		return false;
	}

	default MembersViewInput getMembersInput(IDVTElementWrapper myInputWrapper, StringMatcher stringMatcher2,
			IMembersLabelProvider membersLabelProvider, boolean applyContentFilters) {
		return null;
	}

	/**
	 * Wrappers whose element is an IRfNamedElement are compared by kind and sort after wrappers
	 * holding anything else. The kind comes from this interface's getKind, so an implementation
	 * that overrides getKind decides the category order.
	 */
	default Comparator<IDVTElementWrapper> getMembersCategoryComparator() {
		return new Comparator<IDVTElementWrapper>() {
			public int compare(IDVTElementWrapper o1, IDVTElementWrapper o2) {
				if (o1.getRfElement() instanceof IRfNamedElement && o2.getRfElement() instanceof IRfNamedElement) {
					// sort categories by element kind
					IRfNamedElement p1 = (IRfNamedElement) o1.getRfElement();
					IRfNamedElement p2 = (IRfNamedElement) o2.getRfElement();
					// Difference of kind ordinals: kinds with ordinals 2 and 5 give -3, so the
					// first element comes first; equal kinds give 0.
					return getKind(p1).ordinal() - getKind(p2).ordinal();
				}
				// Exactly one side is named here: a named o1 against an unnamed o2 returns 1, so
				// named elements follow the rest; the next check is the mirror case.
				if (o1.getRfElement() instanceof IRfNamedElement) {
					return 1;
				}
				if (o2.getRfElement() instanceof IRfNamedElement) {
					return -1;
				}
				// Neither element is named, so the two compare as equal.
				return 0;
			}
		};
	}

	/**
	 * Supplies the kind that the members comparator above orders categories by.
	 */
	default IRfKind getKind(IRfNamedElement e) {
		return null;
	}

	default IMembersLabelProvider getMembersLabelProvider() {
		return null;
	}

	default IRfNamedElement getElementAtExactCursor() {
		return null;
	}

	/**
	 * Rebuilds the component tree of the input diagram for its depth, then remaps its connections
	 * into a new design, and wraps both in a new root. Throws DCanceledException when the monitor
	 * reports cancellation.
	 */
	default CHRoot makeSubRoot(ICHDiagram input, DProgressMonitor subMonitor) throws DCanceledException {
		// Checking before any copying means no partial tree is built once cancellation has already
		// been requested.
		subMonitor.checkCanceled();

		// The same port map goes to both CHUtils calls, which is why the root is adjusted before
		// the connections.
		Map<CHPort, CHPort> ports = new HashMap<>();
		CHUVMComponent component = input.getComponent();
		int depth = input.getDepth();
		// A one-element array lets adjustRoot hand a depth back to this method; it starts at 1,
		// and its final value is passed to the new root.
		int[] maxDepth = new int[] { 1 };
		CHUVMComponent newRoot = CHUtils.adjustRoot(component, null, ports, depth, maxDepth, subMonitor);

		List<CHConnection> newPathConnections = new ArrayList<>();
		CHDesign newDesign = new CHDesign();
		Map<CHConnection, CHConnection> connections = new HashMap<>();
		CHUtils.adjustConnections(component, newDesign, ports, newPathConnections, connections, subMonitor);

		// The root receives maxDepth[0] as left by adjustRoot, while setCustomDepth keeps the
		// depth requested by the input, so the root carries both values.
		CHRoot ret = new CHRoot(newRoot, newDesign, newPathConnections, maxDepth[0], input.getLanguageKind());
		ret.setCustomDepth(depth);
		return ret;
	}

	default IHidObject parsePattern(String value, String assertionHKsT,
			Map<String, String> extensionKeywordsetMap, IBuildConfigParserConstants.ToolCompat toolCompat, boolean isAssertion,
			IRfSingleLangProject rfProject) {
		return null;
	}

	default String computeTraceTextAtLine(IResource eFile, int currentLine) {
		return null;
	}

	/**
	 * Per-project backlog of changed compile info: entries are added one at a time, read back as a
	 * Set so equal entries appear once, and cleared per project; cbIncrementalBuild handles a
	 * single compile info with its document.
	 */
	void clearBacklogElements(IProject project);
	void addBacklogElement(IProject p, FileCompileInfo fci);
	Set<FileCompileInfo> getChangedElements(IProject p);
	void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo fci, IDocument doc, IProject p);

	default IRfNamedElement getVrAdEnumItemFromStructLayer(IRfDefElement oef) {
		return null;
	}

	/**
	 * Restores invocation data for a project from build-config file instances keyed by string.
	 */
	void restoreInvocationsInfo(IProject project, Map<String, BCFileInstance> fileInstances);
	default ParserPath getRfHidParserPath(IHidObject current) {
		return null;
	}

	default IRfActionBlockElement createVcdActionBlock(IRfNamedElement rfScopeElement) {
		return null;
	}

	default void installPartitionerForDocument(LanguageKind languageKind, IDocument document) {
	}

	/**
	 * -1 is the default result and means that this language computes no statement line.
	 */
	default int getStatementLine(IFile file, DVTEditor textEditor, IRfNamedElement firstMember, IRfDefElement module,
			int definitionLine, int guessedOffset) {
		return -1;
	}
}
