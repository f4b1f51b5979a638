/*
 * Builds the text shown in the inspect view for projects, folders, diagram selections, problem
 * markers and power-format data, and stores the view's context-line and maximum-file-size
 * preferences. A lazily created singleton reads two extension points once, collecting input
 * contributors and X contributors; the input contributor list reaches the superclass through
 * getViewContributors. The project and folder builders append fixed-width labelled lines to a
 * StringBuilder, wrap the text in an InspectViewInput and mark its lines as painted positions. The
 * active editor is read on the display thread through a synchronous call, so a caller on another
 * thread waits for it.
 */
package ro.evvono.dvt.ui.views.inspect;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.internal.resources.MarkerInfo;
import org.eclipse.core.internal.resources.Workspace;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorPart;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.diagrams.action.draw.obj.IDActionDiagramObject;
import ro.evvono.dvt.draw.obj.interaction.DSelectable;
import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.interpreter.IXContributor;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.GoToInfo;
import ro.evvono.dvt.model.reflection.GoToInfoWithBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfBreadcrumbElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.power.format.DVTPFInfo;
import ro.evvono.dvt.power.format.DVTPFIsolationStrategyInfo;
import ro.evvono.dvt.power.format.DVTPFModel;
import ro.evvono.dvt.power.format.utils.DVTPFUtils;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.breadcrumb.IDVTBreadcrumbHost;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetectionManager;
import ro.evvono.dvt.ui.editor.formatter.detectindentation.DVTAutoIndentDetector;
import ro.evvono.dvt.ui.views.InspectViewGoToInfo;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.InspectViewUpdateEventCommon;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * Utility class for inspect view.
 */
@SuppressWarnings("restriction")
public class DVTInspectViewUtils extends DVTInspectViewUtilsCommon {
	/**
	 * Assigned only inside getInstance and never reset, so every caller shares one instance and
	 * one set of loaded contributors.
	 */
	private static DVTInspectViewUtils INSTANCE = null;
	private static final Object SYNC_OBJECT = new Object();

	/**
	 * Double-checked lazy creation: the outer test skips locking once the instance exists, and the
	 * inner test under SYNC_OBJECT stops two racing callers from both building it and reading the
	 * extension registry twice.
	 */
	public static DVTInspectViewUtils getInstance() {
		if (INSTANCE == null) {
			synchronized (SYNC_OBJECT) {
				if (INSTANCE == null) {
					INSTANCE = new DVTInspectViewUtils();
				}
			}
		}

		return INSTANCE;
	}

	/**
	 * Splits on line feeds only; the piece count gives the last line index to paint.
	 */
	private static final Pattern LINE_SPLIT_PATTERN = Pattern.compile("\\n");

	public static final long TRIGGER_JOB_DELAY = 300;

	/** List of view contributors */
	private final List<IInspectViewInputContributor> viewContributors = new LinkedList<>();
	/**
	 * Filled once in the constructor from the XContributor extension point.
	 */
	private final List<IXContributor> xViewContributors;
	
	/**
	 * Labels are padded with spaces to a common width of 18 characters so the values line up in
	 * columns.
	 */
	private static final String PROJECT_NAME = "Project name:     ";
	private static final String NATURE = "Nature:           ";
	private static final String NATURES = "Natures:          ";
	public static final String INDENTATION   = "Indentation:      ";
	/**
	 * getDetectedIndentationInfo joins these after the tab width, so a width of 4 with spaces
	 * gives "Indentation:      4 spaces Auto-detect Indentation".
	 */
	private static final String AUTO_DETECT_INDENTATION_SPACES = " spaces ";
	private static final String AUTO_DETECT_INDENTATION_TABS   = "-sized tabs ";
	/**
	 * This trailing text is the span that
	 * addAutoDetectedIndentationInformationAndGetHyperlinkPosition marks as a position at the end
	 * of the content.
	 */
	public static final String AUTO_DETECT_INDENTATION_TRIGGER = "Auto-detect Indentation";
	/**
	 * Start line given to diagram events that carry their own inspect text instead of go-to infos.
	 */
	public static final int NO_CONTEXT_PAINTING_START_LINE = 1;


