package ro.evvono.dvt.test;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import org.eclipse.core.commands.Command;
import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.templates.TemplateProposal;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ltk.ui.refactoring.RefactoringWizard;
import org.eclipse.search.ui.IQueryListener;
import org.eclipse.search.ui.ISearchQuery;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.text.AbstractTextSearchViewPage;
import org.eclipse.search2.internal.ui.SearchView;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import ro.evvono.dvt.comment.formatter.DVTComment;
import ro.evvono.dvt.core.DVTNature;
import ro.evvono.dvt.model.compilewaivers.CompileWaiversConstants;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbMode;
import ro.evvono.dvt.ui.actions.breadcrumb.BreadcrumbStateHandler;
import ro.evvono.dvt.ui.editor.DVTEditor;
import ro.evvono.dvt.ui.editor.dhbreadcrumb.DHBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.fsbreadcrumb.FSBreadcrumbViewer;
import ro.evvono.dvt.ui.editor.scopebreadcrumb.ScopeBreadcrumbViewer;
import ro.evvono.dvt.ui.problems.EditWaiversHandler;
import ro.evvono.dvt.ui.problems.ReapplyWaiversHandler;
import ro.evvono.dvt.ui.search.text.BaseFileSearchPage;
import ro.evvono.dvt.utils.DVTFileUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;
import ro.evvono.dvt.utils.DVTStringUtil;
import ro.evvono.dvt.wizards.specador.SpecadorJob;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

@ForTestingOrDebuggingOnly
public class TestHelper extends TestHelperCommon {

	public static IProject project;

	@ProductSafe
	public static long fLastTokenTime;
	
