/*
 * Static helpers behind the code templates view: they gather templates from accessible workspace
 * projects and from each nature's global template store, group them into a tree, edit the stores,
 * and insert a chosen template into the active editor. A nature's global store, document
 * partitioner and source viewer configuration are all fetched by executing the command mapped to
 * that nature in fGlobalTemplatesHandlersMap; the handler's List result is read at index 0, 1 and
 * 2. The nature of a template is always derived from its context id through
 * getNatureFromContextId, not from its project. The only shared state is the set of static
 * constant maps, which nothing here modifies.
 */
package ro.evvono.dvt.ui.views.templates;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.DocumentTemplateContext;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.TemplateContextType;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTPosition;

/*
 * Utility methods
 */
@SuppressWarnings("restriction")
public class TemplatesViewUtils extends TemplatesViewUtilsCommon {
	/*
	 * Context ids
	 */
	public static final String VLOG_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.vlogdt.templates.contextType.unknown";
	public static final String VLOG_TEMPLATE_CONTEXT_TYPE_STATEMENT = "ro.evvono.vlogdt.templates.contextType.statement";
	public static final String VLOG_TEMPLATE_CONTEXT_TYPE_MEMBER = "ro.evvono.vlogdt.templates.contextType.member";
	public static final String VLOG_TEMPLATE_CONTEXT_TYPE_ACTION = "ro.evvono.vlogdt.templates.contextType.action";
	public static final String VLOG_TEMPLATE_CONTEXT_TYPE_OTHER = "ro.evvono.vlogdt.templates.contextType.other";
	public static final String VLOG_TEMPLATE_CONTEXT_FILE_CONTENT = "ro.evvono.vlogdt.templates.contextType.file_content";
	public static final String VLOG_TEMPLATE_CONTEXT_JAVADOC_COMMENT = "ro.evvono.vlogdt.templates.contextType.javadoc_comment";
	
	/**
	 * Context ids for the e-language editors; getContextTypeRegistry registers this same set for
	 * both the edt and the slndt natures, and showTemplateProposalInEditor uses the file content
	 * id for both.
	 */
	public static final String E_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.edt.templates.contextType.unknown";
	public static final String E_TEMPLATE_CONTEXT_TYPE_STATEMENT = "ro.evvono.edt.templates.contextType.statement";
	public static final String E_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER = "ro.evvono.edt.templates.contextType.struct_member";
	public static final String E_TEMPLATE_CONTEXT_TYPE_ACTION= "ro.evvono.edt.templates.contextType.action";
	public static final String E_TEMPLATE_CONTEXT_FILE_CONTENT = "ro.evvono.edt.templates.contextType.file_content";

	/**
	 * VHDL context ids; getContextTypeRegistry registers them for VhdlNature, and the file content
	 * id is the one used when a VHDL template is inserted into an editor.
	 */
	public static final String VHDL_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.vhdldt.templates.contextType.unknown";
	public static final String VHDL_TEMPLATE_CONTEXT_TYPE_UNIT = "ro.evvono.vhdldt.templates.contextType.unit";
	public static final String VHDL_TEMPLATE_CONTEXT_TYPE_FILE_CONTENT = "ro.evvono.vhdldt.templates.contextType.file_content";
	public static final String VHDL_TEMPLATE_CONTEXT_TYPE_MEMBER = "ro.evvono.vhdldt.templates.contextType.member";
	public static final String VHDL_TEMPLATE_CONTEXT_TYPE_ACTION= "ro.evvono.vhdldt.templates.contextType.action";

	/**
	 * PSS context ids, registered by getContextTypeRegistry only for the pssdt nature.
	 */
	public static final String PSS_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.pssdt.templates.contextType.unknown";
	public static final String PSS_TEMPLATE_CONTEXT_TYPE_STATEMENT = "ro.evvono.pssdt.templates.contextType.statement";
	public static final String PSS_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER = "ro.evvono.pssdt.templates.contextType.struct_member";
	public static final String PSS_TEMPLATE_CONTEXT_TYPE_ACTION= "ro.evvono.pssdt.templates.contextType.action";
	public static final String PSS_TEMPLATE_CONTEXT_FILE_CONTENT = "ro.evvono.pssdt.templates.contextType.file_content";

