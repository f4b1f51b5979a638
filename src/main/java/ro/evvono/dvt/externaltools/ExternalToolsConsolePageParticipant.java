/*
 * Customizes each console page it is attached to. It replaces the viewer's line styling with an
 * ExternalToolsStyleListener over the console document, adds toolbar buttons chosen by the
 * console's type and its button description, and hooks word-wrap listeners into any WordWrapAction
 * on the toolbar. The buttons are inner actions: a stop action that follows workspace build events
 * and cancels jobs tagged with the console's project, drop-down menus for build and report
 * consoles, previous/next problem navigation over a position category of the console document, and
 * debug actions that delegate to the console. The project name is recovered from the console name,
 * so console naming and job tagging must agree. When the page control is disposed, the scan
 * listeners and highlight job that ConsoleHighlightModelManager keeps for the console are dropped.
 */
package ro.evvono.dvt.externaltools;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleConstants;
import org.eclipse.ui.console.IConsolePageParticipant;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.TextConsole;
import org.eclipse.ui.console.TextConsolePage;
import org.eclipse.ui.console.TextConsoleViewer;
import org.eclipse.ui.internal.console.WordWrapAction;
import org.eclipse.ui.part.IPageBookViewPage;
import org.eclipse.ui.part.IPageSite;

import ro.evvono.dvt.DisableWordWrapFix;
import ro.evvono.dvt.IDVTConstants;
import ro.evvono.dvt.builders.DVTBuildConsole;
import ro.evvono.dvt.builders.DVTConsoleButtonsDescription;
import ro.evvono.dvt.builders.DVTMessageConsole;
import ro.evvono.dvt.builders.DVTMessageReportConsole;
import ro.evvono.dvt.interpreter.XUtils;
import ro.evvono.dvt.interpreter.console.XConsole;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.ui.DVTImages;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.debug.IDebugConsole;
import ro.evvono.dvt.ui.editor.DVTPosition;
import ro.evvono.dvt.utils.DVTFileUtils;

/**
 * Console page participant whose lifecycle callbacks and getAdapter do nothing; all work happens
 * in init.
 */
public class ExternalToolsConsolePageParticipant implements IConsolePageParticipant {
	
	/**
	 * Entries, in declaration order, of the drop-down menu shown on a build console; each label is
	 * the text of its menu item.
	 */
	enum Show {
		LOG("Open Log File in Editor"),
		REPORT("Show Build Report Console");
		
		String name;
		
		Show(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	};
	
	/**
	 * Entries, in declaration order, of the drop-down menu shown on a build report console.
	 */
	enum ReportShow {
		LOG("Open Log File in Editor"),
		BUILD_CONSOLE("Show Build Console"),
		HIDE_BUILD_REPORT("Hide Build Report Console");
		
		String name;
		
		ReportShow(String name) {
			this.name = name;
		}
		
		public String getName() {
			return name;
		}
	};

	
	/**
	 * Stop action most recently created by addButtons; enableStopBuildAction checks and toggles
	 * the action held in this field.
	 */
	private StopBuildAction fStopBuildAction;
	
	@Override
	public void activated() {
	}

	@Override
	public void deactivated() {
	}

