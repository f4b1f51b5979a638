package ro.evvono.dvt.model.reflection;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.LanguageKind;
import ro.evvono.dvt.buildconfig.BCFileInstance;
import ro.evvono.dvt.buildconfig.IBuildConfigParserConstants;
import ro.evvono.dvt.buildconfig.IncrementalElaborationKind;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.diagrams.DProgressMonitor;
import ro.evvono.dvt.diagrams.ch.ICHDiagram;
import ro.evvono.dvt.diagrams.ch.model.CHRoot;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.FileCompileInfo;
import ro.evvono.dvt.model.persistence.PersistenceBase;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.util.RfSearchUtils;
import ro.evvono.dvt.ui.actions.history.HistoryItem;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.pathmanager.DesignPathManager;
import ro.evvono.dvt.ui.views.BCXmlTopSaverViewType;
import ro.evvono.dvt.ui.views.DVTXmlSaveConfig;
import ro.evvono.dvt.ui.views.HistoryItemType;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.DVTRfNameTypeScopeHelper;
import ro.evvono.dvt.ui.views.lazy.views.designhierarchy.NamedElementAndConfigInfo;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

/**
 * Manager of the RF projects
 *
 */
public abstract class RfMixedLangManagerCommon {
	/**
	 * Map that keeps relation between a project and its project in an intermediate representation
	 */
	protected Map<IProject, RfMixedLangProject> fMixedLangProjects = new HashMap<IProject, RfMixedLangProject>();
	

	/**
	 * Map that keeps the persistence for each project
	 */
	protected Map<IProject, Map<String, PersistenceBase>> fPersistenceMap =
			new ConcurrentHashMap<IProject, Map<String, PersistenceBase>>();

	protected void removeRfMixedLangProject(IProject project) {
		// The project is closed before its entry is dropped, and its cached persistences are
		// discarded with it. A project that was never registered is left alone, including any
		// persistence cached for it.
		if ( fMixedLangProjects.containsKey(project)) {
			fMixedLangProjects.get(project).close();
			fMixedLangProjects.remove(project);
			fPersistenceMap.remove(project);
		}
	}

	/***********************************************************************************************
	 * Methods for Reflection Extension Point
	 **********************************************************************************************/
	/** The ID of the extension point */
	public static final String DVT_REFLECTION_EXTENSION_POINT_ID = "ro.evvono.dvt.reflectionContributors";
	/** The name of the element to search for */
	public static final String DVT_REFLECTION_CONTRIBUTOR_ELEMENT = "reflectionContributor";
	/** The ID of the search extension point */
	public static final String DVT_SEARCH_EXTENSION_POINT_ID = "ro.evvono.dvt.searchContributors";
	/** The name of the search contributor element */
	public static final String DVT_SEARCH_CONTRIBUTOR_ELEMENT = "searchContributor";
	/** The ID of the GUI search extension point */
	public static final String DVT_GUI_SEARCH_EXTENSION_POINT_ID = "ro.evvono.dvt.guiSearchContributors";
	/** The name of the GUI search contributor element */
	public static final String DVT_GUI_SEARCH_CONTRIBUTOR_ELEMENT = "guiSearchContributor";
	
	public DVTSourceViewerConfiguration getSourceViewerConfigurationForFile( String fileNature, IProject project) {
		if (fileNature == null || project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			// The first enabled contributor whose nature matches wins, in the order returned by
			// getReflectionContributor.
			if ( fileNature.equals(contributor.getNature())) {
				return contributor.getSourceViewerConfiguration();
			}
		}
		return null;
	}
	
	
	/**
	 * Clears the mixed language projects.
	 */
	public void reset() {
		// Only the project map is cleared. Cached persistences in fPersistenceMap remain, and the
		// projects are not closed, unlike removeRfMixedLangProject.
		fMixedLangProjects.clear();
	}
	
	
	protected abstract List<IReflectionContributor> getReflectionContributor();
	
	protected abstract RfMixedLangProject getRfMixedLangProject(IProject project, boolean create);
	
	/***********************************************************************************************
	 * Methods for persistence
	 **********************************************************************************************/
	
