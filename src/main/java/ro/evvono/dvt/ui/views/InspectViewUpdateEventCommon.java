package ro.evvono.dvt.ui.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.SelectionChangedEvent;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.fsm.model.FSMTransition;
import ro.evvono.dvt.diagrams.javascript.JavascriptDiagramPayload;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * What the inspect view is asked to show: the kind of input ({@link TYPE}), the element, the
 * project and language it belongs to, the go-to infos of diagram selections and the selection
 * event that triggered it. Events are history items, so equal consecutive events are shown once.
 */
public abstract class InspectViewUpdateEventCommon extends HistoryItem {

	public enum TYPE {
		/** A wrapped element selected in a view */
		WRAPPER,
		/** A workspace file */
		FILE,
		/** A workspace folder */
		FOLDER,
		/** A project */
		PROJECT,
		/** A number literal to be shown in several radixes */
		NUMBER,
		/** A row of the problems view */
		PROBLEM_MARKER,
		/** A file whose indentation is detected again */
		AUTO_DETECT_INDENTATION,
		/** Elements selected in a diagram, given as go-to infos */
		DIAGRAM,
		/** A diagram drawn in the browser component */
		BROWSER_DIAGRAM,
		/** State machine transitions */
		FSM_TRANSITIONS,
		/** State machine transitions, loopbacks included */
		FSM_TRANSITIONS_WITH_LOOPBACK,
		/** An editor position that the language contributor turns into the real event */
		PRELIMINARY_EDITOR,
	}

	private TYPE fType;
	private final Object fElement;
	private final IProject fProject;
	private final LanguageKind fLanguage;
	private final SelectionChangedEvent fTriggerEvent;
	private final List<InspectViewGoToInfo> fInfos;
	/**
	 * -1 marks no offset; the value takes part in equals.
	 */
	private int fOffset = -1;
	private String fCallParserPath;
	private int fNofContextLine = -1;

	private InspectViewUpdateEventCommon(TYPE type, Object element, IProject project, LanguageKind language,
			SelectionChangedEvent triggerEvent, Collection<InspectViewGoToInfo> infos) {
		// The history label is the element's text; a null element gives "null".
		super(String.valueOf(element));
		fType = type;
		fElement = element;
		fProject = project;
		fLanguage = language;
		fTriggerEvent = triggerEvent;
		// The infos are copied, so later changes to the caller's collection do not alter the event
		// or its equality.
		fInfos = infos == null ? null : new ArrayList<>(infos);
	}

	protected InspectViewUpdateEventCommon(JavascriptDiagramPayload diagramPayload) {
		this(TYPE.BROWSER_DIAGRAM, diagramPayload, null, LanguageKind.UNKNOWN, null, null);
	}

	protected InspectViewUpdateEventCommon(IDVTElementWrapper input, SelectionChangedEvent event) {
		// A null wrapper is accepted and gives no project and no language.
		this(TYPE.WRAPPER, input, input == null ? null : input.getProject(),
				input == null ? null : input.getLanguageKind(), event, null);
	}

	protected InspectViewUpdateEventCommon(IProject project) {
		this(TYPE.PROJECT, project, project, languageOf(project), null, null);
	}

	protected InspectViewUpdateEventCommon(IFolder folder) {
		this(TYPE.FOLDER, folder, folder.getProject(), languageOf(folder.getProject()), null, null);
	}

	protected InspectViewUpdateEventCommon(String callParserPath) {
		// The path serves both as the element and as the call parser path.
		this(TYPE.DIAGRAM, callParserPath, null, null, null, null);
		fCallParserPath = callParserPath;
	}

	protected InspectViewUpdateEventCommon(Map<String, Object> scopeInfo, IProject project, boolean isSingleSelection) {
		this(TYPE.PROBLEM_MARKER, scopeInfo, project,
				scopeInfo.get("file") instanceof IFile ? languageOf((IFile) scopeInfo.get("file")) : languageOf(project),
				null, null);
	}

