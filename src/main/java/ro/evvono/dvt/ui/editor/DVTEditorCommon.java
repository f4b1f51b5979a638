package ro.evvono.dvt.ui.editor;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.ICharacterPairMatcher;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.ui.editors.text.TextEditor;

import ro.evvono.dvt.model.reflection.IRfFileDef;
import ro.evvono.dvt.model.reflection.IRfNamedElementAndScope;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.ui.editor.breadcrumb.BreadcrumbInput;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbTextHost;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.vhbreadcrumb.VHBreadcrumbViewer;
import ro.evvono.dvt.utils.DVTDocumentCommon;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Shared base for DVT text editors: keeps the current file, per-viewer breadcrumb caches and the
 * pending document edit events.
 */
public abstract class DVTEditorCommon extends TextEditor implements IDVTEditor, IDVTBreadcrumbTextHost {
	/** The editor's identifier */
	public static final String ID = "ro.evvono.dvt.ui.editor.DVTEditor";

	/** The identifier for the inactive code position category. */
	public final static String INACTIVE_CODE_POSITION = "__dvt_inactive_code_position"; //$NON-NLS-1$

	/**
	 * Position category for protected code regions.
	 */
	public static final String PROTECTED_CODE_POSITION = "__dvt_protected_code_position"; //$NON-NLS-1$

	/** The identifier for the inactive generate branch position category. */
	public final static String INACTIVE_GENERATE_BRANCH_POSITION = "__dvt_inactive_generate_branch_position"; //$NON-NLS-1$

	/**
	 * Bracket pairs, each opening character directly followed by its closing one.
	 */
	public static final char[] BRACKETS = { '{', '}', '(', ')', '[', ']' }; //$NON-NLS-1$

	/* Cached calculation of the breadcrumb input objects */
	protected BreadcrumbInput fDHBCCache;
	/**
	 * One cache per breadcrumb viewer type; see setBCCache.
	 */
	protected BreadcrumbInput fVHBCCache;

	/* The current file that is edited */
	protected IFile fCurrentFile;

	/**
	 * Events of the edit currently being processed, set from outside through setCurrentEditEvents;
	 * may be null.
	 */
	protected List<DocumentEvent> currentEditEvents;

	public abstract void setVisible(boolean visible);

	public IFile getCurrentFile() {
		return fCurrentFile;
	}

	/**
	 * Annotation marking an element that overrides, implements, shadows or extends another one.
	 * 
	 */
	public static class OverrideIndicator extends Annotation {
		/** Constants */
		public final static String ANNOTATION_TYPE = "ro.evvono.dvt.OverrideIndicator";
		
		/**
		 * Kind values index getOverrideKindName; anything outside 0 to 4 is reported as "N/A".
		 */
		public final static int OVERRIDES_KIND = 0;
		public final static int IMPLEMENTS_KIND = 1;
		public final static int SHADOWS_KIND = 2;
		public final static int EXTENDS_KIND = 3;
		public final static int FACTORY_OVERRIDES_KIND = 4;

		public final static String OVERRIDES_PREFIX = "overrides ";
		public final static String EXTENDS_PREFIX = "extends ";
		public final static String IMPLEMENTS_PREFIX = "implements ";
		public final static String SHADOWS_PREFIX = "shadows ";
		public final static String FACTORY_OVERRIDES_PREFIX = "factory overrides";

		/* The override kind, one of the *_KIND constants */
		private int fOverrideKind;
		/**
		 * The line of the overridden item
		 */
		private int fLine;
		/* The FileDef of the overridden item */
		private IRfFileDef fFileDef;
		/* Editor ID for opening the overridden item by its parser path */
		private String fDefaultEditorID;

		/**
		 * @param line The line of the overridden item 
		 * @param defaultEditorID Editor ID used to open the overridden item. 
		 */
		public OverrideIndicator(final int overrideKind, final String text, final IRfFileDef fileDef, final int line,
				final String defaultEditorID) {
			// Not persistent; the text is the hover label shown for the annotation.
			super(ANNOTATION_TYPE, false, text);
			fOverrideKind = overrideKind;
			fFileDef = fileDef;
			fDefaultEditorID = defaultEditorID;
			fLine = line;
		}

		public int getOverrideKind() {
			return fOverrideKind;
		}

		/**
		 * Open the file definition that is overridden.
		 */
		public void open() {
			// if there is a fileDef - open that !
			if (fFileDef != null) {

				// A workspace file is preferred so the editor opens on the resource; otherwise the
				// file is opened from disk by parser path using fDefaultEditorID.
				final IResource resource = (IResource) fFileDef.getAdapter(IResource.class);

				// A null location means the resource has no local file system path to open.
				if (resource instanceof IFile && resource.exists() && resource.getLocation() != null) {

					DVTFileUtils.getInstance().openEditor((IFile) resource, fLine, null);
				} else {

					// otherwise open using the parserPath
					final ParserPath parserPath = fFileDef.getParserPath();
					if (parserPath != null && parserPath.path != null) {

						DVTFileUtils.getInstance().openEditor(new File(fFileDef.getParserPath().path), fLine,
								fDefaultEditorID);
					}
				}
			}

		}
		
