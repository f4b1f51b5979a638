package ro.evvono.dvt.ui.search;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.search.ui.text.AbstractTextSearchResult;

import ro.evvono.dvt.elaboration.core.ELInstance;
import ro.evvono.dvt.elaboration.core.ELManager;
import ro.evvono.dvt.model.DVTMixedLangModelManager;
import ro.evvono.dvt.model.IBuildDoneListener;
import ro.evvono.dvt.model.reflection.DummyInstance;
import ro.evvono.dvt.model.reflection.IReportHitsListener;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfDesignElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.RfElementPath;
import ro.evvono.dvt.model.reflection.RfNamedElementVisitorException;
import ro.evvono.dvt.model.reflection.semantic.extension.IDataType;
import ro.evvono.dvt.model.reflection.util.RfReferencesUtils;
import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * 
 * Class for finding the elaborated instances of an element
 */
public abstract class BaseInstancesSearchQuery extends BaseSearchQuery implements IBuildDoneListener {
    protected IRfNamedElement fRfElement;
    protected AbstractTextSearchResult fSearchResult;
    protected IRfSingleLangProject fRfProject;
    protected IProject fProject;
    private IProgressMonitor fMonitor;
    protected HashSet<BaseFileMatch> fCachedMatches;
    protected DocumentManager fDocumentManager; // keeps a cache when making the search of all ocurences for
                                                // an element

    

    // The source parser path of the file which will be parsed at the
    // moment, null if we search the whole workspace
    protected ParserPath fCurrentParserPath;

    private boolean fProjectRebuilt;

    private RfElementPath fRfElementPath;

    protected static final String VHDL_EDT_BASE_COMMENT_STRING = "--";
    
    
    /**
     * Constructor
     * 
     * @param element
     *            the element for which instances wants to be determined
     */
    public BaseInstancesSearchQuery(IRfNamedElement element) {
        this.fRfElement = element;
        // The path is kept so the element can be looked up again once a rebuild replaces the model
        // objects.
        fRfElementPath = RfElementPath.path(element);
        this.fRfProject = element.getRfProject();
        this.fProject = fRfProject.getProject();
        this.fSearchResult = makeSearchResult();
        this.fCachedMatches = new HashSet<BaseFileMatch>();
        this.fDocumentManager = new DocumentManager();
        // The query registers itself for every build notification so it can detect rebuilds of its
        // own project.
        DVTMixedLangModelManager.getInstance().addBuildDoneListener(this);
    }

    /**
     * @return the element associated to this query, looked up again after a rebuild of the project
     */
    public IRfNamedElement getRfElement() {
        // Without a rebuild the cached element is returned as is.
        if (!fProjectRebuilt)
            return fRfElement;

        fRfElement = fRfElementPath.toNamedElement(fProject);
        // The flag stays set when the lookup fails, so the next call tries the lookup again.
        if (fRfElement == null)
            return null;

        fProjectRebuilt = false;
        return fRfElement;
    }

    /**
     * 
     * @see org.eclipse.core.internal.jobs.InternalJob#run(org.eclipse.core.runtime.IProgressMonitor)
     */
    @Override
    public IStatus run(IProgressMonitor monitor) {
        // A document cache local to this run, activated here and always released in the finally
        // block.
        DocumentManager docManager = new DocumentManager();
        try {
        	docManager.activate();
        	
            long startTime = System.currentTimeMillis();

            // Initial cleanup before search
            clean();

            // The file manager gets the raw monitor, which may be null, while the search uses the
            // non-null substitute.
            final IProgressMonitor searchMonitor = monitor == null ? new NullProgressMonitor() : monitor;
            final FileSynchedAndAvailableManager fileAvailableAndSynchedManager = new FileSynchedAndAvailableManager(null,
                    monitor);

            IReportHitsListener<InstanceMatch> reportInstancesListener = new IReportHitsListener<InstanceMatch>() {

                // callback used to build the search results
                @Override
                public void addMatch(InstanceMatch instanceMatch) {
                    addInstanceMatch(instanceMatch, docManager, fileAvailableAndSynchedManager);
                }

                @Override
                public Set<InstanceMatch> getMatches() {
                    // Only the calls to addMatch are used, returning null here is acceptable.
                    return null;
                }
            };

            // Only getRfElement may refresh fRfElement after a rebuild, so the element is read
            // through it once and reused.
            IRfNamedElement mainEl = getRfElement(); // only getRfElement is
                                                                    // allowed to update it because
                                                                    // of update with fRfElement = .. ;
            if (mainEl == null) {
                // An element that no longer exists after a rebuild ends the search with OK and an
                // empty result.
                return Status.OK_STATUS;
            }

            computeInstances(searchMonitor, reportInstancesListener, mainEl);

            // flush the rest of the matches
            RfReferencesUtils.flushMatches(fCachedMatches, getSearchResult());

            RfReferencesUtils.logComputeInstancesTime(mainEl, startTime);
            return Status.OK_STATUS;
        } catch (OperationCanceledException e) {
            // Catch it to avoid unnecessary dumps on console and in
            // the error log
        } catch (RfNamedElementVisitorException e) {
            // Catch it to avoid unnecessary dumps on console and in
            // the error log if it's caused by an cancelation
            if (!(e.getCause() instanceof OperationCanceledException)) {
                DVTLogger.INSTANCE.logError(e.getCause());
            }
        } catch (Exception e) {
            DVTLogger.INSTANCE.logError(e);
        } finally {
             // remove the cached docs
        	docManager.deactivate();
        }
        // Reached only through a caught exception, including cancellation, so any failure reports
        // a canceled status.
        return Status.CANCEL_STATUS;
    }