	public PersistenceBase getPersistence( IProject project, String nature) {
		if (project == null || nature == null) {
			return null;
		}
		// The outer map is concurrent, but this get-then-put is not atomic, and the inner map is a
		// plain HashMap. Two threads racing on a new project can each install their own inner map,
		// and the later put discards entries made through the earlier one.
		Map<String, PersistenceBase> persistenceByNature = fPersistenceMap.get(project);
		if (persistenceByNature == null) {
			persistenceByNature = new HashMap<String, PersistenceBase>();
			fPersistenceMap.put(project, persistenceByNature);
		}
		PersistenceBase persistence = persistenceByNature.get(nature);
		if (persistence == null) {
			List<IReflectionContributor> contributors = getEnabledContributors( project);
			for ( IReflectionContributor contributor : contributors) {
				if ( !nature.equals(contributor.getNature())) {
					continue;
				}
				// Every enabled contributor whose nature matches is asked to make a persistence,
				// and each one overwrites the map entry. With several matches, the last
				// contributor in list order wins. With none, null is returned and nothing is
				// cached, so the lookup is repeated on the next call.
				persistence = contributor.makePersistence(project);
				persistenceByNature.put(nature, persistence);
			}
			return persistence;
		}
		return persistence;
	}
	
	public Map<String, PersistenceBase> getPersistenceMap( IProject project) {
		return fPersistenceMap.get(project);
	}

	protected abstract IProject getProject();

	/***********************************************************************************************
	 * Methods for Elaboration Memory (ELMemory)
	 **********************************************************************************************/
	/**
	 * Returns the ELMemory instance of the project
	 * 
	 * @param project the project
	 * @return the ELMemory instance of the project
	 */
	public IELMemory getELMemory(IProject project) {
		if (project == null) {
			return null;
		}

		ELManager elManager = getELManager(project);
		if (elManager == null) {
			return null;
		}

		return elManager.getMemory();
	}
	

	/**
	 * Returns the ELManager of the project
	 * 
	 * @param project the project
	 * @return the ELManager of the project
	 */
	public ELManager getELManager(IProject project) {
		if (project == null) {
			return null;
		}

		// Passes create=false, so a project not yet registered yields null rather than being
		// created as a side effect of a query.
		RfMixedLangProject mixedLangProj = getRfMixedLangProject(project, false);
		if (mixedLangProj == null) {
			return null;
		}

		return mixedLangProj.getELManager();
	}


	/**
	 * Returns the non-elaboration manager of the project
	 * 
	 * @param project the project
	 * @return the non-elaboration manager of the project
	 */
	public ELManager getNonELManager(IProject project) {
		if (project == null) {
			return null;
		}

		RfMixedLangProject mixedLangProj = getRfMixedLangProject(project, false);
		if (mixedLangProj == null) {
			return null;
		}

		return mixedLangProj.getNonELManager();
	}
	
	/***********************************************************************************************
	 * Elaborate Indexing
	 **********************************************************************************************/
	/**
	 * Elaborate the mixed language project associated with the project
	 * 
	 * @param project the project
	 * @param reportToConsole
	 * @param hideImplicitTopsWarning 
	 */
	public void elaborate(IProject project, boolean reportToConsole, boolean hideImplicitTopsWarning) {

		// Check the parameter
		if (project == null) {
			return;
		}

		// Get corresponding mixed language project
		RfMixedLangProject mixedLangProj = getRfMixedLangProject(project, false);
		if (mixedLangProj == null) {
			return;
		}

		// Elaboration is only meaningful for projects carrying the Verilog or the VHDL nature.
		// Other projects return before the design hierarchy is frozen, so freeze and unfreeze
		// always stay paired.
		if ( !DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature") && !DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			return;
		}

		// Freeze the design hierarchy
		DesignPathManager.getInstance().freeze(project);

		// Elaborate the project
		try {
			// Runs with the third argument FALSE and the last false; the FULL incremental path
			// passes TRUE, TRUE, TRUE, false instead. The finally block runs even if this throws,
			// so linter specs are still collected and the design hierarchy never stays frozen.
			mixedLangProj.elaborate(reportToConsole, hideImplicitTopsWarning, Boolean.FALSE, false);
		}
		finally {
			
			// Initialize local elaboration specs
			mixedLangProj.collectLinterElabSpecs();
			
			// Unfreeze the design hierarchy
			DesignPathManager.getInstance().unfreeze(project);
		}

	}