		/**
		 * Returns the name of the override kind.
		 * */
		public String getOverrideKindName() {
			switch (fOverrideKind) {
				case OVERRIDES_KIND:
					return "OVERRIDES_KIND";
				case IMPLEMENTS_KIND:
					return "IMPLEMENTS_KIND";
				case SHADOWS_KIND:
					return "SHADOWS_KIND";
				case EXTENDS_KIND:
					return "EXTENDS_KIND";
				case FACTORY_OVERRIDES_KIND:
					return "FACTORY_OVERRIDES_KIND";
				default:
					return "N/A";
			}
		}
	}

	public static void addSemanticFolding(final Set<DVTSemanticFoldingPosition> semanticFoldingPositions,
			final DVTEditor editor) {
		createFoldingPositions(semanticFoldingPositions, editor);
	}

	/**
	 * Adds folding annotations for the new positions and removes the ones whose positions are no longer computed.
	 */
	private static void createFoldingPositions(final Set<DVTSemanticFoldingPosition> computedPositions,
			final DVTEditor editor) {
		// Folding is skipped for editors that have no projection support enabled.
		ProjectionAnnotationModel model = editor.getProjectionAnnotationModel();
		if (model == null) {
			return;
		}

		Map<DVTSemanticFoldingPosition, Annotation> existingAnnotations = DVTFileUtils.getInstance()
				.getAnnotationsByPositions(model);

		Map<ProjectionAnnotation, Position> aditions = new HashMap<>(computedPositions.size());

		for (Iterator<DVTSemanticFoldingPosition> computedPositionIterator = computedPositions.iterator(); computedPositionIterator
				.hasNext();) {

			DVTSemanticFoldingPosition computedPosition = computedPositionIterator.next();
			// Removing matches leaves in existingAnnotations only annotations whose positions are
			// no longer computed, and those are deleted. Unchanged folds keep their annotation and
			// therefore their collapsed state.
			if (existingAnnotations.remove(computedPosition) == null) {
				aditions.put(new ProjectionAnnotation(), computedPosition);
			}
		}

		Collection<Annotation> annotationsToRemove = existingAnnotations.values();
		DVTEditor.replaceFoldingAnnotations(model, annotationsToRemove, aditions);
	}

	/**
	 * Partition names of single-line comments for the e, Verilog, VHDL and PSS languages; any
	 * other partition, including null, gives false.
	 */
	public static boolean isSingleLineComment(final String partition) {
		if ("__e_sl_comment".equals(partition)) {
			return true;
		}
		if ("__vlog_sl_comment".equals(partition)) {
			return true;
		}
		if ("__vhdl_sl_comment".equals(partition)) {
			return true;
		}
		if ("__pss_sl_comment".equals(partition)) {
			return true;
		}
		return false;
	}

	public ICharacterPairMatcher getBracketMatcher() {
		final SourceViewerConfiguration configuration = getSourceViewerConfiguration();
		// Editors that do not use a DVT source viewer configuration have no bracket matcher.
		if (!(configuration instanceof DVTSourceViewerConfiguration)) {
			return null;
		} else {
			return ((DVTSourceViewerConfiguration) configuration).getBracketMatcher();
		}
	}

	/**
	 * 
	 * @param bcInput
	 *            - the new breadcrumbInput
	 * @param breadcrumbType
	 *            - pass the <type>.class
	 */
	@Override
	public void setBCCache(final BreadcrumbInput bcInput, final Class<?> breadcrumbType) {
		// The type is compared by class identity, so a subclass of either viewer is neither cached
		// nor returned.
		if (breadcrumbType == DHBreadcrumbViewer.class) {
			fDHBCCache = bcInput;
		}
		if (breadcrumbType == VHBreadcrumbViewer.class) {
			fVHBCCache = bcInput;
		}
	}

	@Override
	public BreadcrumbInput getBCCache(final Class<?> breadcrumbType) {
		if (breadcrumbType == DHBreadcrumbViewer.class) {
			return fDHBCCache;
		}
		if (breadcrumbType == VHBreadcrumbViewer.class) {
			return fVHBCCache;
		}
		return null;
	}

	public String getNewLineDelimiter() {
		return DVTDocumentCommon.getLineDelimiter(this);
	}

	public abstract boolean isInsertSpaces(IPreferenceStore preferenceStore);

	public IRfNamedElementAndScope getCursorElement() {
		// getCursor is read on the UI thread; the lookup itself works from the offset only.
		return getCursorElementNonUi(getCursor());
	}

	public IRfNamedElementAndScope getElementFromOffset(int offset) {
		return getCursorElementNonUi(offset);
	}

	/**
	 * Returns the source viewer configuration of the editor.
	 */
	public SourceViewerConfiguration getSourceViewerConfigurationForEditor() {
		return getSourceViewerConfiguration();
	}

	public abstract IRfNamedElementAndScope getCursorElementNonUi(int offset);

	public void setCurrentEditEvents(List<DocumentEvent> currentEditEvents) {
		this.currentEditEvents = currentEditEvents;
	}

	public List<DocumentEvent> getCurrentEditEvents() {
		return currentEditEvents;

	}
}