    /**
     * Compute all the elaborated instances of a particular element and report them to the listener
     * 
     * @param monitor
     * @param storeInstancesListener
     * @param rfParentEl
     */
    public void computeInstances(IProgressMonitor monitor, IReportHitsListener<InstanceMatch> storeInstancesListener,
    								IRfNamedElement rfParentEl) {	
		IRfSingleLangProject parentRfProject = rfParentEl.getRfProject();
		// Without a project there is nothing to search
		if( parentRfProject == null){
			return;
		}
		
		// Only the elaboration engine of the element's own project is searched.
		computeElaboratedInstances(rfParentEl, parentRfProject.getELManager(), storeInstancesListener);
    }

	/**
	 * Look in the ELEngine for al the instances of the rfElement
	 * 
	 * @param rfElement
	 * @param managerEL
	 * @param storeInstancesListener
	 */
	private void computeElaboratedInstances(IRfNamedElement rfElement, ELManager managerEL,
					IReportHitsListener<InstanceMatch> storeInstancesListener) {

		if(!(rfElement instanceof IRfDesignElement))
			return;
		
		IRfDesignElement rfDesignElement = (IRfDesignElement)rfElement;
		
		// get the list of all the elaboration instances for the compute element
		List<ELInstance> instances =
						managerEL.getMemory().getInstancesFor(rfDesignElement,
										rfDesignElement.getKind() == IRfNamedElement.ElementKind.VHDL_ENTITY ? true : false,
										Integer.MAX_VALUE);
		
		if(instances == null || instances.isEmpty())
			return;
		
		for(ELInstance instance : instances) {
			IRfInstanceElement iRfInstance = instance.getDescription();
			// Dummy instances carry no source location, so they are skipped.
			if(iRfInstance instanceof DummyInstance)
				continue;

			IRfDefElement parent = iRfInstance.getDeclaration();
			if (parent == null)
				continue;

			ParserPath path = parent.getParserPath();

			IDataType type = iRfInstance.getDataType();
			if (type != null) {
				// The offset is passed for both start positions with -1 for the last two, so the
				// match points at the data type of the instance.
				InstanceMatch store = new InstanceMatch(path, type.getOffset(), type.getOffset(), -1, -1,
						iRfInstance.getAssociatedTypeName(), type.isEscaped());
				storeInstancesListener.addMatch(store);
			}
		}
	}

    /**
     * Removes all the matches from the search result
     */
    private void clean() {
        // Clearing first keeps a rerun from showing results of an earlier run.
        fSearchResult.removeAll();
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#canRerun()
     */
    public boolean canRerun() {
        return true;
    }

    /**
     * @see org.eclipse.search.ui.ISearchQuery#canRunInBackground()
     */
    public boolean canRunInBackground() {
        return true;
    }

    /**
     * 
     * @see org.eclipse.search.ui.ISearchQuery#getSearchResult()
     */
    @Override
    public AbstractTextSearchResult getSearchResult() {
        return fSearchResult;
    }

    /**
     * Returns the project of the search query
     * 
     * @return
     */
    public IProject getProject() {
        return fProject;
    }

    /**
     * 
     * @see org.eclipse.search.ui.ISearchQuery#getLabel()
     */
    public String getLabel() {
        IRfNamedElement el = getRfElement();
        if (el == null)
            return "";
        // Label format example: [proj] Instances of module 'top'.
        return "[" + fProject.getName() + "] " + "Instances of " + el.getKindName() + " '" + el.getName() + "'";
    }

    /**
     * Returns the monitor of the query
     */
    public IProgressMonitor getMonitor() {
        return this.fMonitor;
    }

    /**
     * Creates the specific SearchResult to be used in this searchQuery
     * 
     * @return
     */
    protected abstract AbstractTextSearchResult makeSearchResult();

    /**
     * Method to be implemented, will be called each time an instanceMatch will be identified.
     * 
     * @param instanceMatch
     *            the identified match
     * @param documentManager
     *            the document manager used during the search
     * @param fileAvailableAndSynchedManager
     *            the manager of the files availability and synchronization
     */
    public abstract void addInstanceMatch(InstanceMatch instanceMatch, DocumentManager documentManager,
            FileSynchedAndAvailableManager fileAvailableAndSynchedManager);


    /**
     * @see IBuildDoneListener#buildDone()
     */
    @Override
    public void buildDone(BuildFinishReason buildFinishReason, String projectName) {
        // A canceled build does not mark the element as stale.
        if(BuildFinishReason.isCanceled(buildFinishReason))
            return;

        if (this.fProject == null)
            return;

        // Builds of other projects are ignored; a null project name is treated as another project.
        if (projectName != null && projectName.equals(fProject.getName())) {
            // the project of this query was rebuilt, the element has to be looked up again
            fProjectRebuilt = true;
        }
    }
}