	public static void generateESpecadorPreferenceXmlFile(String location, boolean cleanLocation, 
			boolean openInBrowser,
			String title, String overviewFile, boolean enhanceComments, 
			String commentFormatting,
			String userDefinedHtml,
			boolean createdByWatermark, boolean publicOnly, String filtersString,
			String filterPath, boolean justProjectFiles, String externalDocPath, boolean showExternalDocRefs,
			boolean exportEdtMacros, boolean exportEdtPackages, String selectedEdtPackageName, 
			boolean exportEdtCovergroups, boolean exportEdtChecks) throws CoreException {

		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		// The clean flag is set twice; only the later call with cleanLocation takes effect.
		model.setCleanLocation(true);
		model.setRawLocation(location);
		model.setCleanLocation(cleanLocation);
		
		model.setTitleText(title);
		model.setOpenInBrowser(openInBrowser);
		if (overviewFile != null && !overviewFile.isEmpty()) {
			model.setOverviewFile(overviewFile);
		}
		model.setEnhanceComments(enhanceComments);
		
		// Null or empty leaves the model's own formatting default; any unknown non-empty value
		// falls back to old verbatim.
		if (commentFormatting != null && !commentFormatting.isEmpty()) {
			if ("auto".equals(commentFormatting)) {
				model.setDocFormattingType(DVTComment.CommentFormat.AUTO);
			} else if ("javadoc".equals(commentFormatting)) {
				model.setDocFormattingType(DVTComment.CommentFormat.JAVADOC);
			} else if ("naturaldocs".equals(commentFormatting)) {
				model.setDocFormattingType(DVTComment.CommentFormat.NATURAL_DOCS);
			} else {
				// "Old verbatim"
				model.setDocFormattingType(DVTComment.CommentFormat.OLD_VERBATIM);
			}
		}	
		
		if (filterPath != null && !filterPath.isEmpty()) {
			model.addFilterPath(filterPath);
		}
		
		model.setCreatedByWatermark(createdByWatermark);
		model.setPublicOnlyAPI(publicOnly);
		// filtersString and selectedEdtPackageName are not null-checked, so callers must pass
		// empty strings rather than null.
		if (!filtersString.isEmpty()) {
			model.setFiltersString(filtersString);
		}
		model.setJustProjectFiles(justProjectFiles);
		model.setShowExternalDocRefs(showExternalDocRefs);
		if (showExternalDocRefs) {
			if (externalDocPath != null && !externalDocPath.isEmpty()) {
				model.addExternalDocPath(externalDocPath);	
			}
		}
		
		// The export options apply only to projects with one of these natures; both blocks set the
		// same values, so a project with both natures ends up with the same settings.
		if (project.hasNature("ro.evvono.edt.enature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}
		
		// SLN project nature
		if (project.hasNature("ro.evvono.slndt.slnnature")) {
			model.setExportEdtChecks(exportEdtChecks);
			model.setExportEdtCovergroups(exportEdtCovergroups);
			model.setExportEdtMacros(exportEdtMacros);
			model.setExportEdtPackages(exportEdtPackages);
			if (!selectedEdtPackageName.isEmpty()) {
				model.setEdtSelectedPackageNames(Collections.singletonList(selectedEdtPackageName));
			}
		}

		// Only writes the preferences file; documentation is not generated here.
		model.saveToFile();
	}
	
	public static void generateDocumentation(IProject project, String commentFormatting,
			String title, boolean withDiagrams) {
		generateDocumentation(project, commentFormatting, title, withDiagrams, true);
	}

	public static void generateDocumentation(IProject project, String commentFormatting,
			String title, boolean withDiagrams, boolean cleanLocation) {

		SpecadorModel model = new SpecadorModel();
		model.setProject(project);
		model.setCleanLocation(cleanLocation);
		
		model.setTitleText(title);
		
		// Unlike the preferences variant, a null or empty format here selects old verbatim.
		if ("auto".equals(commentFormatting)) {
			model.setDocFormattingType(DVTComment.CommentFormat.AUTO);
		} else if ("javadoc".equals(commentFormatting)) {
			model.setDocFormattingType(DVTComment.CommentFormat.JAVADOC);
		} else if ("naturaldocs".equals(commentFormatting)) {
			model.setDocFormattingType(DVTComment.CommentFormat.NATURAL_DOCS);
		} else {
			// "Old verbatim"
			model.setDocFormattingType(DVTComment.CommentFormat.OLD_VERBATIM);
		}	
		
		model.setDesignBlockDiagram(withDiagrams);
		model.setDesignFlowDiagram(withDiagrams);
		model.setDesignSchematicDiagram(withDiagrams);
		model.setFSMDiagram(withDiagrams);
		model.setUMLPackageInheritanceDiagram(withDiagrams);
		model.setUMLDirectAssociationsDiagram(withDiagrams);
		model.setUMLClassInheritanceDiagram(withDiagrams);
		model.setUMLCollaborationDiagram(withDiagrams);
		model.setBitfieldDiagram(withDiagrams);
		
		// Kept off so a test run does not open a browser.
		model.setOpenInBrowser(false);
		
		SpecadorJob job = new SpecadorJob(model);
		ExecutorService executor = Executors.newSingleThreadExecutor();
		// The job is scheduled and joined on a separate thread; the caller waits on that thread
		// through DVTJobsUtils.delay instead of joining the job directly.
		executor.execute(() -> {
			job.schedule();
			job.setPriority(Job.LONG);
			try {
				job.join();
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		
		executor.shutdown();
		// Returns only after the job has finished, checking every 50 ms.
		while (!executor.isTerminated()) {
			DVTJobsUtils.delay(50);
		}
		
	}
	
	@ProductSafe
	public static void runRefactoringThread(RefactoringWizard wizard, Runnable r, String buttonName, String textAreaReplace) {
        // Starts a helper thread that finds a button by its label in the wizard and fires a
        // selection on it, optionally typing text first.
        new Thread(new Runnable() {
        	private volatile boolean finished = false;

			@Override
            public void run() {
	        	 while (!finished) {
		    		 	Display.getDefault().syncExec(() -> {
			    			  Shell testShell = wizard.getShell();
			    			  if (null == testShell)
			    				  return;
			    			  if (textAreaReplace != null) {
			    				  Text t = findControl(testShell, Text.class);
			    				  if (t != null) {
			    					  for (int i = 0; i < textAreaReplace.length(); i++) {
			    				          // Types the replacement text one character longer each
			    				          // time, pausing (i+1)*100 ms after each step; a
			    				          // 3-character string takes 100+200+300 = 600 ms, so long
			    				          // strings grow the wait quadratically.
			    				          String key = textAreaReplace.substring(0, i + 1); //first i+1 characters of the host string
			    				          t.setText(key);
			    				          TestHelper.delay((i+1)*100);
			    					  }
			    				  }
			    			  }		    				  
				              Control[] children = testShell.getChildren();
				              // optimization greedy:
				              // 		* first search 1st level of children (and the ones inside Composite)
				              //		* then if we do not find what we want find recursively...
				              Queue<Object> childrenList = new LinkedList<>();
				              childrenList.addAll(Arrays.asList(children));
				              if (children.length > 0) {
				              	while (childrenList.size() > 0) {
				              		Object top = childrenList.poll();
				              		// Composites are expanded breadth-first rather than checked
				              		// themselves, so only leaf controls are compared against the
				              		// button label.
				              		if (top instanceof Composite) {
				              			childrenList.addAll(Arrays.asList(((Composite)top).getChildren()));
				              			continue;
				              		}
				              		if (top instanceof Button) {
				              			Button b = (Button) top;
				              			if (b.getText().equals(buttonName)) {
				              				b.notifyListeners(SWT.Selection, new Event());
				              				// The break only leaves the queue loop; the first
				              				// button whose text equals buttonName is the one
				              				// selected.
				              				break;
				              			}
				              		}
				              		
				              	}
		    			        // Set only when the shell had at least one child, so a wizard
		    			        // whose shell is not yet populated is retried on the next pass; a
		    			        // shell with children but no matching button still ends the loop.
		    			        finished = true;			              
				              }
		    			});
	        		try {
						// Polls the wizard every 4 seconds until its shell exists; this background
						// thread is the one pressing the button while the UI thread is held inside
						// the syncExec below.
						Thread.sleep(4000);
					} catch (InterruptedException e) {
						
					}
	        	 }
	         }
         
        }).start();

        // Runs the action that opens the wizard on the UI thread; the polling thread must already
        // be started because this call blocks until the wizard closes.
        Display.getDefault().syncExec(r);
    }
	
	@SuppressWarnings("unchecked")
	public static <T extends Control> T findControl(Composite rootControl, Class<T> controlClass) {
		
		// The root itself is returned when it already matches, before any child is searched.
		if (controlClass.isInstance(rootControl)) {
			return (T) rootControl;
		}

		// Depth-first search in child order; the first matching control found is returned, and
		// null means no control of that type exists below the root.
		for (Control control : rootControl.getChildren()) {
			if (controlClass.isInstance(control)) {
				return (T) control;
			}

			if (control instanceof Composite) {
				T foundControl = findControl((Composite) control, controlClass);
				if (foundControl != null) {
					return foundControl;
				}
			}
		}

		return null;
	}

	public static void removeListener(ITestHelperListener l) {
		// With no listener list registered, removing and notifying are no-ops.
		if (getInstance().fListeners == null) {
			return;
		}
		getInstance().fListeners.remove(l);
	}
	
	public static void notifyQuery(String string) {
		if (getInstance().fListeners == null) {
			return;
		}
		for (ITestHelperListener l : getInstance().fListeners) {
			l.notifyQuery(string);
		}
	}
	
	@ProductSafe
	public static void sendLanguageObjections(IProject project) {
		// Clears the problem objections for each language nature the project has, then the shared
		// ones for every project.
		if (DVTNature.hasNature(project, "ro.evvono.slndt.slnnature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SLN_NC);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SLN_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SLN_ST);
		}
		if (DVTNature.hasNature(project, "ro.evvono.edt.enature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_E_NC);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_E_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_E_ST);
		}
		if (DVTNature.hasNature(project, "ro.evvono.vlogdt.VlogNature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_SV_ST);
		}
		if (DVTNature.hasNature(project, "ro.evvono.vhdldt.VhdlNature")) {
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_ST);

			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_SM);
			ObjectionManager.getInstance().clear(Objection.PROBLEMS_VHDL_ST);
		}

		ObjectionManager.getInstance().clear(Objection.TYPES);
		ObjectionManager.getInstance().clear(Objection.COMPILEORDER);
		ObjectionManager.getInstance().clear(Objection.MACROS);
		ObjectionManager.getInstance().clear(Objection.CHECKS);
		ObjectionManager.getInstance().clear(Objection.COVERAGE);
		ObjectionManager.getInstance().clear(Objection.VERIFICATION_HIERARCHY);
	}

	public static void waitSearchView(Runnable r) throws BadLocationException {
		// Registered before r runs so that a query finishing quickly is still seen.
		AtomicBoolean finished = new AtomicBoolean(false); 
		IQueryListener queryListener = new IQueryListener() {
			public void queryStarting(ISearchQuery query) {
			}
			
			public void queryRemoved(ISearchQuery query) {
			}
			
			@Override
			public void queryFinished(ISearchQuery query) {
				finished.set(true);
			}
			
			@Override
			public void queryAdded(ISearchQuery query) {
			}
		};
		NewSearchUI.addQueryListener(queryListener);
		
		r.run();
		
		// Waits up to the objection-manager timeout, checking every 100 ms, and fails the
		// assertion if no query has finished by then.
		SYNCER.adaptiveDelay(ObjectionManager.getTimeout(), 100L, () -> finished.get());
		Assert.isTrue(finished.get(), "Timed out while waiting for Show Constraints result...");
		
		NewSearchUI.removeQueryListener(queryListener);
		waitForSearchViewUpdate();
	}
	
	@Override
	public void disableGitDecorator() {
		try {
			IDecoratorManager manager = PlatformUI.getWorkbench().getDecoratorManager();					
			manager.setEnabled("org.eclipse.egit.ui.internal.decorators.GitLightweightDecorator", false);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}			
	}

	public static void navigateSearchViewDownArrow() {
	    SearchView view = (SearchView) NewSearchUI.getSearchResultView();    		
		ISearchResultPage activePage = view.getActivePage();
		((AbstractTextSearchViewPage)activePage).gotoNextMatch();
	}
	
	public static void setLazyTreeUpdateOn(String... viewIds) {
		// The environment value takes effect only when a view is created, so each view is closed
		// and reopened afterwards.
		DVTEnvChanger.setenv("DVT_DISABLE_LAZY_UPDATE_VIEWS", "false");
		for (String viewId : viewIds) {
			closeView(viewId);
			getInstance().showView(viewId);
		}
	}

	public static void setLazyTreeUpdateOff(String... viewIds) {
		DVTEnvChanger.setenv("DVT_DISABLE_LAZY_UPDATE_VIEWS", "true");
		for (String viewId : viewIds) {
			closeView(viewId);
			getInstance().showView(viewId);
		}
	}
	
	// send enter key to the specified editor
	public static void pressEnterKey(DVTEditor editor) throws Exception {
		Event e = new Event();
		// 13 is the carriage return used as both character and key code for Enter.
		e.character = 13;
		e.start = (int) System.currentTimeMillis();
		e.end = e.start + 40;
		e.text = "";
		e.keyCode = 13;
		e.keyLocation = 13;
		e.stateMask = 0;
		e.doit = true;
		e.display = editor.getTextViewer().getTextWidget().getDisplay();
		e.widget = editor.getTextViewer().getTextWidget();
		e.time = (int) e.start;
		e.data = "";
		editor.getTextViewer().getTextWidget().notifyListeners(SWT.KeyDown, e);
	}
	
	@Override
	public void applyContentAssist(int proposalNo, int line, int column, AbstractTextEditor editor) {
		// Callers pass 1-based line and column; proposals are looked up 0-based.
		line--;
		column--;
		if (!(editor instanceof DVTEditor)) {
			return;
		}
		IDocument document = ((DVTEditor) editor).getDocument();
		if (document == null) {
			return;
		}
		ICompletionProposal[] caProposals = getInstance().getProposals(line, column);
		// Out-of-range or missing proposal indexes are ignored silently.
		if ((null != caProposals) && (proposalNo >= 0) && (proposalNo < caProposals.length)) {
			ICompletionProposal proposal = caProposals[proposalNo];
			if (proposal == null) {
				return;
			}
			// Template proposals need the viewer and the current cursor offset instead of just the
			// document.
			if (proposal instanceof TemplateProposal) {
				ITextViewer viewer = ((DVTEditor) editor).getTextViewer();
				int offset = ((DVTEditor) editor).getCursor();
				((TemplateProposal) proposal).apply(viewer, (char) 0, 0, offset);						
			}
			else {
				proposal.apply(document);
			}
			Point selectedRegion = proposal.getSelection(document);
			((DVTEditor) editor).setCursor(selectedRegion.x + selectedRegion.y);
		}
	}

	/**
	 * Known viewer types map to their own mode; any other type reports the general breadcrumb
	 * state.
	 */
	public static boolean isBreadcrumbEnabled(Class<?> breadcrumbType) {
		if (breadcrumbType == ScopeBreadcrumbViewer.class) {
			return BreadcrumbMode.SCOPE.isEnabled();
		} 
		else if (breadcrumbType == DHBreadcrumbViewer.class) {	
			return BreadcrumbMode.DESIGN.isEnabled();
		}
		else if (breadcrumbType == FSBreadcrumbViewer.class) {
			return BreadcrumbMode.FILESYSTEM.isEnabled();
		}
		return BreadcrumbStateHandler.isBreadcrumbEnabled();
	}
	
	@Override
	public void addWaiver(String name, String severity, boolean usePath, String path, boolean testUseMessage, String message, String description) throws Exception {
		IFile waiversFile = TestHelper.project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
		StringBuilder content = new StringBuilder();
		// A missing waivers file is first created from the bundled waivers.xml so there is a
		// closing tag to insert before.
		if (!waiversFile.exists()) {
			waiversFile.create(EditWaiversHandler.class.getResource("waivers.xml").openStream(), false, null);
		}
		
		content.append(DVTFileUtils.getInstance().readFileContent(waiversFile.getLocation().toFile()));
		addWaiver(waiversFile, content, name, severity, usePath, path, testUseMessage, message, description);

		// Push the content back into the file
		waiversFile.setContents(new ByteArrayInputStream(content.toString().getBytes("UTF-8")), IResource.FORCE | IResource.KEEP_HISTORY, null);
		// The waivers are reapplied only after the final write so the project picks up the new
		// entry.
		ReapplyWaiversHandler.reapplyWaivers(TestHelper.project);
	}
	
	@Override
	public void deleteWaiversFile() throws Exception {
		IFile waiversFile = TestHelper.project.getFile(CompileWaiversConstants.XML_PROJECT_RELATIVE_PATH);
		if (!waiversFile.exists()) {
			return;
		}
		
		waiversFile.delete(true, null);
	}
	
	private static void addWaiver(IFile waiversFile, StringBuilder content, String name, String severity, boolean usePath, String path, boolean useMessage, String message, String description) throws Exception {
		// Path and message are escaped because they go into XML attributes; the description is
		// only trimmed.
		message = (null == message ? null : DVTStringUtil.escapeXMLString(message, true));
		path = (null == path ? null : DVTStringUtil.escapeXMLString(path, true));
		description = (null == description ? "" : description.trim());
		
		// Builds a format string whose positional indexes 1 to 5 match the argument order below;
		// parts that are turned off are left out, so unused arguments are ignored.
		String waiverStructure = String.format("%s%s%s%s", 
				"\t<waiver name=\"%1$s\" severity=\"%2$s\">",
				description.isEmpty() ? "" : "\n\t\t<description>%3$s\n\t\t</description>",
				!usePath && !useMessage ? ""
						: new StringBuilder("\n\t\t<match").append(usePath ? " path=\"%4$s\"" : "")
								.append(useMessage ? " message=\"%5$s\"" : "").append("/>").toString(),
				"\n\t</waiver>\n");

		String waiverContents = String.format(waiverStructure,
						name, severity, description, path, message);
		
		// Append the waiver to the file contents
		int idxInsert = content.indexOf("</waivers>");
		content.insert(idxInsert, waiverContents);

		// Push the content back into the file
		waiversFile.setContents(new ByteArrayInputStream(content.toString().getBytes("UTF-8")), IResource.FORCE | IResource.KEEP_HISTORY, null);
		waiversFile.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	public static Object runCommand(String commandId, Map<String, String> args) throws Exception {
		IWorkbenchWindow activeWorkbenchWindow = Utils.getActiveWorkbenchWindow();

		IHandlerService handlerService = (IHandlerService) activeWorkbenchWindow.getService(IHandlerService.class);
		ICommandService commandService = (ICommandService) activeWorkbenchWindow.getService(ICommandService.class);

		Command command = commandService.getCommand(commandId);
		ParameterizedCommand reapplyWaiversCommand = ParameterizedCommand.generateCommand(command, args);
		return handlerService.executeCommand(reapplyWaiversCommand, null);
	}
	
	@Override
	@ProductSafe
	public void setLastTokenTime() {
		// The timestamp is recorded only in test mode.
		if (isTestMode()) {
			fLastTokenTime =  System.currentTimeMillis();
		}
	}
	
	@ProductSafe
	public static Object testRunQuery(ISearchQuery query) {
		AtomicBoolean finished = new AtomicBoolean(false); 
		IQueryListener queryListener = new IQueryListener() {
			public void queryStarting(ISearchQuery query) {
			}
			
			public void queryRemoved(ISearchQuery query) {
			}
			
			@Override
			public void queryFinished(ISearchQuery query) {
				finished.set(true);
			}
			
			@Override
			public void queryAdded(ISearchQuery query) {
			}
		};
		NewSearchUI.addQueryListener(queryListener);
		
    	NewSearchUI.runQueryInBackground(query);
		// Hard limit of 60 seconds, checked every 100 ms; the assertion fails once the limit
		// passes without the query finishing.
		long timeout = System.currentTimeMillis() + 60000;
    	do {
    		delay(100);
    		Assert.isTrue(System.currentTimeMillis() < timeout, "Timed out while waiting for Show Constraints result...");
    	} while (!finished.get());
    	if (queryListener != null) {
    			NewSearchUI.removeQueryListener(queryListener);
    	}
    	
    	SearchView view = (SearchView) NewSearchUI.getSearchResultView();    		
    	IWorkbenchPartReference ref = DVTUiUtils.getActivePage().getReference(view);
    	// The view is maximized while the tree is expanded and then restored to its earlier state.
    	DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_MAXIMIZED);
    		
    	// Give the search result time to be drawn before expanding it
    	delay(3000);
    	TreeViewer viewer = (TreeViewer)((BaseFileSearchPage)view.getActivePage()).getViewer();
		viewer.expandAll();
    		
    	DVTUiUtils.getActivePage().setPartState(ref, IWorkbenchPage.STATE_RESTORED);
		// A null query gives a null result.
		ISearchResult result = (query == null) ? null : query.getSearchResult();
		return result;
	}
}