	/**
	 * Elaborates incrementally the mixed language project associated with the project
	 * 
	 * @param project the project
	 * @param kind the incremental elaboration kind (Adaptive/Full/None)
	 */
	public synchronized void incrementalElaborate(IProject project, IncrementalElaborationKind kind) {

		// Check the parameter
		if (project == null) {
			return;
		}

		// Get corresponding mixed language project
		RfMixedLangProject mixedLangProj = getRfMixedLangProject(project, false);
		if (mixedLangProj == null) {
			return;
		}

		// As in elaborate, this returns before freezing, so freeze is never reached without the
		// matching unfreeze in finally.
		if ( !DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature") && !DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			return;
		}

		// Freeze the design hierarchy
		DesignPathManager.getInstance().freeze(project);

		// Incremental elaborate the project
		try {
			// Get the incremental elaboration kind
			if (kind == IncrementalElaborationKind.ADAPTIVE) {
				mixedLangProj.elaborateIncrementalAdaptive();
			}
			else if (kind == IncrementalElaborationKind.FULL) {
				mixedLangProj.elaborate(Boolean.FALSE, Boolean.TRUE, Boolean.TRUE, false);
			}
			else if (kind == IncrementalElaborationKind.NONE) {
				mixedLangProj.elaborateIncrementalNone();
			}
		} finally {
			
			// Re-initialize local elaboration specs
			mixedLangProj.collectLinterElabSpecs();
			
			// Unfreeze the design hierarchy
			DesignPathManager.getInstance().unfreeze(project);
			
			// Check if it was any modification in the tree
			ELManager manager = mixedLangProj.getELManager();
			// A FULL rebuild always refreshes views. For the other kinds, views are notified only
			// if the elaboration manager exists and reports dirty memory, so an ADAPTIVE or NONE
			// pass that changed nothing sends no notification.
			boolean updateView = (kind == IncrementalElaborationKind.FULL)
					|| (manager != null && manager.hasDirtyMemory());
			
			// Notify with modification
			if (updateView) {
				// This runs inside finally, so listeners are notified even when the elaboration
				// above threw. Any exception thrown from here replaces the original one.
				notifyIncrementalElaboration();
			}
		}
	}
	
	protected abstract void notifyIncrementalElaboration();

	/**
	 * Check if given file was compiled as a given nature.
	 *
	 * @param project  the project of the file
	 * @param parserPath  the file to check
	 * @param dvtNature  the DVT language nature (Vlog or VHDL)
	 *
	 * @return  TRUE if file was compiled as the given language, FALSE otherwise
	 */
	public boolean isCompiledAs(IProject project, ParserPath parserPath, String dvtNature) {
		// Reads the map directly instead of calling getRfMixedLangProject, so unregistered
		// projects give false and are never created here.
		RfMixedLangProject rfMixedLangProject = fMixedLangProjects.get(project);
		if ( rfMixedLangProject == null) {
			return false;
		}
		return rfMixedLangProject.isCompiledAs(parserPath, dvtNature);
	}
	
	/**
	 * Check if given file was compiled as a given nature.
	 *
	 * @param file  the file to check
	 * @param dvtNature  the DVT language nature (Vlog or VHDL)
	 *
	 * @return  TRUE if file was compiled as the given language, FALSE otherwise
	 */
	public boolean isCompiledAs(IFile file, String dvtNature) {
		// Assumes a non-null file; a null file throws NullPointerException.
		RfMixedLangProject rfMixedLangProject = fMixedLangProjects.get(file.getProject());
		if ( rfMixedLangProject == null) {
			return false;
		}
		return rfMixedLangProject.isCompiledAs(file, dvtNature);
	}

	/***********************************************************************************************
	 * Methods for searching
	 **********************************************************************************************/

	/**
	 * Determines if the content type at the offset of the document is a valid content type in terms of searching
	 * @param project the project
	 * @param document the document
	 * @param offset the offset
	 * @return
	 */
	public boolean validContentType(IProject project, IDocument document, int offset ) {
		return RfSearchUtils.validContentType(project, document, offset);
	}


	/**
	 * Returns true if the document has the associated partitioner
	 * @param project the project
	 * @param document the document
	 * @return
	 */
	public boolean hasValidPartitioner(IProject project, IDocument document ) {
		return RfSearchUtils.hasValidPartitioner(project, document);
	}
	