	@Override
	public void dispose() {
	}

	
	/**
	 * Runs once per console page and does three things in order: installs the custom highlighting,
	 * adds the buttons, then adds word-wrap hooks. It also registers cleanup tied to the page
	 * control's disposal. Pages that are not a TextConsolePage get nothing.
	 */
	@Override
	public void init(final IPageBookViewPage page, final IConsole console) {
		String consoleName = console.getName();
		if(consoleName.startsWith("<terminated>")) {
			consoleName = consoleName.substring(13).trim();
		}
		
		if (page instanceof TextConsolePage) {
			TextConsoleViewer consoleViewer = ((TextConsolePage) page).getViewer();
			
			// OVERRIDE STANDARD DVT HIGHLIGHT.
			// use dvt external tool highlighting style.
			ExternalToolsStyleListener styleListener = new ExternalToolsStyleListener(((TextConsole) console).getDocument());
			StyledText styledText = consoleViewer.getTextWidget();
			// The viewer itself is the default style and background listener; removing it leaves
			// ExternalToolsStyleListener as the only source of line styles and backgrounds
			// installed here.
			styledText.removeLineStyleListener(consoleViewer);
			styledText.removeLineBackgroundListener(consoleViewer);
			styledText.addLineStyleListener(styleListener);
			styledText.addLineBackgroundListener(styleListener);
			
			
			// add the console toolbar buttons
			IToolBarManager toolBarManager = page.getSite().getActionBars().getToolBarManager();
			// Buttons are added before the scan below, so the loop also sees the items just
			// contributed; only WordWrapAction items get listeners.
			addButtons(toolBarManager, console, styledText, page);
			
			// add listeners to word wrap action.
			for(IContributionItem item : toolBarManager.getItems()) {
				if(item instanceof ActionContributionItem) {
					IAction action = ((ActionContributionItem) item).getAction();
					
					if(action instanceof WordWrapAction) {
						DisableWordWrapFix.INSTANCE.installWordWrapListeners(styledText, (WordWrapAction) action);
					}
				}
			}
			
			// remove scan listeners on dispose.
			((TextConsolePage) page).getControl().addDisposeListener(e -> {
				try {
					// A disposed text widget means there is nothing left to detach, so cleanup is
					// skipped in that case.
					if(styledText.isDisposed()) {
						return;
					}
					
					// we have an internal hash map for the console highlight. 
					// remove the listener
					for(IConsoleScanListener listener : ConsoleHighlightModelManager.getInstance().fConsoleToListeners.get(console)) {
						// Each scan listener registered for this console is detached from the
						// viewport and, for text consoles, from pattern matching.
						consoleViewer.removeViewportListener(listener);
						
						// if it is a regular console, then remove it as pattern scan listener.
						if(console instanceof TextConsole) {
							((TextConsole) console).removePatternMatchListener(listener);
						}
					}
					
					// Both per-console entries are removed only after the loop, because the loop
					// reads its listener list from the first map.
					ConsoleHighlightModelManager.getInstance().fConsoleToListeners.remove(console);
					ConsoleHighlightModelManager.getInstance().fConsoleToHighlightJob.remove(console);
					
					// leave the console without the highlight.
					styledText.removeLineStyleListener(styleListener);
					styledText.removeLineBackgroundListener(styleListener);
					
				} catch (Exception ex){
					
				}
			});
		}
	}
	
	