	/**
	 * M-SDL context ids, registered by getContextTypeRegistry only for the msdldt nature.
	 */
	public static final String MSDL_TEMPLATE_CONTEXT_TYPE_ANY = "ro.evvono.msdldt.templates.contextType.unknown";
	public static final String MSDL_TEMPLATE_CONTEXT_TYPE_STATEMENT = "ro.evvono.msdldt.templates.contextType.statement";
	public static final String MSDL_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER = "ro.evvono.msdldt.templates.contextType.struct_member";
	public static final String MSDL_TEMPLATE_CONTEXT_TYPE_ACTION= "ro.evvono.msdldt.templates.contextType.action";
	public static final String MSDL_TEMPLATE_CONTEXT_FILE_CONTENT = "ro.evvono.msdldt.templates.contextType.file_content";

	// Maps
	public final static Map<String, String> fNaturesFullToNiceNameMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Keys are the six nature ids that getProjectNatures tests for; values are the display
			// labels returned by getNatureNiceName.
			put("ro.evvono.edt.enature", "e Language");
			put("ro.evvono.vlogdt.VlogNature", "SystemVerilog");
			put("ro.evvono.vhdldt.VhdlNature", "VHDL");
			put("ro.evvono.slndt.slnnature", "SLN");
			put("ro.evvono.msdldt.msdlnature", "M-SDL");
			put("ro.evvono.pssdt.pssnature", "PSS");
		}
	};

	public final static Map<String, String> fNaturesShortToFullNameMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Keys are the middle segment of each nature id, so "vhdldt" resolves to
			// "ro.evvono.vhdldt.VhdlNature" in getNatureFullNameFromShortName.
			put("edt", "ro.evvono.edt.enature");
			put("vlogdt", "ro.evvono.vlogdt.VlogNature");
			put("vhdldt", "ro.evvono.vhdldt.VhdlNature");
			put("slndt", "ro.evvono.slndt.slnnature");
			put("msdldt", "ro.evvono.msdldt.msdlnature");
			put("pssdt", "ro.evvono.pssdt.pssnature");
		}
	};

	public final static Map<String, String> fNaturesNiceToFullNameMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Inverse of fNaturesFullToNiceNameMap, read by getNatureFullNameFromNiceName; each
			// label must match its counterpart there exactly for a round trip to work.
			put("e Language", "ro.evvono.edt.enature");
			put("SystemVerilog", "ro.evvono.vlogdt.VlogNature");
			put("VHDL", "ro.evvono.vhdldt.VhdlNature");
			put("SLN", "ro.evvono.slndt.slnnature");
			put("M-SDL", "ro.evvono.msdldt.msdlnature");
			put("PSS", "ro.evvono.pssdt.pssnature");
		}
	};

	public final static Map<String, String> fNaturesMapShort2Full = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// Holds the same display-name keys and nature-id values as fNaturesNiceToFullNameMap.
			put("e Language", "ro.evvono.edt.enature");
			put("SystemVerilog", "ro.evvono.vlogdt.VlogNature");
			put("VHDL", "ro.evvono.vhdldt.VhdlNature");
			put("SLN", "ro.evvono.slndt.slnnature");
			put("M-SDL", "ro.evvono.msdldt.msdlnature");
			put("PSS", "ro.evvono.pssdt.pssnature");
		}
	};
 
	/*
	 * Map file natures to the command ids that provide the global template store,
	 * the document partitioner and the source viewer configuration
	 */
	private static final Map<String, String> fGlobalTemplatesHandlersMap = new HashMap<String, String>() {
		private static final long serialVersionUID = 1L;
		{
			// The key set decides which natures the store, partitioner and viewer configuration
			// lookups accept; any other nature gives an empty list or null without running a
			// command.
			put("ro.evvono.edt.enature", "ro.evvono.edt.global.templates");
			put("ro.evvono.slndt.slnnature", "ro.evvono.slndt.global.templates");
			put("ro.evvono.msdldt.msdlnature", "ro.evvono.msdldt.global.templates");
			put("ro.evvono.pssdt.pssnature", "ro.evvono.pssdt.global.templates");
			put("ro.evvono.vlogdt.VlogNature", "ro.evvono.vlogdt.global.templates");
			put("ro.evvono.vhdldt.VhdlNature", "ro.evvono.vhdldt.global.templates");
		}
	};

	/*
	 * Create and return a tree hierarchy containing all CustomTemplate objects.
	 * Order in hierarchy: root, nature, context id, template
	 */
	public static TemplateHierarchy createTemplatesHierarchy() {
		// Project templates are appended first and global ones after them, and with the
		// LinkedHashMap below this decides the order in which nature and context nodes appear.
		List<CustomTemplate> allTemplates = new LinkedList<>();
		List<Template> globalTemplates = new LinkedList<>();
		// Iterate through all projects in workspace
		List<IProject> allProjects = getAllProjectsFromWorkspace();
		// A set, so a nature shared by several projects has its global store queried once; two
		// VHDL projects still cause a single VHDL command execution.
		Set<String> workspaceNatures = new HashSet<String>();
		// Iterate through all projects
		for (IProject project : allProjects) {
			List<Template> projectTemplates = new LinkedList<>();
			List<String> natures = getProjectNatures(project);
			workspaceNatures.addAll(natures);
			for (String nature : natures) {
				projectTemplates.addAll(getProjectTemplates(project, nature));
			}
			for (Template template : projectTemplates) {
				// Project templates carry their owning project, while global templates are wrapped
				// with a null project further down.
				allTemplates.add(new CustomTemplate(template, project));
			}
		}
		// Collect the global templates of every nature found in the workspace
		for (String nature : workspaceNatures) {
			globalTemplates.addAll(getGlobalTemplates(nature));
		}
		for (Template template : globalTemplates) {
			allTemplates.add(new CustomTemplate(template,null));
		}
		
		// Group them in the hierarchy
		Map<String, Map<String, List<CustomTemplate>>> model = new LinkedHashMap<>();
		for (CustomTemplate template : allTemplates) {
			String contextId = template.getContextTypeId();
			// Grouping uses the nature implied by the context id, so a template sits under that
			// nature whichever project it came from.
			String nature = getNatureFromContextId(contextId);
			Map<String, List<CustomTemplate>> natures = null;
			if (model.containsKey(nature)) {
				natures = model.get(nature);
			} else {
				natures = new LinkedHashMap<>();
			}
			List<CustomTemplate> categories = null;
			if (natures.containsKey(contextId)) {
				categories = natures.get(contextId);
			} else {
				categories = new ArrayList<>();
			}
			categories.add(template);
			// Putting the inner list and map back on every pass is a no-op for existing entries
			// and is what stores newly created ones.
			natures.put(contextId, categories);
			model.put(nature, natures);
		}
		// Root node with an empty key; its children are nature nodes, their children context
		// nodes, and the leaves wrap single templates.
		TemplateHierarchy hierarchyRoot = new TemplateHierarchy("", "root", null);
		for (Map.Entry<String, Map<String, List<CustomTemplate>>> natureEntry : model.entrySet()) {
			// Each node receives its parent at construction and is then added to that parent's
			// children once its own subtree is filled. For example, one VHDL project template in a
			// "member" context plus two global VHDL "unit" templates yields root -> VHDL nature ->
			// two context nodes holding one and two leaves.
			TemplateHierarchy natureHierarchy = new TemplateHierarchy(natureEntry.getKey(),
					"nature", hierarchyRoot);
			Map<String, List<CustomTemplate>> natureChildren = natureEntry.getValue();
			for (Map.Entry<String, List<CustomTemplate>> contextEntry : natureChildren.entrySet()) {
				TemplateHierarchy contextHierarchy = new TemplateHierarchy(contextEntry.getKey(),
						"context", natureHierarchy);
				List<CustomTemplate> contextChildren = contextEntry.getValue();
				for (CustomTemplate template : contextChildren) {
					TemplateHierarchy templateHierarchy = new TemplateHierarchy(template,
							"template", contextHierarchy);
					contextHierarchy.addChild(templateHierarchy);
				}
				natureHierarchy.addChild(contextHierarchy);
			}
			hierarchyRoot.addChild(natureHierarchy);
		}		
		return hierarchyRoot;
	}

	/*
	 * Return the natures set for project
	 */
	public static List<String> getProjectNatures(IProject project) {
		// Result order is fixed by the order of the checks below, not by the project description.
		List<String> natures = new ArrayList<String>();
		try {
			// hasNature throws for a closed or missing project; natures found before the exception
			// are still returned and the error is logged.
			if (project.hasNature("ro.evvono.edt.enature")) {
				natures.add("ro.evvono.edt.enature");
			}
			if (project.hasNature("ro.evvono.slndt.slnnature")) {
				natures.add("ro.evvono.slndt.slnnature");
			}
			if (project.hasNature("ro.evvono.msdldt.msdlnature")) {
				natures.add("ro.evvono.msdldt.msdlnature");
			}
			if (project.hasNature("ro.evvono.pssdt.pssnature")) {
				natures.add("ro.evvono.pssdt.pssnature");
			}
			if (project.hasNature("ro.evvono.vlogdt.VlogNature")) {
				natures.add("ro.evvono.vlogdt.VlogNature");
			}
			if (project.hasNature("ro.evvono.vhdldt.VhdlNature")) {
				natures.add("ro.evvono.vhdldt.VhdlNature");
			}
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
		return natures;
	}

	/*
	 * Get nice names for file nature types
	 */
	public static String getNatureNiceName(String natureFullName) {
		// Only the six known nature ids pass; any other id yields "" rather than null, while a
		// null argument throws on equals.
		if (!natureFullName.equals("ro.evvono.edt.enature") && !natureFullName.equals("ro.evvono.slndt.slnnature")
				&& !natureFullName.equals("ro.evvono.msdldt.msdlnature") && !natureFullName.equals("ro.evvono.pssdt.pssnature")
				&& !natureFullName.equals("ro.evvono.vlogdt.VlogNature") && !natureFullName.equals("ro.evvono.vhdldt.VhdlNature"))
			return "";
		return fNaturesFullToNiceNameMap.get(natureFullName);
	}

	/*
	 * Get nature full name from nice name
	 */
	public static String getNatureFullNameFromNiceName(String natureNiceName) {
		// Unknown labels such as "Verilog" yield "" instead of null.
		if (fNaturesNiceToFullNameMap.containsKey(natureNiceName)) {
			return fNaturesNiceToFullNameMap.get(natureNiceName);
		}
		return "";
	}

	/*
	 * Get nature full name from short name
	 */
	public static String getNatureFullNameFromShortName(String natureShortName) {
		// Unknown short names yield "" instead of null.
		if (fNaturesShortToFullNameMap.containsKey(natureShortName)) {
			return fNaturesShortToFullNameMap.get(natureShortName);
		}
		return "";
	}
	
	/*
	 * Get code templates associated with the given nature from the global template store
	 */
	public static List<Template> getGlobalTemplates(String nature) {
		// An unsupported nature gets a fresh mutable empty list without any command being run.
		if (!fGlobalTemplatesHandlersMap.containsKey(nature)) {
			return new ArrayList<Template>();
		}
		Template[] templates = new Template[] {};

		// The store is fetched by executing the nature's command on every call; nothing is cached.
		TemplateStore store = getTemplateStore(null, nature, true);
		if (store == null) {
			return Arrays.asList(templates);
		}
		templates = store.getTemplates();
		// Arrays.asList gives a fixed-size list backed by the returned array, so callers can read
		// or copy it, as createTemplatesHierarchy does with addAll, but not add to it.
		return Arrays.asList(templates);
	}
	
	/*
	 * Get a global template with a given name
	 */
	public static Template getGlobalTemplate(String nature, String templateName) {
		// Linear scan returning the first template whose name matches exactly, case included; null
		// if the nature has no templates or none matches.
		List<Template> templates = getGlobalTemplates(nature);
		if (templates == null || templates.isEmpty())
			return null;
		for (Template t : templates) {
			if (t.getName().equals(templateName))
				return t;
		}
		return null;
	}
	
	/*
	 * Get the template store for a nature; only the global store is available,
	 * obtained by executing the nature's global templates command
	 */
	public static TemplateStore getTemplateStore(IProject project, String nature, boolean global) {
		// The project argument is not read; only the nature and the global flag matter.
		if (!fGlobalTemplatesHandlersMap.containsKey(nature)) {
			return null;
		}
		// With global false this always returns null, so project-scoped templates have no store
		// here.
		if (global == true) {
			String commandId = fGlobalTemplatesHandlersMap.get(nature);
			IWorkbenchWindow activeWorkbenchWindow = ro.evvono.dvt.ui.Utils.getActiveWorkbenchWindow();
			if (activeWorkbenchWindow == null)
				return null;
			IHandlerService handlerService = activeWorkbenchWindow.getService((IHandlerService.class));
			try {
				// The command runs with no event; its handler is expected to return a List whose
				// first element is the store.
				Object result = handlerService.executeCommand(commandId, null);
				if (!(result instanceof List<?>))
					return null;
				List<?> listResult = (List<?>) result;
				// An empty list or a wrong element type throws here; the catch logs it and returns
				// null.
				return (TemplateStore) listResult.get(0);
			} catch (Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
				return null;
			}
		}
		// Reached only when global is false.
		return null;
	}
	
	/*
	 * Gets the document partitioner for a language 
	 */
	public static IDocumentPartitioner getDocumentPartitioner(String nature) {
		if (!fGlobalTemplatesHandlersMap.containsKey(nature)) {
			return null;
		}
		// Same command as the template store; the partitioner is read from index 1 of its List
		// result, and each call executes the command again.
		String commandId = fGlobalTemplatesHandlersMap.get(nature);
		IWorkbenchWindow activeWorkbenchWindow = ro.evvono.dvt.ui.Utils.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return null;
		IHandlerService handlerService = activeWorkbenchWindow.getService((IHandlerService.class));
		try {
			Object result = handlerService.executeCommand(commandId, null);
			if (!(result instanceof List<?>))
				return null;
			List<?> listResult = (List<?>) result;
			return (IDocumentPartitioner) listResult.get(1);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}
	
	/*
	 * Gets the document partitioning string for a nature
	 */
	public static String getDocumentPartitioning(String nature) {
		// The edt and slndt natures share "__e_partitioning"; any other nature yields "", and null
		// throws.
		if (nature.equals("ro.evvono.vlogdt.VlogNature"))
			return "__vlog_partitioning";
		if (nature.equals("ro.evvono.edt.enature"))
			return "__e_partitioning";
		if (nature.equals("ro.evvono.slndt.slnnature"))
			return "__e_partitioning";
		if (nature.equals("ro.evvono.pssdt.pssnature"))
			return "__pss_partitioning";
		if (nature.equals("ro.evvono.msdldt.msdlnature"))
			return "__msdl_partitioning";
		if (nature.equals("ro.evvono.vhdldt.VhdlNature"))
			return "__vhdl_partitioning";
		return "";
	}
	
	/*
	 * Gets the source viewer configuration for a language
	 */
	public static SourceViewerConfiguration getSourceViewerConfiguration(String nature) {
		if (!fGlobalTemplatesHandlersMap.containsKey(nature)) {
			return null;
		}
		// Same command again, with the source viewer configuration read from index 2 of its
		// result.
		String commandId = fGlobalTemplatesHandlersMap.get(nature);
		IWorkbenchWindow activeWorkbenchWindow = ro.evvono.dvt.ui.Utils.getActiveWorkbenchWindow();
		if (activeWorkbenchWindow == null)
			return null;
		IHandlerService handlerService = activeWorkbenchWindow.getService((IHandlerService.class));
		try {
			Object result = handlerService.executeCommand(commandId, null);
			if (!(result instanceof List<?>))
				return null;
			List<?> listResult = (List<?>) result;
			return (SourceViewerConfiguration) listResult.get(2);
		} catch (Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
			return null;
		}
	}
	
	/*
	 * Gets the template store for a given custom template
	 */
	public static TemplateStore getTemplateStore(CustomTemplate template) {
		// Nature comes from the context id, and isGlobal picks the store, so a non-global template
		// maps to null and the add and delete helpers below do nothing for it.
		String contextId = template.getContextTypeId();
		String nature = getNatureFromContextId(contextId);
		return getTemplateStore(template.getProject(), nature, template.isGlobal());
	}
	
	public static ContextTypeRegistry getContextTypeRegistry(String nature) {
		// A new registry is built on every call; an unknown nature gets an empty one, and
		// getContextType on it returns null, a case showTemplateProposalInEditor covers.
		ContributionContextTypeRegistry fRegistry = new ContributionContextTypeRegistry();
		if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_TYPE_ANY);
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_TYPE_STATEMENT);
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_TYPE_MEMBER);
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_TYPE_ACTION);
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_TYPE_OTHER);
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_FILE_CONTENT);
			fRegistry.addContextType(VLOG_TEMPLATE_CONTEXT_JAVADOC_COMMENT);
		} else if (nature.equals("ro.evvono.edt.enature")) {
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_ANY);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_STATEMENT);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_ACTION);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_FILE_CONTENT);
		} else if (nature.equals("ro.evvono.slndt.slnnature")) {
			fRegistry = new ContributionContextTypeRegistry();
			// The slndt nature registers exactly the e-language context ids.
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_ANY);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_STATEMENT);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_TYPE_ACTION);
			fRegistry.addContextType(E_TEMPLATE_CONTEXT_FILE_CONTENT);
		} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType(PSS_TEMPLATE_CONTEXT_TYPE_ANY);
			fRegistry.addContextType(PSS_TEMPLATE_CONTEXT_TYPE_STATEMENT);
			fRegistry.addContextType(PSS_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER);
			fRegistry.addContextType(PSS_TEMPLATE_CONTEXT_TYPE_ACTION);
			fRegistry.addContextType(PSS_TEMPLATE_CONTEXT_FILE_CONTENT);
		} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType(MSDL_TEMPLATE_CONTEXT_TYPE_ANY);
			fRegistry.addContextType(MSDL_TEMPLATE_CONTEXT_TYPE_STATEMENT);
			fRegistry.addContextType(MSDL_TEMPLATE_CONTEXT_TYPE_STRUCT_MEMBER);
			fRegistry.addContextType(MSDL_TEMPLATE_CONTEXT_TYPE_ACTION);
			fRegistry.addContextType(MSDL_TEMPLATE_CONTEXT_FILE_CONTENT);
		} else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
			fRegistry = new ContributionContextTypeRegistry();
			fRegistry.addContextType(VHDL_TEMPLATE_CONTEXT_TYPE_ANY);
			fRegistry.addContextType(VHDL_TEMPLATE_CONTEXT_TYPE_ACTION);
			fRegistry.addContextType(VHDL_TEMPLATE_CONTEXT_TYPE_MEMBER);
			fRegistry.addContextType(VHDL_TEMPLATE_CONTEXT_TYPE_UNIT);
			fRegistry.addContextType(VHDL_TEMPLATE_CONTEXT_TYPE_FILE_CONTENT);
		}
		return fRegistry;
	}
	
	public static String getNiceContextId(String contextId) {
		// Looks the id up in fFullContextIdToNiceContextIdMap; an unknown id yields "".
		if(!fFullContextIdToNiceContextIdMap.containsKey(contextId)) return "";
		return fFullContextIdToNiceContextIdMap.get(contextId);
	}
	
	/*
	 * Return all projects in the current workspace
	 */
	public static List<IProject> getAllProjectsFromWorkspace() {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		List<IProject> openProjects = new ArrayList<IProject>();
		for (IProject project : projects) {
			// isAccessible filters out closed and non-existent projects.
			if (project.isAccessible()) {
				openProjects.add(project);
			}
		}
		return openProjects;
	}
	
	public static Set<String> getAllProjectsNamesFromWorkspace() {
		List<IProject> projects = getAllProjectsFromWorkspace();
		Set<String> names = new HashSet<String>();
		for(IProject p:projects){
			// A name is kept only when the project has the DVT nature and a ".dvt" file exists in
			// its root folder on disk; the set removes duplicates.
			if(p.isAccessible() && ro.evvono.dvt.utils.Utils.hasDvtNature(p)){
				File propertiesFile = new File(p.getLocation().toFile(),".dvt");
				if(propertiesFile.exists()){
					names.add(p.getName());
				}
			}
		}
		return names;
	}

	public static IProject getProject(String name) {
		// Returns a workspace handle even if no such project exists; callers must check exists or
		// isAccessible themselves.
		return ResourcesPlugin.getWorkspace().getRoot().getProject(name);
	}
	
	
	
	// Add a template to a store
	public static void addTemplateToStore(CustomTemplate template) {
		try{
			TemplateStore store = getTemplateStore(template);
			if(store == null) return;
			// The template is added as enabled, and save writes the whole store; a save failure is
			// logged and the in-memory addition stays.
			store.add(new TemplatePersistenceData(template, true));
			store.save();
		}catch(IOException e){
			DVTLogger.INSTANCE.logError(e);
		}
	}

	// Delete a template from a store
	public static void deleteTemplateFromStore(CustomTemplate template) {
		try{
			TemplateStore store = getTemplateStore(template);
			if(store == null) return;
			// getTemplateData(false) leaves out entries already marked deleted.
			TemplatePersistenceData[] data = store.getTemplateData(false);
	        TemplatePersistenceData persistenceData = null;
	        for(TemplatePersistenceData tdp:data) {
	        	// Matching uses Template.equals; if several entries match, the last one found is
	        	// deleted.
	        	if(tdp.getTemplate().equals(template)) persistenceData = tdp;
	        }
            // Nothing matched, so the store is left unsaved.
            if(persistenceData == null) return;
            store.delete(persistenceData);
            store.save();
            return;
		}catch(Exception ex){
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	// Check if the given template matches the CustomTemplate
	public static boolean matchingTemplates(Template customTemplate, Template actualTemplate) {
		return customTemplate.equals(actualTemplate);
	}

	// Update the CodeTemplatesView(s)
	public static void updateTemplatesView() {
		// Zero delay: the views are updated with no wait.
		TemplatesViewUtils.updateTemplatesView(0l);
	}
	
	// Update the CodeTemplatesView(s), waiting the given delay before each update
	public static void updateTemplatesView(long mSecs) {
		// Runs later on the UI thread, so calling this from a background thread is fine.
		PlatformUI.getWorkbench().getDisplay().asyncExec(() -> {
			IViewReference[] viewRefs = PlatformUI
					.getWorkbench().getActiveWorkbenchWindow().getActivePage().getViewReferences();
			for (IViewReference viewRef : viewRefs) {
				// getView(true) restores the view if it was not yet created.
				if (viewRef.getId().equals("ro.evvono.dvt.ui.views.templates.CodeTemplatesView")) {
					CodeTemplatesView view = (CodeTemplatesView) viewRef.getView(true);
					// The sleep blocks the UI thread once per matching view, so a 200 ms delay
					// with two open views stalls it for about 400 ms; an interrupt is swallowed.
					try{ Thread.sleep(mSecs);} catch(Exception ex){}
					view.update(null); 
				}
			}
		});
	}
	
	/**
	 * Returns true only when the template was applied; every missing editor, selection, provider
	 * or document returns false with no change.
	 */
	public static boolean showTemplateProposalInEditor(CustomTemplate template) {
		if(template==null) return false;
		Object activeEditor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor();
		// For a multi-page editor the selected page is used, and only when that page is a text
		// editor.
		if (activeEditor instanceof MultiPageEditorPart) {
			Object activePage = ((MultiPageEditorPart) activeEditor).getSelectedPage();
			if (!(activePage instanceof AbstractTextEditor)) {
				return false;
			} else {
				activeEditor = (AbstractTextEditor) activePage;
			}
		}

		if (!(activeEditor instanceof AbstractTextEditor)) {
			return false;
		}

		AbstractTextEditor editor = (AbstractTextEditor) activeEditor;
		DVTEditor dvtEditor = ((editor instanceof DVTEditor)) ? (DVTEditor) activeEditor : null;

		ISelectionProvider selectionProvider = editor.getSelectionProvider();
		if (selectionProvider == null) {
			return false;
		}

		ISelection selection = selectionProvider.getSelection();
		if (!(selection instanceof ITextSelection)) {
			return false;
		}

		ITextSelection textSelection = (ITextSelection) selection;
		int offset = textSelection.getOffset();
		// An offset of -1, meaning no selection, is treated as the start of the document.
		if (offset == -1) {
			offset = 0;
		}

		IDocumentProvider documentProvider = editor.getDocumentProvider();
		if (documentProvider == null) {
			return false;
		}

		IEditorInput editorInput = editor.getEditorInput();
		if (editorInput == null) {
			return false;
		}

		IDocument document = documentProvider.getDocument(editorInput);
		if (document == null) {
			return false;
		}

		try {
			// Whatever context id the template has, the file content context of its nature is used
			// for insertion.
			String nature = getNatureFromContextId(template.getContextTypeId());
			TemplateContextType contextType = null;

			if (nature.equals("ro.evvono.vlogdt.VlogNature")) {
				contextType = getContextTypeRegistry(nature).getContextType(VLOG_TEMPLATE_CONTEXT_FILE_CONTENT);
			} else if (nature.equals("ro.evvono.edt.enature")) {
				contextType = getContextTypeRegistry(nature).getContextType(E_TEMPLATE_CONTEXT_FILE_CONTENT);
			} else if (nature.equals("ro.evvono.slndt.slnnature")) {
				contextType = getContextTypeRegistry(nature).getContextType(E_TEMPLATE_CONTEXT_FILE_CONTENT);
			} else if (nature.equals("ro.evvono.msdldt.msdlnature")) {
				contextType = getContextTypeRegistry(nature).getContextType(MSDL_TEMPLATE_CONTEXT_FILE_CONTENT);
			} else if (nature.equals("ro.evvono.pssdt.pssnature")) {
				contextType = getContextTypeRegistry(nature).getContextType(PSS_TEMPLATE_CONTEXT_FILE_CONTENT);
			} else if (nature.equals("ro.evvono.vhdldt.VhdlNature")) {
				contextType = getContextTypeRegistry(nature).getContextType(VHDL_TEMPLATE_CONTEXT_TYPE_FILE_CONTENT);
			}
			if (contextType == null) {
				// Unknown natures, or ids not found in the registry, fall back to a plain context
				// type.
				contextType = new TemplateContextType();
			}

			DVTPosition dvtPosition = new DVTPosition(offset);

			DocumentTemplateContext context = new DocumentTemplateContext(contextType, document, dvtPosition);

			// Text from the start of the selection's first line up to the caret; with "    foo("
			// and the caret after "(", this is 8 characters, which determineOffsetIndent turns
			// into 8 spaces.
			String line = document.get(document.getLineOffset(textSelection.getStartLine()),
					offset - document.getLineOffset(textSelection.getStartLine()));
			String indent = determineOffsetIndent(line);
			// A copy of the template is built with every following line indented to the caret
			// column, so the stored template is never changed.
			CustomTemplate customTemplate = new CustomTemplate(
																				new Template(template.getName(),
																											template.getDescription(),
																											template.getContextTypeId(),
																											indentCodeTemplate(template.getPattern(), indent),
																											template.isAutoInsertable()),
																				template.getProject());

			// In a DVT editor the indented pattern is further replaced by the result of
			// formatReplacementString, which receives a supplier for the editor's source viewer
			// configuration.
			if (dvtEditor != null) {
				// format the replacement string for the given template
				
				String formattedReplacementString = formatReplacementString(
						() -> dvtEditor.makeSourceViewerConfiguration(), customTemplate, dvtEditor, offset);
				customTemplate.setPattern(formattedReplacementString);
			}

			// An empty pattern, for example after formatting, inserts nothing and returns false.
			if(customTemplate.getPattern().isEmpty())
				return false;
			
			TemplateProposal proposal = new TemplateProposal(customTemplate, context, new Region(offset, document.getLength()),
					null, 0);
			ITextViewer viewer = getViewer((IEditorPart) activeEditor);
			// No trigger character and no modifier state; the proposal expands at offset within
			// the editor's viewer.
			proposal.apply(viewer, '\0', 0, offset);
			((IEditorPart) activeEditor).setFocus();
			return true;
		} catch (Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
		return false;
	}
	
	private static ITextViewer getViewer(IEditorPart editor) {
		// DVT editors expose their viewer directly, so reflection is needed only for other text
		// editors.
		if (editor instanceof DVTEditor) {
			return ((DVTEditor) editor).getTextViewer();
		} else if (!(editor instanceof AbstractTextEditor)){
			return null;
		}
		
		try {
			// getSourceViewer is protected, so it is called reflectively
			Method method = AbstractTextEditor.class.getDeclaredMethod("getSourceViewer");
			// Without setAccessible the protected method could not be invoked from this class.
			method.setAccessible(true);
			Object returnedObject = method.invoke(editor);

			// Null when the editor has no viewer yet.
			if (!(returnedObject instanceof ITextViewer)) {
				return null;
			}
			return (ITextViewer) returnedObject;
		} catch (Throwable e) {
			DVTLogger.INSTANCE.logError(e);
			return null;
		}
	}

	private static String indentCodeTemplate(String codeTemplate, String indent) {
		// Inserts the indent after each line break that is followed by another character, so the
		// first line is unindented and empty lines or a trailing break stay bare; "begin\nx;\nend"
		// with indent "  " becomes "begin\n  x;\n  end", and "\r\n" counts as one break.
		codeTemplate = codeTemplate.replaceAll("(\r\n|\r|\n)(.)", "$1"+indent+"$2");
		return codeTemplate;
	}

	/**
	 * Determines the indentation matching the given string so it can be reused: tabs are
	 * kept and every other character is replaced by a space.
	 */
	public static String determineOffsetIndent(String line) {
		// The result has the same length as the input; "\tfoo(" becomes a tab followed by four
		// spaces, so tab stops line up.
		StringBuilder result = new StringBuilder();

		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if (c == '\t')
				result.append(c);
			else
				result.append(' ');
		}
		return result.toString();
	}
	
	/**
	 * Copies only the leading run of spaces and tabs and stops at the first other character; "
	 * \tx = 1" yields "  \t", and an empty line or one starting with text yields "".
	 */
	public static String determineOffsetIndentExclusive(String line) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < line.length(); i++) {
			char c = line.charAt(i);
			if(c != '\t' && c !=' ')
				break;
			else
				result.append(c);
		}
		return result.toString();
	}
}