	/**
	 * Installs the appropriate partitioner for the document
	 * @param file the file that contains the document
	 * @param document the document
	 */
	public void installPartitionerForFile( IFile file, IDocument document) {
		ParserPath parserPath = DVTFileUtils.getInstance().resource2parser(file);
		RfSearchUtils.installPartitionerForFile( file.getProject(), document, parserPath);
	}
	
	/**
	 * Search for resource within a single file
	 *
	 * @param file
	 * @param names
	 * @param matcher
	 * @return boolean true if hits found
	 */
	public boolean hasHits(IFile file, String[] names, Matcher matcher, boolean isRegexp) {
		if (file == null) return false;
		List<IReflectionContributor> contributors = getEnabledContributors( file.getProject());
		for ( IReflectionContributor contributor : contributors) {
			// Stops at the first contributor reporting a hit, so later contributors are not
			// searched.
			if ( contributor.hasHits( file, names, matcher, isRegexp)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Clears the backlog
	 * 
	 * @param project
	 */
	public void clearBacklogElements(IProject project) {
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			// Every enabled contributor is cleared; this is not limited to the one that owns a
			// given file.
			contributor.clearBacklogElements( project);
		}		
	}
	
	
	/**
	 * Returns the enabled contributor for given language.
	 * 
	 * @param project
	 * @param languageKind
	 * @return
	 */
	public IReflectionContributor getEnabledContributor( IProject project, LanguageKind languageKind) {
		if ( languageKind == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			// The contributor nature string is mapped to a LanguageKind, and the first contributor
			// with an equal kind is returned.
			if ( languageKind.equals( LanguageKind.from(contributor.getNature()))) {
				return contributor;
			}
		}
		return null;
	}

	/**
	 * An incremental compilation iteration has finished; forwards the notification
	 * to all enabled contributors.
	 *
	 * @param monitor
	 * @param changedElement
	 * @param document
	 * @param project
	*/
	public void cbIncrementalBuild(IProgressMonitor monitor, FileCompileInfo changedElement, IDocument document, IProject project) {
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			contributor.cbIncrementalBuild( monitor, changedElement, document, project);
		}
	}
	
	/**
	 * Collects the changed elements of each enabled contributor
	 *
	 * @param project
	 * @return Map of contributors to their changed elements
	 */
	public Map<IReflectionContributor, Set<FileCompileInfo>> getBacklogElements(IProject project) {
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		// LinkedHashMap keeps contributor order. Contributors returning null are left out, but an
		// empty set is kept as an entry.
		Map<IReflectionContributor, Set<FileCompileInfo>> result = new LinkedHashMap<IReflectionContributor, Set<FileCompileInfo>>();
		for ( IReflectionContributor contributor : contributors) {
			Set<FileCompileInfo> changedElements = contributor.getChangedElements( project);
			if ( changedElements != null) {
				result.put( contributor, changedElements);
			}
		}
		return result;
	}

	
	/**
	 * Search for resource within a single file
	 * 
	 * @param file
	 * @param project
	 * @param names
	 * @param matcher
	 * @param isRegexp
	 * @return boolean true if hits found
	 */
	public boolean hasHits(ParserPath file, IProject project, String[] names, Matcher matcher, boolean isRegexp) {
		if ( file == null) {
			return false;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			if ( contributor.hasHits( file, project, names, matcher, isRegexp)) {
				return true;
			}
		}
		return false;
	}

	
	/**
	 * Provide the element for the position
	 *
	 * @param file
	 * @param document
	 * @param offset text offset position
	 * @param validateContentType
	 * @return element among supported ones
	 */
	public IRfNamedElementAndScope getRfElement(IFile file, IDocument document, int offset, boolean validateContentType) {
		// Assumes a non-null file. Contributors are tried in order, and the first non-null element
		// is returned.
		List<IReflectionContributor> contributors = getEnabledContributors( file.getProject());
		for ( IReflectionContributor contributor : contributors) {
			IRfNamedElementAndScope result = contributor.getRfElement(file, document, offset, validateContentType);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Convenience overload that always validates the content type at the offset.
	 */
	public IRfNamedElementAndScope getRfElement(IFile file, IDocument document, int offset) {
		return getRfElement(file, document, offset, true);
	}
	
	/** 
	 * Returns all instances for the {@link ParserPath} file
	 * @param project the project within the design hierarchy
	 * @param parserPath the file
	 * @return
	 */
	public List<? extends IDVTFileInstance> getFileInstances( IProject project, ParserPath parserPath) {
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			List<? extends IDVTFileInstance> instances = contributor.getFileInstances(project, parserPath);
			// A non-null result ends the search, even an empty list; null means the contributor
			// does not handle this file.
			if ( instances != null) {
				return instances;
			}
		}
		return null;
	}
	
	/**
	 *  Return QFileCompileInfo entities list provided by the Vhdl contributor.
	 *  
	 * @param project (project for which Vhdl compiled files are settled down)
	 * @param path	 (path for which Vhdl libraries are considered)
	 * @param recursive
	 * @param inclComps
	 * 
	 * @return
	 */
	public List<QFileCompileInfo> getQFileCompileInfos(IProject project, ParserPath path, boolean recursive, boolean inclComps) {
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			// Only the contributor with the VHDL nature is consulted. Null means no such
			// contributor is enabled for the project.
			if ( "ro.evvono.vhdldt.VhdlNature".equals(contributor.getNature())) {
				return contributor.getQFileCompileInfos(project, path, recursive, inclComps);
			}
		}
		return null;
	}
	
	/**
	 * Gets a named element corresponding to the given object. It is for the Design Hierarchy view
	 * 
	 * @param element is the object to be found
	 */
	public IRfNamedElement getNamedElementForDH (IRfNamedElement element) {
		// Throws if the element or its project chain is null; getDefOfScopeElement guards these,
		// this method does not.
		List<IReflectionContributor> contributors = getEnabledContributors( element.getRfProject().getProject());
		for ( IReflectionContributor contributor : contributors) {
			IRfNamedElement result = contributor.getDHTransformedNamedElement(element);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	



	/***********************************************************************************************
	 * Methods for Save recall configuration DH view
	 **********************************************************************************************/
	
	/**
	 * Returns a representation of the save config for save recall
	 * @param config
	 * @param project
	 * @param historyItemType
	 * @return
	 */
	public HistoryItem createHistoryItem( DVTXmlSaveConfig config, IProject project, HistoryItemType historyItemType) {
		if ( project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			HistoryItem result = contributor.createHistoryItem(config, project, historyItemType);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Returns the contributor that are enabled for a given project
	 */
	public List<IReflectionContributor> getEnabledContributors( IProject project) {
		// A null contributor list is treated as no contributors. The result is a fresh list
		// filtered by isEnabled for this project, and it is rebuilt on every call.
		List<IReflectionContributor> fReflectionContributors = getReflectionContributor();
		if ( fReflectionContributors == null) {
			return Collections.<IReflectionContributor>emptyList();
		}
		// The initial capacity of 3 only sizes the list; more enabled contributors still fit.
		List<IReflectionContributor> result = new ArrayList<IReflectionContributor>(3);
		for ( IReflectionContributor reflectionContributor : fReflectionContributors) {
			if ( reflectionContributor.isEnabled( project)) {
				result.add(reflectionContributor);
			}
		}
		return result;
	}
	
	
	/**
	 * Returns a representation of the save config for save recall based on the string contained
	 * @param bcXMLString
	 * @param project
	 * @param historyItemType
	 * @return
	 */
	public HistoryItem getHistoryItemFromBCXmlString( String bcXMLString, IProject project, HistoryItemType historyItemType) {
		if ( project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			HistoryItem result = contributor.getHistoryItemFromBCXmlString(bcXMLString, project, historyItemType);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the DH top level Instance object and configuration for the given item
	 * @param historyItem history item
	 * @param project
	 * @param viewType if from a top view
	 * @return
	 */
	public NamedElementAndConfigInfo getNamedElementAndConfigFromHistoryItem( HistoryItem historyItem, IProject project, BCXmlTopSaverViewType viewType) {
		if ( project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			NamedElementAndConfigInfo result = contributor.getNamedElementAndConfigFromHistoryItem(historyItem, project, viewType);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Returns the history item type of the history item
	 * @param historyItem the history item
	 * @param project
	 * @param viewType if from a top view
	 * @return
	 */
	public HistoryItemType getHistoryItemTypeFromHistoryItem( HistoryItem historyItem, IProject project, BCXmlTopSaverViewType viewType) {
		if ( project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			HistoryItemType result = contributor.getHistoryItemTypeFromHistoryItem(historyItem, project, viewType);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	/**
	 * Obtains look-up scope definition for given element.
	 * 
	 * @param element
	 * @return List of definitions
	 */
	public List<? extends DVTRfNameTypeScopeHelper> getDefOfScopeElement(IRfNamedElement element) {
		if ( element == null || element.getRfProject() == null || element.getRfProject().getProject() == null) {
			return null;
		}
		IProject project = element.getRfProject().getProject();
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			List<? extends DVTRfNameTypeScopeHelper> result = contributor.getDefOfScopeElement(element);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	/***********************************************************************************************
	 * Connectivity Graph
	 **********************************************************************************************/
	
	/**
	 * Makes the root entry that the Connectivity Graph will start with
	 * 
	 * @param input
	 *            the input for the diagram
	 * @return the root entry of the diagram
	 */
	public CHRoot makeSubRoot(ICHDiagram input, DProgressMonitor monitor) throws DCanceledException {
		// Assumes a non-null input; only the project it returns is checked for null.
		IProject project = input.getProject();
		if ( project == null) {
			return null;
		}
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			CHRoot result = contributor.makeSubRoot(input, monitor);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}
	
	/***********************************************************************************************
	 * Methods for SaveRecall View Top, Top Dependent and ComboBox
	 **********************************************************************************************/
	
	/**
	 * Update invocations list with given map for all contributed SaveRecall
	 * view top instances
	 *
	 * @param project
	 * @param buildConfigFilesMap
	 */
	public void updateInvocationsInfo(IProject project, Map<String, BCFileInstance> buildConfigFilesMap) {
		List<IReflectionContributor> contributors = getEnabledContributors( project);
		for ( IReflectionContributor contributor : contributors) {
			// Every enabled contributor restores invocation info from the same build config map.
			contributor.restoreInvocationsInfo( project, buildConfigFilesMap);
		}		
	}
	
	/**
	 *  Parse string pattern and returns computed data
	 *
	 *  @param pattern string
	 *  @param defaultKeywordSet default keyword set
	 *  @param extensionKeywordsetMap keyword set per extension
	 *  @param toolCompat tool compatibility mode
	 *  @param isAssert true if pattern is an assert statement
	 *  @param rfProject
	 *  @return hid object, created after pattern parse
	 */
	public IHidObject parsePattern(String pattern, String defaultKeywordSet, Map<String, String> extensionKeywordsetMap, IBuildConfigParserConstants.ToolCompat toolCompat, boolean isAssert, IRfSingleLangProject rfProject) {
		// Contributors are chosen by the manager's own project, not by rfProject's project.
		List<IReflectionContributor> contributors = getEnabledContributors( getProject());
		for ( IReflectionContributor contributor : contributors) {
			IHidObject result = contributor.parsePattern( pattern, defaultKeywordSet, extensionKeywordsetMap, toolCompat, isAssert, rfProject);
			if ( result != null) {
				return result;
			}
		}
		return null;
	}

	
	/**
	 * Provide the current line position in file that the cursor is found in editor
	 *
	 * @param resource
	 * @param textEditor an input editor
	 * @param namedElement which enclosing element needs to be found
	 * @param container the container of the element
	 * @param line
	 * @param offset text offset position
	 * @return line of enclosing element in which the cursor is located (inside of the text editor)
	 *         -1 otherwise
	 */
	public int getStatementLine(IFile resource, DVTEditor textEditor, IRfNamedElement namedElement, IRfDefElement container, int line, int offset) {
		// Assumes a non-null resource; a null resource throws NullPointerException.
		List<IReflectionContributor> contributors = getEnabledContributors(resource.getProject());
		for ( IReflectionContributor contributor : contributors) {
			// A result of -1 means the contributor could not find the line, so the next
			// contributor is tried. Any other value, including other negative ones, is returned as
			// is.
			int result = contributor.getStatementLine(resource, textEditor, namedElement, container, line, offset);
			if ( result != -1) {
				return result;
			}
		}
		return -1;
	}
}