	@Override
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/**
	 * Maps a console name to its project by stripping a known prefix and every square bracket. For
	 * example, "DVT Internal Build Console for project [foo]" becomes "foo". Null, empty or
	 * unrecognized names give "", which callers treat as no project.
	 */
	static String getProjectNameFromConsoleName(IConsole console) {
		String consoleName = console.getName();

		if(consoleName == null || consoleName.isEmpty()) {
			return "";
		}
		
		// The build console prefix does not match report console names, because "Report" sits
		// between "Build" and "Console", so these two branches cannot capture each other's names.
		if(consoleName.startsWith("DVT Internal Build Console for project")) {
			String result = consoleName.substring("DVT Internal Build Console for project".length());
			return result.replace("[", "").replace("]", "").trim();
		} else if(consoleName.startsWith("DVT Internal Build Report Console for project")) {
			String result = consoleName.substring("DVT Internal Build Report Console for project".length());
			return result.replace("[", "").replace("]", "").trim();
		} else if(consoleName.startsWith("UVM Runtime Elaboration Console for project")) {
			String result = consoleName.substring("UVM Runtime Elaboration Console for project".length());
			return result.replace("[", "").replace("]", "").trim();
		} else if(consoleName.startsWith("DVT Run All Console for project") &&
				XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
			String result = consoleName.substring("DVT Run All Console for project".length());
			return result.replace("[", "").replace("]", "").trim();
		}
		
		return "";
	}
	
	
	/**
	 * Picks buttons by console type, checked in this order, so a console matching an earlier type
	 * never reaches a later branch. Stop buttons go to the launch group and everything else goes
	 * to the output group, with a separator before each block.
	 */
	private void addButtons(IToolBarManager toolBarManager, IConsole console, StyledText styledText, IPageBookViewPage page) {
		if(console instanceof DVTMessageConsole) {
			DVTConsoleButtonsDescription buttonsDescription = ((DVTMessageConsole) console).getButtonsDescription();
			// A message console without a button description gets no buttons at all.
			if(buttonsDescription == null) {
				return;
			}
			
			if(buttonsDescription.hasStopButton()) {
				// The action is stored in the field as well as added to the toolbar, because its
				// enable logic works through the field.
				fStopBuildAction = new StopBuildAction(console, (TextConsolePage) page);
				toolBarManager.appendToGroup(
						IConsoleConstants.LAUNCH_GROUP, 
						fStopBuildAction);
				
				// add a separator between buttons
				toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new Separator());
			}
			
			
			
			if(buttonsDescription.hasBuildReportButton()) {
				// add a separator between buttons
				toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new Separator());
				
				// add the log button.
				toolBarManager.appendToGroup(
						IConsoleConstants.OUTPUT_GROUP, 
						console instanceof DVTMessageReportConsole ? 
							new ShowBuildReportAction(console) : 
								new ShowBuildAction(console));
			}
			
			
			if(buttonsDescription.hasArrowButtons()) {
				// add a separator between buttons
				toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new Separator());