	protected InspectViewUpdateEventCommon(Object newSelection, LanguageKind parsedLanguageKind, int offset,
			String filePathString, IProject project, TYPE type) {
		this(type, newSelection, project, parsedLanguageKind, null, null);
		fOffset = offset;
	}

	protected InspectViewUpdateEventCommon(IFile file, TYPE type) {
		this(type, file, file.getProject(), languageOf(file), null, null);
	}

	protected InspectViewUpdateEventCommon(IFile file, TYPE type, int offset) {
		this(file, type);
		fOffset = offset;
	}

	protected InspectViewUpdateEventCommon(Collection<FSMTransition> transitions,
			Collection<InspectViewGoToInfo> infoEntries, IProject project, LanguageKind languageKind, TYPE type) {
		this(type, transitions, project, languageKind, null, infoEntries);
	}

	protected InspectViewUpdateEventCommon(Collection<InspectViewGoToInfo> infoEntries, IProject project,
			LanguageKind languageKind, TYPE type) {
		// The infos serve both as the element and as the go-to infos.
		this(type, infoEntries, project, languageKind, null, infoEntries);
	}

	/**
	 * The language of the editor that opens the file; otherwise the language of its project.
	 */
	private static LanguageKind languageOf(IFile file) {
		LanguageKind language = LanguageKind.fromEditorID(DVTFileUtils.getInstance().getEditorIDForFile(file));
		// When no language is known for the editor, the project's first language nature decides.
		return language != null ? language : languageOf(file.getProject());
	}

	/**
	 * The first language whose nature the project has; UNKNOWN when it has none.
	 */
	private static LanguageKind languageOf(IProject project) {
		if (project != null && project.isAccessible()) {
			// For a project with several natures, the order of valuesWithNature decides its
			// language.
			for (LanguageKind language : LanguageKind.valuesWithNature()) {
				try {
					if (project.hasNature(language.NATURE_ID)) {
						return language;
					}
				} catch (CoreException e) {
					// a closed or missing project has no language
				}
			}
		}
		return LanguageKind.UNKNOWN;
	}

	public TYPE getType() {
		return fType;
	}

	/**
	 * The type takes part in equals, so changing it changes how this event compares with events
	 * already in the history.
	 */
	public void setType(TYPE type) {
		fType = type;
	}

	public Object getElement() {
		return fElement;
	}

	@Override
	public IProject getProject() {
		return fProject;
	}

	@Override
	public LanguageKind getLanguage() {
		return fLanguage;
	}

	/**
	 * @return the selection event that produced this event, or null
	 */
	public SelectionChangedEvent getTriggerEvent() {
		return fTriggerEvent;
	}

	public List<InspectViewGoToInfo> getInfos() {
		return fInfos;
	}

	public boolean hasInfos() {
		return fInfos != null && !fInfos.isEmpty();
	}

	/**
	 * @return the number of context lines around each go-to info; -1 for the preference value
	 */
	public int getNofContextLine() {
		return fNofContextLine;
	}

	public void setNofContextLine(int nofContextLine) {
		fNofContextLine = nofContextLine;
	}

	/**
	 * @return the editor offset the event was made at, or -1
	 */
	public int getCallOffset() {
		return fOffset;
	}

	/**
	 * @return the parser path of the call site, or null
	 */
	public String getCallParserPath() {
		return fCallParserPath;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// The classes must match exactly, so events of different subclasses are never equal, even
		// with equal fields.
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		InspectViewUpdateEventCommon other = (InspectViewUpdateEventCommon) obj;
		// The trigger event is left out, so the same input reached through two selections counts
		// as a repeat.
		return fType == other.fType && fLanguage == other.fLanguage && fOffset == other.fOffset
				&& fNofContextLine == other.fNofContextLine && Objects.equals(fElement, other.fElement)
				&& Objects.equals(fProject, other.fProject) && Objects.equals(fInfos, other.fInfos)
				&& Objects.equals(fCallParserPath, other.fCallParserPath);
	}

	@Override
	public int hashCode() {
		return super.hashCode();
	}
}