	/**
	 * Reached only through getInstance, so each registered extension class is instantiated once.
	 */
	private DVTInspectViewUtils() {
		// get instances of all view contributors
		IConfigurationElement[] elements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("ro.evvono.dvt.inspectViewInputContributors");
		Object obj = null;
		for (IConfigurationElement e : elements) {
			obj = null;
			try {
				// A created object that is not an IInspectViewInputContributor is dropped; a
				// CoreException for one extension is logged and the loop goes on with the rest.
				obj = e.createExecutableExtension("class");
				if (obj != null && obj instanceof IInspectViewInputContributor) {
					viewContributors.add((IInspectViewInputContributor) obj);
				}
			} catch (CoreException ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
		}
		
		// get instances of all X contributors
		xViewContributors = new ArrayList<>();
		
		final IExtensionPoint extensionPoint = Platform.getExtensionRegistry()
				.getExtensionPoint("ro.evvono.dvt.XContributor");
		
		for (IExtension extension : extensionPoint.getExtensions()) {
			for (IConfigurationElement configurationElement : extension.getConfigurationElements()) {
				// An element with another name is logged as invalid but is still instantiated
				// below.
				if (!"XContributor".equals(configurationElement.getName()))
					DVTLogger.INSTANCE.logError(
							new Exception("Invalid element: " + configurationElement + " for extension point: "
									+ "ro.evvono.dvt.XContributor"));
				try {
					Object contribInstance = configurationElement
							.createExecutableExtension("class");
					// Each created instance is cast and kept; a CoreException is logged and that
					// element is skipped.
					xViewContributors.add((IXContributor) contribInstance);
				} catch (CoreException ce) {
					DVTLogger.INSTANCE.logError(ce);
				}
			}
		}
	}

	/**
	 * Creates {@link InspectViewUpdateEvent} for selection listener in
	 * {@link InspectView}.<br>
	 * 
	 * For each selected DSelectable object, call get goto information and produce
	 * the event.
	 * 
	 * @param hits
	 *            - selected objects from diagram
	 * @param project
	 *            - the project of the diagram
	 * @return {@link InspectViewUpdateEvent} or <code>null</code> if no
	 *         {@link DSelectable} argument is instance of
	 *         {@link IDActionDiagramObject} with a non-empty hasGoToSource()
	 *         result
	 */
	public InspectViewUpdateEvent createInspectViewMSDLEvent(final Set<DSelectable> hits, IProject project) {
		// Null or empty hits, or no project, give no event.
		if (hits == null || hits.isEmpty() || project == null) {
			return null;
		}

		// A set, so equal go-to infos from several hits are kept once, as InspectViewGoToInfo
		// equality decides.
		Set<InspectViewGoToInfo> infos = new HashSet<>(hits.size());
		StringBuilder inspectInfo = new StringBuilder();

		for (DSelectable hit : hits) {

			// Only action-diagram objects with at least one go-to target contribute; every other
			// hit is skipped.
			if (!(hit instanceof IDActionDiagramObject)) {
				continue;
			}

			Collection<GoToInfo> goTos = ((IDActionDiagramObject) hit).hasGoToSource();

			if (goTos == null || goTos.isEmpty()) {
				continue;
			}

			// Inspect text from all qualifying hits is concatenated in set iteration order, with
			// no separator.
			String inspectInfoPart = ((IDActionDiagramObject) hit).getInspectInfo();

			if (inspectInfoPart != null) {
				inspectInfo.append(inspectInfoPart);
			}

			for (GoToInfo gotoEl : goTos) {
				infos.add(new InspectViewGoToInfo(gotoEl));
			}
		}

		// Inspect text takes precedence: if any hit supplied some, the event shows that text as
		// MSDL and the collected go-to infos are not used.
		if (inspectInfo.length() > 0) {
			return new InspectViewUpdateEvent(inspectInfo.toString(), LanguageKind.MSDL, NO_CONTEXT_PAINTING_START_LINE,
					null, project, InspectViewUpdateEventCommon.TYPE.DIAGRAM);
		} else {
			if (infos.isEmpty()) {
				return null;
			}

			// The first info in iteration order whose GoToInfo has a language sets the event's
			// language, while the event still carries every info. Example: infos A without a
			// language and B with one give an event holding both, in B's language; if none has a
			// language, null is returned.
			List<InspectViewGoToInfo> infosList = new ArrayList<>(infos);
			for (InspectViewGoToInfo info : infosList) {
				GoToInfo marker = info.getGotoInfo();
				if (marker != null && marker.languageKind != null) {
					return new InspectViewUpdateEvent(infos, project, marker.languageKind,
							InspectViewUpdateEventCommon.TYPE.DIAGRAM);
				}
			}
		}

		return null;
	}

	/**
	 * Get inspector content from selected project.
	 * 
	 * The provided information is:
	 * <ul>
	 * <li>project name</li>
	 * <li>physical path</li>
	 * <li>system path</li>
	 * <li>natures</li>
	 * </ul>
	 * 
	 * @param project
	 *            - selected project
	 * @return {@link InspectViewInput} for selected project
	 */
	public InspectViewInput processProject(IProject project) {
		// A project with no local location gives null instead of a partial text.
		if (project == null || project.getLocation() == null) {
			return null;
		} else {
			StringBuilder content = new StringBuilder();

			// project name
			content.append(PROJECT_NAME).append(project.getName()).append("\n");

			try {
				// physical path
				String physicalPath = project.getLocation().toFile().getCanonicalPath();
				if (physicalPath != null) {
					content.append("Physical path:    ").append(physicalPath).append("\n");
				}

				// system path
				if (project.getRawLocation() != null) {
					content.append("System path:      ").append(project.getRawLocation().toOSString()).append("\n");
				}

				// project natures
				IProjectDescription description = project.isAccessible() ? project.getDescription() : null;
				if (description != null) {
					String[] natureIds = description.getNatureIds();

					if (natureIds != null) {
						// The DVT base nature is removed, known language natures show their
						// display name and others their raw id, sorted ignoring case. One
						// remaining name gets the "Nature:" label, two or more get "Natures:"
						// because the joined text then contains ", "; if nothing remains, no line
						// is added.
						String naturesString = Arrays.stream(natureIds)
								.filter(natureId -> !"ro.evvono.dvt.dvtnature".equals(natureId))
								.map(natureId -> {
									LanguageKind lk = LanguageKind.from(natureId);
									if (lk != null) {
										return lk.DISPLAY_NAME;
									}
									else {
										return natureId;
									}
								})
								.sorted(String.CASE_INSENSITIVE_ORDER)
								.collect(Collectors.joining(", "));
						if (!naturesString.isEmpty()) {
							content.append(naturesString.contains(",") ? NATURES : NATURE)
								   .append(naturesString)
								   .append("\n");
						}
					}
				}

			} catch (CoreException | IOException e) {
				DVTLogger.INSTANCE.logError(e);
			}

			String contentString = content.toString();
			InspectViewInput result = new InspectViewInput(contentString);

			// add the lines of the documentation as content position to be painted
			result.addContentPositions(getPaintedPositions(new Document(contentString), 0,
					DVTStringUtil.split(LINE_SPLIT_PATTERN, contentString).length - 1));

			return result;
		}
	}

	/**
	 * Indentation is reported only when the file is the one open in the active DVT editor. The
	 * check compares the files for equality, and returns null otherwise.
	 */
	private String getDetectedIndentationInfo(IFile iFile) {
		// Only a DVTEditor exposes the current file and document; any other active editor, or
		// none, gives null.
		IEditorPart activeEditor = DVTUiUtils.getActivePage().getActiveEditor();
		if (!(activeEditor instanceof DVTEditor)) {
			return null;
		}
		IFile editorFile = ((DVTEditor) activeEditor).getCurrentFile();
		// A null file matches only an editor whose current file is also null.
		if (iFile == null ? editorFile != null : !iFile.equals(editorFile)) {
			return null;
		}
		IDocument activeEditorDocument = ((DVTEditor) activeEditor).getDocument();
		// Null when no indentation has been detected for the editor's document, and then no line
		// is added.
		DVTAutoIndentDetector.DetectedIndentation detectedIndentation = DVTAutoIndentDetectionManager.INSTANCE.getDetectedIndentationForDocument(activeEditorDocument);
		if (detectedIndentation == null) {
			return null;
		}
		StringBuilder detectedIndentationInfo = new StringBuilder();
		detectedIndentationInfo.append(INDENTATION);
		detectedIndentationInfo.append(detectedIndentation.getTabWidth());
		if (detectedIndentation.getInsertSpaces()) {
			detectedIndentationInfo.append(AUTO_DETECT_INDENTATION_SPACES);
		} else {
			detectedIndentationInfo.append(AUTO_DETECT_INDENTATION_TABS);
		}
		detectedIndentationInfo.append(AUTO_DETECT_INDENTATION_TRIGGER);
		return detectedIndentationInfo.toString();
	}

	/**
	 * Counts entries in a comma-joined list such as the text from
	 * FileCompileInfo.getCompileIndicesString: "3, 7, 12" has two commas and gives 3. A null or
	 * empty string also gives 1, since countMatches returns 0 for it.
	 */
	public int getNumberOfIndicesFromCompileIndexInfo(String compileIndexInfo) {
		return StringUtils.countMatches(compileIndexInfo, ",") + 1;
	}

	/**
	 * Get inspector content from selected folder.
	 * 
	 * The provided information is:
	 * <ul>
	 * <li>folder name</li>
	 * <li>physical path</li>
	 * <li>system path</li>
	 * <li>path inside project</li>
	 * </ul>
	 * 
	 * @param folder
	 *            - selected folder
	 * @return {@link InspectViewInput} for selected folder
	 */
	public InspectViewInput processFolder(IFolder folder) {
		StringBuilder content = new StringBuilder();

		// folder name
		content.append("Folder name:      ").append(folder.getName()).append("\n");

		// physical path
		try {
			// The name line is already built, but a folder with no local location still returns
			// null. An IOException from canonical resolution drops only the physical path line,
			// and the remaining lines are still added.
			IPath location = folder.getLocation();
			if (location == null) {
				return null;
			}
			String physicalPath = location.toFile().getCanonicalPath();
			if (physicalPath != null) {
				content.append("Physical path:    ").append(physicalPath).append("\n");
			}
		} catch (IOException e) {
			DVTLogger.INSTANCE.logError(e);
		}

		// system path
		if (folder.getRawLocation() != null) {
			content.append("System path:      ").append(folder.getRawLocation().toOSString()).append("\n");
		}

		// folder path inside project
		if (folder.getProjectRelativePath() != null) {
			content.append("Path in project:  ").append(folder.getProjectRelativePath().toOSString()).append("\n");
		}

		String contentString = content.toString();
		InspectViewInput result = new InspectViewInput(contentString);

		// add the lines of the documentation as content position to be painted
		result.addContentPositions(getPaintedPositions(new Document(contentString), 0,
				DVTStringUtil.split(LINE_SPLIT_PATTERN, contentString).length - 1));

		return result;
	}
	/**
	 * Returns null unless the element maps to a power domain and the project has a power-format
	 * model. An isolation line is added only when the domain info names a strategy for the path,
	 * with the clamp value when that strategy is also found by name, giving for example "Low Power
	 * Information:\n<domains>\nIsolation strategy: iso [Clamp value: 0]".
	 */
	@Override
	protected String computePowerFormatInfo(IProject project, IRfNamedElement namedElement, ElementPath pathToTop) {
		// Get power domain for the instance and ports
		String powerDomain = DVTPFUtils.getPowerDomainsForInstanceOrPortByPath(namedElement, pathToTop, "\n");
		
		if(powerDomain == null) {
			return null;
		}
		
		DVTPFModel pfModel = DVTPFUtils.getUpfModel(project);
		if(pfModel == null) {
			return null;
		}
		
		DVTPFInfo pdInfo = pfModel.getPDInfoForInstance(pathToTop);
		if (pdInfo != null) {
			String isolationStrategyName = pdInfo.getIsolationStrategyByElement(pathToTop);
			if (isolationStrategyName != null) {
				DVTPFIsolationStrategyInfo isolationStrategyByName = pdInfo.getIsolationStrategyByName(isolationStrategyName);
				isolationStrategyName = "Isolation strategy: " + isolationStrategyName ;
				if(isolationStrategyByName != null) {
					isolationStrategyName += " [Clamp value: " + isolationStrategyByName.getClampValue() + "]";
				}
				
				powerDomain += "\n" + isolationStrategyName;
			}
		} 
		
		return "Low Power Information:" + "\n" + powerDomain;
	}
	
	/**
	 * Each prerequisite returns null when missing: an elaboration manager for the project, a go-to
	 * info carrying an ElementPath breadcrumb, a path to top, and an active editor that hosts
	 * breadcrumbs. The breadcrumb path is converted to elaboration form to find the elaborated
	 * instance, whose description is then asked for power domains.
	 */
	@Override
	protected String computePowerDomainInfo(IProject project, GoToInfo goToInfo, ElementPath pathToTop) {
		ELManager elManager = RfMixedLangManager.getInstance().getELManager(project);
		if(elManager == null) {
			return null;
		}
		
		if(!(goToInfo instanceof GoToInfoWithBreadcrumbElement)) {
			return null;
		}
		
		if(pathToTop == null) {
			return null;
		}
		
		// Blocks until the display thread has read the active editor.
		IEditorPart editor = getActiveEditor();
		if(!(editor instanceof IDVTBreadcrumbHost)) {
			return null;
		}
		
		IRfBreadcrumbElement bcElement = ((GoToInfoWithBreadcrumbElement)goToInfo).element;
		
		if(!(bcElement instanceof ElementPath)) {
			return null;
		}
		
		ElementPath absPath = ((ElementPath)bcElement).toElaborationForm();
		ELInstance instanceFor = elManager.getMemory().instanceFor(absPath);
		if(instanceFor == null) {
			return null;
		}
		
		IRfInstanceElement instance = instanceFor.getDescription();
		
		String powerDomain = DVTPFUtils.getPowerDomainsForInstanceOrPortByPath(instance,
				pathToTop,
				"\n");
		
		// An empty domain text is treated like none, so a bare "Power Domain:" heading is never
		// returned.
		if (powerDomain == null || powerDomain.isEmpty()) {
			return null;
		}
		return "Power Domain:" + "\n" + powerDomain;
	}
	
	/**
	 * Reads the marker's attributes directly from the workspace marker manager and copies them
	 * into a plain map keyed by attribute name. Severity, message and line number must be present
	 * with the expected types, or the result is null. Any exception, including a failed cast, is
	 * logged and gives null.
	 */
	public Map<String, Object> getProblemMarkerInfo(IMarker marker) {
		MarkerInfo info = null;
		try {
			info = ((Workspace) ResourcesPlugin.getWorkspace()).getMarkerManager().findMarkerInfo(
					marker.getResource(), marker.getId());
			if (info == null) {
				return null;
			}
			Object markerSeverity = info.getAttribute("severity");
			if (!(markerSeverity instanceof Integer)) {
				return null;
			}
			final int severity = (int) markerSeverity;
			Object markerMessage = info.getAttribute("message");
			if (!(markerMessage instanceof String)) {
				return null;
			}
			final String message = (String) markerMessage;
			Object markerLineNumber = info.getAttribute("lineNumber");
			if (!(markerLineNumber instanceof Integer)) {
				return null;
			}
			final int lineNumber = (int) markerLineNumber;
			String paths = (String) info.getAttribute("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE");
			Object hit = info.getAttribute("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute");
			
			// Optional attributes are stored even when null, except the linter hit, which is added
			// only when present.
			Map<String, Object> result = new HashMap<>();
			result.put("file", marker.getResource());
			result.put("message", message);
			result.put("lineNumber", lineNumber);
			result.put("ELAB_PROBLEMS_ELEMENTPATH_ATTRIBUTE", paths);
			result.put("severity", severity);
			result.put("PROBLEM_SOURCE_FILE_PATH", info.getAttribute("PROBLEM_SOURCE_FILE_PATH"));
			result.put("PROBLEM_SOURCE_LINE", info.getAttribute("PROBLEM_SOURCE_LINE")); 
			if (hit != null) {
				result.put("ro.evvono.vlogdt.linter.ui.LintingProblemsManager.HitAttribute", hit);
			}
			return result;
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}
	
	/**
	 * Example: 998 plus 5 is clamped to 1000, and 3 minus 10 to 0.
	 */
	public void incrementContextLines(int increment) {
		int newValue = getInspectContextLines() + increment;
		// keep the value between 0 and 1000
		newValue = newValue < 0 ? 0 : (newValue > 1000 ? 1000 : newValue); 
		setInspectContextLines(newValue);
	}
	
	/**
	 * Written to the plugin preference store under inspect.context.lines, which
	 * incrementContextLines reads back through the inherited getInspectContextLines.
	 */
	public void setInspectContextLines(int value) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("inspect.context.lines", value);
	}
	
	/**
	 * The value is in bytes and is stored under inspect.max.file.size.
	 */
	public void setInspectMaxFileSize(int bytes) {
		DVTPlugin.getDefault().getPreferenceStore().setValue("inspect.max.file.size", bytes);
	}
	
	@Override
	public IEditorPart getActiveEditor() {
		// A one-element array lets the lambda hand its result out; syncExec returns only after the
		// lambda has run, so the read below sees the value, and on the display thread itself it
		// runs at once.
		IEditorPart[] activeEditor = new IEditorPart[1];
		
		DVTUiUtils.getActiveWorkbenchShell().getDisplay()
				.syncExec(() -> activeEditor[0] = DVTFileUtils.getInstance().getActiveEditor());
		
		return activeEditor[0];
	}

	@Override
	protected List<IInspectViewInputContributor> getViewContributors() {
		return viewContributors;
	}

	@Override
	protected InspectViewAutoDetectIndentationPosition addAutoDetectedIndentationInformationAndGetHyperlinkPosition(IFile iFile,
			boolean addDetectIndentationInfo, StringBuilder content) {

		// Stays null unless detection info was both requested and found.
		InspectViewAutoDetectIndentationPosition inspectViewDetectIndentationPosition = null;

		if (addDetectIndentationInfo) {

			// Puts the indentation line on its own line even when the earlier content had no
			// trailing line feed; the line feed is added whether or not info is then found.
			if (!content.toString().endsWith("\n")) {
				content.append("\n");
			}
			String detectedIndentationInfo = getDetectedIndentationInfo(iFile);
			if(detectedIndentationInfo != null) {
				content.append(detectedIndentationInfo);
				// The position covers the trigger text at the very end of the content: with a
				// content length of 120 and the 23-character trigger, it starts at 97 with length
				// 23.
				int triggerLen = AUTO_DETECT_INDENTATION_TRIGGER.length();
				inspectViewDetectIndentationPosition =
						new InspectViewAutoDetectIndentationPosition(content.toString().length() - triggerLen,
								triggerLen, iFile);
			}
		}
		return inspectViewDetectIndentationPosition;
	}

	@Override
	public InspectViewInput processProblemsView(Map<String, Object> info, IProject project) {
		// In maps built by getProblemMarkerInfo the message is always a String, so the cast holds
		// there. Only the message line, after getMessage, is built here; it goes with an empty
		// input to the inherited overload that completes the text.
		final String msg = (String) info.get("message"); 			
		StringBuilder result = new StringBuilder();
		result.append("Message:          ").append(getMessage(msg));
		return processProblemsView(info, project, result, new InspectViewInput("")); 
	}
}