				// add the previous and next error action.
				toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new JumpToProblemAction(console, styledText, true));
				toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new JumpToProblemAction(console, styledText, false));
				
				// add extra buttons for dvt run console
				if(console instanceof IDVTRunConsoleDebugActions &&
						((IDVTRunConsoleDebugActions) console).hasPrintStackTraceOption()) {
					toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new XPrintStackTraceAction(console));
					
					if(XUtils.DVT_ENABLE_SV_INTERP_DEBUG) {
						XPrintChangeVerbosityAction printChangeVerbosityAction = new XPrintChangeVerbosityAction(console);
						toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, printChangeVerbosityAction);
						((IDVTRunConsoleDebugActions) console).setVerbosityAction(printChangeVerbosityAction);
						
						XPrintSimTime printSimTime = new XPrintSimTime(console);
						toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, printSimTime);
						
						XPrintConcurrentAssertionAction printConcurrentAssertionAction = new XPrintConcurrentAssertionAction(console);
						toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, printConcurrentAssertionAction);
					}
				}
			}
			
		} else if(console instanceof IDebugConsole) {
			// Debug consoles get only the stop button, without problem navigation.
			fStopBuildAction = new StopBuildAction((IDebugConsole) console, (TextConsolePage) page);
			toolBarManager.appendToGroup(IConsoleConstants.LAUNCH_GROUP, fStopBuildAction);
			
			// add a separator between buttons
			toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new Separator());
		} else if(console instanceof IOConsole) {
			// add a separator between buttons
			toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new Separator());

			// add the previous and next error action.
			toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new JumpToProblemAction(console, styledText, true));
			toolBarManager.appendToGroup(IConsoleConstants.OUTPUT_GROUP, new JumpToProblemAction(console, styledText, false));
		}
	}
	
	// should be run on UI thread.
	static void openLogFile(IProject project, DVTBuildConsole console, String projectName) {
		// Opens the log in an editor only when the file exists and logging to file is enabled. The
		// workspace IFile is preferred, and the absolute file path is the fallback when the file
		// cannot be found in the project.
		File consoleLogFile = console.getLogFile();
		if(consoleLogFile.exists() && console.isBuildLogToFile()) {
			IFile iFile = DVTFileUtils.getInstance().findProjectFileUsingAbsolutePath(
					project,
					consoleLogFile.getAbsolutePath());

			if(iFile != null) {
				DVTFileUtils.getInstance().openEditor(iFile, 0, null);
			} else {
				DVTFileUtils.getInstance().openEditor(consoleLogFile, 0);
			}
		} else {
			// Also reached when the file exists but logging to file is off; in that case the
			// message names the build configuration setting as the reason.
			MessageDialog.openInformation(Utils.getActiveShell(), "No build log file!", "Build log file '" + console.getLogFile() + 
					"' for project '" + projectName + "' was not generated" +
					(console.isBuildLogToFile() ? "." :" because +dvt_build_log_to_file is set to false in the build configuration."));
		}
	}
	
	
	/**
	 * Stop button tied to one console and page. Its constructor subscribes to workspace build
	 * notifications so that its enabled state follows builds of the console's project.
	 */
	private class StopBuildAction extends Action {
		private IConsole fConsole;
		private TextConsolePage fPage;
		
		/**
		 * Set while a run phase is in progress, or after an event with build kind 2000. While it
		 * is set, ordinary PRE_BUILD and POST_BUILD events no longer change the enabled state.
		 */
		private boolean isRunningBuildPhase;

		public StopBuildAction(IConsole console, TextConsolePage page) {
			super();
			
			this.fConsole = console;
			this.fPage = page;
			
			String projectName = getProjectNameFromConsoleName(fConsole);
			// Without a project name no listener is registered, so the action keeps the default
			// enabled state of a JFace Action.
			if(projectName.isEmpty()) {
				return;
			}
			
			// update enable/disable status
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
			
			// Subscribed only to PRE_BUILD and POST_BUILD events. Build kinds 2000 and -2000 and
			// the XConsole run phase codes are checked first; they set or clear the run phase flag
			// and the enabled state together.
			ResourcesPlugin.getWorkspace().addResourceChangeListener(event -> {
				if(event.getBuildKind() == 2000) {
					isRunningBuildPhase = true;
					enableStopBuildAction(isRunningBuildPhase);
				} else if(event.getBuildKind() == -2000) {
					isRunningBuildPhase = false;
					enableStopBuildAction(isRunningBuildPhase);
				}
				
				if(event.getBuildKind() == XConsole.RUN_BUILD_PHASE_CODE_START) {
					isRunningBuildPhase = true;
					enableStopBuildAction(isRunningBuildPhase);
				} else if(event.getBuildKind() == XConsole.RUN_BUILD_PHASE_CODE_STOP) {
					isRunningBuildPhase = false;
					enableStopBuildAction(isRunningBuildPhase);
				} else if(!isRunningBuildPhase) {
					IProject sourceProject = null;
					if(event.getSource() instanceof IProject) {
						sourceProject = (IProject) event.getSource();
					}

					if(sourceProject != null && sourceProject.getName().equals(project.getName())) {
						// The POST_BUILD event of a clean build does not disable the button in
						// this branch.
						if(event.getBuildKind() == IncrementalProjectBuilder.CLEAN_BUILD) {
							if(event.getType() == IResourceChangeEvent.PRE_BUILD) {
								enableStopBuildAction(true);
							}
						} else if(event.getType() == IResourceChangeEvent.POST_BUILD) {
							enableStopBuildAction(false);
						}
					} else if(event.getSource() instanceof IWorkspace) {
						if(event.getType() == IResourceChangeEvent.PRE_BUILD) {
							enableStopBuildAction(true);
						}

						if(event.getType() == IResourceChangeEvent.POST_BUILD) {
							enableStopBuildAction(false);
						}
					}
				}
			}, IResourceChangeEvent.PRE_BUILD | IResourceChangeEvent.POST_BUILD);
		}
		
		
		/**
		 * Returns early when the state is unchanged, so repeated build events queue no extra
		 * toolbar refreshes. The enabled flag is set on the calling thread; only the toolbar
		 * update is posted to the UI thread.
		 */
		private void enableStopBuildAction(boolean state) {
			if(fStopBuildAction.isEnabled() == state) {
				// no need to change status.
				return;
			}
			
			Display display = PlatformUI.getWorkbench().getDisplay();
			// Once the workbench display is disposed, the change is dropped before anything is set
			// or posted.
			if(display.isDisposed()) {
				return;
			}
			
			fStopBuildAction.setEnabled(state);
			
			Runnable runnable = () -> {
				// Each link from the page to its toolbar manager can be missing, so any null ends
				// the refresh quietly.
				if(fPage == null) {
					return;
				}
				
				IPageSite site = fPage.getSite();
				if(site == null) {
					return;
				}
				
				IActionBars actionBars = site.getActionBars();
				if(actionBars == null) {
					return;
				}
				
				IToolBarManager toolBarManager = actionBars.getToolBarManager();
				if(toolBarManager == null) {
					return;
				}
				
				// Forces the toolbar to re-read the action's enabled state.
				toolBarManager.update(true);
			};
			
			display.asyncExec(runnable);
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DVTImages.STOP_CURRENT_BUILD_PROCESS;
		}
		
		@Override
		public boolean isEnabled() {
			return super.isEnabled();
		}
		
		@Override
		public String getToolTipText() {
			return "Stop Current Rebuild Job";
		}
		
		/**
		 * Terminates the console first when it supports that, then cancels the build jobs for its
		 * project.
		 */
		@Override
		public void run() {
			// call terminate on stop button.
			if(fConsole instanceof IDVTTerminatable) {
				((IDVTTerminatable) fConsole).terminate();
			}
			
			// stop the currently running build process
			String projectName = getProjectNameFromConsoleName(fConsole);
			if(projectName.isEmpty()) {
				return;
			}
			
			// cancel the jobs building this project
			for(Job job : Job.getJobManager().find(null)) {
				Object projectBuiltByJob = job.getProperty(IDVTConstants.BUILD_JOB_PROJECT_NAME);
				if(projectBuiltByJob instanceof String && projectBuiltByJob.equals(projectName)) {
					try {
						job.cancel();
					} catch(Exception ex) {
					}
				}
			}
			
			// Disables the button at once instead of waiting for a POST_BUILD event.
			enableStopBuildAction(false);
		}
	}
	
	/**
	 * Drop-down button on build consoles that lists the Show entries. The menu is created on first
	 * request and cached until dispose.
	 */
	static class ShowBuildAction extends Action implements IMenuCreator {
		IConsole fConsole;
		
        private Menu menu;
        
        public ShowBuildAction(IConsole console) {
            super("Build report actions", IAction.AS_DROP_DOWN_MENU);

            this.fConsole = console; 
            
            setToolTipText("Build report actions");
            setEnabled(true);
            setImageDescriptor(DVTImages.SHOW_BUILD_LOG_FILE);
        }
        
        /**
         * Reports enabled regardless of any setEnabled call.
         */
        @Override
        public boolean isEnabled() {
        	// always enabled
        	return true;
        }
        
        @Override
        public void dispose() {
        	if(menu != null) {
        		menu.dispose();
        	}
        	
            menu = null;
        }

        /**
         * A click on the button body also opens the menu. The action registers itself as menu
         * creator, builds the menu on the active window's shell if needed, and shows it.
         */
        @Override
        public void run() {
            setMenuCreator(this);
            getMenu(DVTUiUtils.getActiveWorkbenchWindow().getShell());
            this.menu.setVisible(true);
        }
        
        @Override
        public Menu getMenu(Control parent) {
            if (menu != null) {
                return menu;
            }
            
            menu = new Menu(parent);
            createMenu();
            
            return menu;
        }

        @Override
        public Menu getMenu(Menu parent) {
            // The menu is cached on first use, so whichever getMenu overload runs first decides
            // its parent.
            if (menu != null) {
                return menu;
            }
            
            menu = new Menu(parent);
            createMenu();
            
            return null;
        }
        
        /**
         * Each item carries its Show constant as data, and all items share one
         * ShowBuildActionListener built with this action.
         */
        private void createMenu() {
        	SelectionListener selectionListener = new ShowBuildActionListener(this);
        	
        	for(Show crtItem : Show.values()) {
	            MenuItem item = new MenuItem(menu, SWT.PUSH);
	            item.setText(crtItem.getName());
	            item.setData(crtItem);
	            
	            item.addSelectionListener(selectionListener);
        	}
        }
    }
	
	
	/**
	 * Same drop-down pattern as ShowBuildAction, used on report consoles and listing the
	 * ReportShow entries.
	 */
	static class ShowBuildReportAction extends Action implements IMenuCreator {
		IConsole fReportConsole;
		
        private Menu menu;
        
        public ShowBuildReportAction(IConsole console) {
            super("Build report actions", IAction.AS_DROP_DOWN_MENU);

            this.fReportConsole = console; 
            
            setToolTipText("Build report actions");
            setEnabled(true);
            setImageDescriptor(DVTImages.SHOW_BUILD_LOG_FILE);
        }
        
        @Override
        public boolean isEnabled() {
        	// always enabled
        	return true;
        }
        
        @Override
        public void dispose() {
        	if(menu != null) {
        		menu.dispose();
        	}
        	
            menu = null;
        }

        @Override
        public void run() {
            setMenuCreator(this);
            getMenu(DVTUiUtils.getActiveWorkbenchWindow().getShell());
            this.menu.setVisible(true);
        }
        
        @Override
        public Menu getMenu(Control parent) {
            if (menu != null) {
                return menu;
            }
            
            menu = new Menu(parent);
            createMenu();
            
            return menu;
        }

        @Override
        public Menu getMenu(Menu parent) {
            if (menu != null) {
                return menu;
            }
            
            menu = new Menu(parent);
            createMenu();
            
            return null;
        }
        
        private void createMenu() {
        	// Items carry ReportShow constants as data and share one
        	// ShowBuildReportActionListener.
        	SelectionListener selectionListener = new ShowBuildReportActionListener(this);
        	
        	for(ReportShow crtItem : ReportShow.values()) {
	            MenuItem item = new MenuItem(menu, SWT.PUSH);
	            item.setText(crtItem.getName());
	            item.setData(crtItem);
	            
	            item.addSelectionListener(selectionListener);
        	}
        }
    }
	
	
	/**
	 * Moves the view to the next or previous problem relative to the top visible line, using
	 * positions stored in the console document under the problem position category.
	 */
	static class JumpToProblemAction extends Action {
		private IConsole fConsole;
		private boolean fNext;
		private StyledText fStyledText;

		/**
		 * next selects the direction; addButtons puts two instances on the toolbar, one for each
		 * direction.
		 */
		public JumpToProblemAction(IConsole console, StyledText styledText, boolean next) {
			super();
			
			this.fConsole = console;
			this.fNext = next;
			this.fStyledText = styledText;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return fNext ? DVTImages.SEARCH_NEXT_A : DVTImages.SEARCH_PREV_A;
		}
		
		@Override
		public boolean isEnabled() {
			return true;
		}
		
		@Override
		public String getToolTipText() {
			return fNext ? "Next Problem" : "Prev Problem";
		}
		
		@Override
		public void run() {
			if(!(fConsole instanceof TextConsole)) {
				return;
			}
			
			IDocument document = ((TextConsole) fConsole).getDocument();
			// Consoles whose document never received the category are left alone.
			if(document == null || !document.containsPositionCategory("ro.evvono.dvt.externaltools.PROBLEM_POSITION_CATEGORY")) {
				return;
			}
			
			try {
				Position[] problemPositions = document.getPositions("ro.evvono.dvt.externaltools.PROBLEM_POSITION_CATEGORY");
				if(problemPositions == null || problemPositions.length == 0) {
					return;
				}
				
				// The widget's top index is used as a document line number, so the start point is
				// the scroll position, not the caret.
				int line = fStyledText.getTopIndex();
				IRegion lineRegion = document.getLineInformation(line);
				// search from the end of the top line when going forward, from its start when going back
				int offset = lineRegion.getOffset() + (fNext ? lineRegion.getLength() : 0);	
				
				// binary search of the new position.
				int index = Arrays.binarySearch(problemPositions, new DVTPosition(offset, 0), new Comparator<Position>() {
					@Override
					public int compare(Position first, Position second) {
						final int offset1 = first.offset;
						final int offset2 = second.offset;
						
						return offset1 < offset2 ? -1 : 
							offset1 > offset2 ? 1 : 0;
					}
				});

				// On a miss, the insertion point -index - 1 is the first problem after the offset,
				// and one less is the last problem before it.
				if(index < 0) {
					index = fNext ? 
							-index - 1 :
							-index - 2; // we want the position before the current if it does not exists in the array (from javadoc).
				} else {
					// An exact hit is the current problem, so the index steps one past it in the
					// chosen direction.
					index = fNext ? 
							index + 1 :
							index - 1;
				}
				
				// make sure we fall into the interval
				index = Math.max(index, 0);
				index = Math.min(index, problemPositions.length - 1);
				
				int problemOffset = problemPositions[index].offset;
				int problemLength = problemPositions[index].length;
				int lineOfOffset = document.getLineOfOffset(problemOffset);
				
				// Brings the problem's line to the top of the view.
				fStyledText.setTopIndex(lineOfOffset);
				
				TextConsoleViewer consoleViewer = ConsoleHighlightModelManager.getInstance().getConsoleViewer((TextConsole) fConsole);
				// Asks the highlight manager to rescan the problem's range in this console's
				// viewer.
				ConsoleHighlightModelManager.getInstance().launchScanJob((TextConsole) fConsole, consoleViewer, problemOffset, problemLength);
				
			} catch (BadPositionCategoryException | BadLocationException e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	/**
	 * Toolbar button for run consoles that asks the console to print its stack trace; any
	 * exception is logged rather than passed to the UI.
	 */
	private static class XPrintStackTraceAction extends Action {
		private IConsole fConsole;

		public XPrintStackTraceAction(IConsole console) {
			super();
			
			this.fConsole = console;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DVTImages.PRINT_STACK_TRACE;
		}
		
		@Override
		public boolean isEnabled() {
			return true;
		}
		
		@Override
		public String getToolTipText() {
			return "Print Stack Trace";
		}
		
		@Override
		public void run() {
			try {
				if(fConsole instanceof IDVTRunConsoleDebugActions) {
					((IDVTRunConsoleDebugActions) fConsole).printStackTrace();
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	
	/**
	 * Toolbar button that asks a run console to print its simulation time; any exception is
	 * logged.
	 */
	private static class XPrintSimTime extends Action {
		private IConsole fConsole;

		public XPrintSimTime(IConsole console) {
			super();
			
			this.fConsole = console;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DVTImages.OUTLINE_CLOCKING;
		}
		
		@Override
		public boolean isEnabled() {
			return true;
		}
		
		@Override
		public String getToolTipText() {
			return "Print Sim Time";
		}
		
		@Override
		public void run() {
			try {
				if(fConsole instanceof IDVTRunConsoleDebugActions) {
					((IDVTRunConsoleDebugActions) fConsole).printSimTime();
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	
	/**
	 * Toolbar button that asks a run console to print its concurrent assertion cursors; any
	 * exception is logged.
	 */
	private static class XPrintConcurrentAssertionAction extends Action {
		private IConsole fConsole;

		public XPrintConcurrentAssertionAction(IConsole console) {
			super();
			
			this.fConsole = console;
		}

		@Override
		public ImageDescriptor getImageDescriptor() {
			return DVTImages.SORT_EXEC;
		}
		
		@Override
		public boolean isEnabled() {
			return true;
		}
		
		@Override
		public String getToolTipText() {
			return "Print Concurrent Assertions Cursors";
		}
		
		@Override
		public void run() {
			try {
				if(fConsole instanceof IDVTRunConsoleDebugActions) {
					((IDVTRunConsoleDebugActions) fConsole).printConcurrentAssertionsCursors();
				}
			} catch (Exception e) {
				DVTLogger.INSTANCE.logError(e);
			}
		}
	}
	
	
	/**
	 * Drop-down whose label starts as the console's current verbosity and whose radio items switch
	 * it. The console must implement IDVTRunConsoleDebugActions, because the constructor and
	 * createMenu cast it without checking.
	 */
	public static class XPrintChangeVerbosityAction extends Action implements IMenuCreator {
        private Menu menu;
        
        IConsole console;
        
        /**
         * Radio entries in display order; the same string objects become item data and are passed
         * unchanged to changeVerbosity.
         */
        private static final String[] verbosityLevels = new String[] {"UVM_NONE", "UVM_LOW", "UVM_MEDIUM", "UVM_HIGH", "UVM_FULL", "UVM_DEBUG"}; 
        
        public XPrintChangeVerbosityAction(IConsole console) {
            super(((IDVTRunConsoleDebugActions) console).getVerbosity(), IAction.AS_DROP_DOWN_MENU);

            setToolTipText("Select UVM Verbosity");
            setEnabled(true);
            
            // Registered as its own menu creator at construction, whereas the build drop-downs do
            // this on their first run.
            setMenuCreator(this);
            
            this.console = console;
        }
        
        @Override
        public void dispose() {
        	if(menu != null) {
        		menu.dispose();
        	}
            menu = null;
        }

        @Override
        public Menu getMenu(Control parent) {
            if (menu != null) {
                return menu;
            }
            
            menu = new Menu(parent);
            createMenu();
            
            return menu;
        }

        @Override
        public Menu getMenu(Menu parent) {
            if (menu != null) {
                return menu;
            }
            
            menu = new Menu(parent);
            createMenu();
            
            return menu;
        }
        
        /**
         * Builds one radio item per level, marks the console's current verbosity, and sends any
         * selection to setSelection with the item's own data string.
         */
        private void createMenu() {
        	SelectionListener selectionListener = new SelectionListener() {
				
				@Override
				public void widgetSelected(SelectionEvent e) {
					String verbosity = (String) e.widget.getData();;
					XPrintChangeVerbosityAction.this.setSelection(verbosity);
				}

				@Override
				public void widgetDefaultSelected(SelectionEvent event) {
				}
			};
			
			String selectVerbosity = ((IDVTRunConsoleDebugActions) console).getVerbosity();
			
        	for(String verbosityLevel : verbosityLevels) {
	            MenuItem item = new MenuItem(menu, SWT.RADIO);
	            item.setText(verbosityLevel);
	            item.setData(verbosityLevel);
	            
	            item.setSelection(verbosityLevel.equals(selectVerbosity));
	            
	            item.addSelectionListener(selectionListener);
        	}
        }

		/**
		 * Marks the item for the given level, unmarks the rest, and calls changeVerbosity for the
		 * matched item only. Nothing happens before the menu has been built.
		 */
		public void setSelection(String verbosityLevel) {
			if(menu == null) {
				return;
			}
			
			for(MenuItem item : menu.getItems()) {
				Object data = item.getData();
				
				// Compares by reference. A match occurs for the string read from an item's data,
				// because it is the same object stored from verbosityLevels.
				if(data != null && data instanceof String && data == verbosityLevel) {
					item.setSelection(true);
					
					((IDVTRunConsoleDebugActions) console).changeVerbosity(verbosityLevel);
				} else {
					item.setSelection(false);
				}
			}
		}
    }
	
}
