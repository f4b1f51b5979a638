/*
 * Hosts a waveform viewer editor. setInput resolves the editor input, takes the diagram's VCD
 * parser, names the part after the dump file and, for VCD dumps, may schedule a background VCD to
 * DST conversion whose callback swaps in an FSTReader. createPartControl builds a vertical toolbar
 * beside a sash holding the signals table and the WCanvas, or shows a failure or license message
 * instead. The design hierarchy panel opens either as the first sash child or in a detached shell,
 * and its sash weight and dialog size are kept between openings. dispose cancels jobs, saves the
 * default config and, when an input exists, cleans the input, parser and views.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.PartInitException;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.diagrams.wave.draw.WCanvas;
import ro.evvono.dvt.diagrams.wave.draw.WHorizontalCanvasSlider;
import ro.evvono.dvt.draw.DCanvas;
import ro.evvono.dvt.draw.obj.base.DGroup;
import ro.evvono.dvt.draw.obj.primitive.DText;
import ro.evvono.dvt.draw.utils.FontFactory;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTree;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeSliderSeparatorSide;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyViewUtils;
import ro.evvono.dvt.ui.views.trace.connections.TraceConnectionsView;
import ro.evvono.dvt.ui.waveviewer.DVTVCDModel;
import ro.evvono.dvt.ui.waveviewer.DVTVCDParser;
import ro.evvono.dvt.ui.waveviewer.DVTVCDUtils;
import ro.evvono.dvt.ui.waveviewer.DVTWaveViewIDEFactory;
import ro.evvono.dvt.ui.waveviewer.EmptyWaveformViewerUtils;
import ro.evvono.dvt.ui.waveviewer.FSTReader;
import ro.evvono.dvt.ui.waveviewer.ICursorPositionListener;
import ro.evvono.dvt.ui.waveviewer.VCD2DST;
import ro.evvono.dvt.utils.BaseUtils;
import ro.evvono.dvt.utils.StoppableJob;

/**
 * Eclipse editor for waveform diagrams
 */
public class WaveDiagramEditor extends WaveDiagramEditorCommon {

	/**
	 * Cancelled by dispose when non-null.
	 */
	private StoppableJob updateJob;

	/**
	 * the listeners to be notified when the current selection changes 
	 */
	protected ListenerList<ISelectionChangedListener> selectionChangedListeners
			= new ListenerList<ISelectionChangedListener>(ListenerList.IDENTITY);

	// signals table side panel related
	private Tree tree;
	/**
	 * Holds the signals table composite and the diagram composite; while the design panel is
	 * attached it is a third child moved to the front, so weights are then ordered panel, table,
	 * diagram.
	 */
	private SashForm signalsAndDiagramSash;
	private Composite selectedSignalsComposite;
	
	/**
	 * Parent of the attached design panel; null while the panel is closed or detached.
	 */
	private Composite dhSignalsViewComposite;
	/**
	 * Shell of the detached design panel; assigned from the return of openDHSignalsViewInDialog
	 * and cleared when that shell closes.
	 */
	private Shell dhSignalsViewDialogShell;
	/**
	 * Created on the first showDHSignalsView and registered with the signals table view, then
	 * reused for later openings.
	 */
	private WaveViewerDesignHierarchyView dhSignalsView;
	/**
	 * Sash weight for the attached panel; starts at 210 and is refreshed from the panel's weight
	 * each time the side panel closes.
	 */
	private int dhWeight;
	/**
	 * Size for the detached dialog, recorded from the first attached layout with its height forced
	 * to DH_DIALOG_INITIAL_HEIGHT, then from the dialog's own size whenever it closes.
	 */
	private Point dhDialogSize;
	
	/**
	 * Managers for the upper and lower halves of the vertical toolbar, created in
	 * createVerticalToolbar and filled in fillToolbars.
	 */
	private ToolBarManager topMgr, bottomMgr;
	private ToolBar topTb;
	private ToolBar bottomTb;
	/**
	 * Design panel toggle; the detached dialog unchecks it on close.
	 */
	private WaveViewerShowHideDHViewAction dhAction; 
	
	/**
	 * Height in pixels given to the first recorded dialog size, whatever height the packed panel
	 * had.
	 */
	private static final int DH_DIALOG_INITIAL_HEIGHT = 500;
	
	// Keys
	private KeyListener nextChangeKeyListener;
	/**
	 * Ctrl+[ and Ctrl+] handlers built in fillToolbars and attached to both the canvas and the
	 * signals tree; they act on key release.
	 */
	private KeyListener prevChangeKeyListener;
	
	/**
	 * View IDs notified of cursor moves; null until the first listener is added and again after
	 * clearCursorPositionListener, which is how addDefaultCursorPositionListeners tells whether it
	 * has already run.
	 */
	private Set<String> cursorPositionListeners;

	/**
	 * Kept so AutomaticRefreshManager can associate it with the canvas viewport and the swap
	 * callback can re-enable it.
	 */
	private RefreshAction refreshAction;

	public WaveDiagramEditor(){
	}
	
	/**
	 * Registers the editor as the site's selection provider, then sets the input, which resolves
	 * the diagram and may start a conversion before any control exists.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		site.setSelectionProvider(this);
		setSite(site);
		setInput(input);
	}

    /**
     * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
     */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/**
	 * Lays out two columns, the toolbar and a sash, then fills the diagram side. Each failure
	 * branch leaves the signals side empty and shows a message canvas. On success the order
	 * matters: the canvas must exist before createSignalsView links the table to it, and
	 * fillToolbars builds the key listeners that are attached further down.
	 */
	@Override
	public void createPartControl(final Composite parent) {
		// set the layout
		GridLayoutFactory.fillDefaults().numColumns(2).spacing(0, 0).applyTo(parent);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(parent);
		
		createVerticalToolbar(parent);
		
		// add the sash
		signalsAndDiagramSash = new SashForm(parent, 67844);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(signalsAndDiagramSash);
		GridLayoutFactory.fillDefaults().spacing(0, 0).margins(0, 0).applyTo(signalsAndDiagramSash);
		
		selectedSignalsComposite = new Composite(signalsAndDiagramSash, 4);
		GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 0).applyTo(selectedSignalsComposite);
		
		// add the canvas composite
		final Composite composite = new Composite(signalsAndDiagramSash, SWT.NONE);
		GridLayoutFactory.fillDefaults().spacing(0, 0).applyTo(composite);

		// When this check fails, the license message takes the canvas slot and nothing else is
		// built.
		if(!DVTPlugin.getDefault().collect().c()) {
			displayLicenseNotAvailable(composite);
			return;
		}
		
		// set the input
		IEditorInput input = getEditorInput();
		DWaveformDiagram waveformDiagram;
		AbstractWaveformDiagramEditorInput newInput;
		// Only an AbstractWaveformDiagramEditorInput carries a diagram; any other input ends in
		// the failure message.
		if (input instanceof AbstractWaveformDiagramEditorInput && input == (newInput = (AbstractWaveformDiagramEditorInput) input)) {
			waveformDiagram = newInput.getDiagram();
			if (waveformDiagram == null) {
				displayDiagramGenerationFailed(composite);
				return;
			}
			DVTVCDParser canvasParser = waveformDiagram.getVcdParser();
			if (canvasParser == null) {
				displayDiagramGenerationFailed(composite);
				return;
			}

			// A positive externalConversionExitCode stops construction here, so no canvas, signals
			// table or toolbar actions are created.
			if (externalConversionExitCode > 0) {
				return;
			}

			// size the signal and diagram then create them inside the sash
			signalsAndDiagramSash.setWeights(new int[] { 250, 750 });
			// Initial design panel weight; showDHSignalsView takes it out of the diagram's share,
			// e.g. 750 becomes 540.
			dhWeight = 210;
			
			final WHorizontalCanvasSlider horizontalSlider = new WHorizontalCanvasSlider(composite, LazyTreeSliderSeparatorSide.DOWN);
			
			Composite canvasParentComposite = new Composite(composite, SWT.NONE);
			GridLayoutFactory.fillDefaults().applyTo(canvasParentComposite);
			GridDataFactory.fillDefaults().grab(true, true).applyTo(canvasParentComposite);
			
			canvas = new WCanvas(canvasParentComposite, canvasParser, horizontalSlider);
			
			GridDataFactory.fillDefaults().align(SWT.FILL, SWT.FILL).grab(true, true).applyTo(canvas);
			// Slider and canvas refer to each other: the slider is built first without a canvas,
			// so the canvas is handed to it once it exists.
			horizontalSlider.setCanvas((WCanvas) canvas);
			
			// For the empty viewer both setEnableArrowButtons calls pass false, once with each
			// value of the first argument.
			if (EmptyWaveformViewerUtils.isEmptyWaveformViewer(this)) {
				horizontalSlider.setEnableArrowButtons(true, false);
				horizontalSlider.setEnableArrowButtons(false, false);
			}

			// Must follow canvas creation because the signals table view is attached to the
			// WCanvas.
			createSignalsView();
			fillToolbars(newInput);
			
			initConfigData();
			
			// Without a command the factory input action is activated now;
			// getDoneWithHierarchyCallbackFunction also activates it, asynchronously, after a
			// hierarchy is parsed.
			if (newInput.getCommandAndArguments() == null) {
				waveFactoryInputActionSupplier.get().activateOnFirstOpenedVcd();
			}
			
			// keybindings
			canvas.addKeyListener(nextChangeKeyListener);
			canvas.addKeyListener(prevChangeKeyListener);
			signalsView.addTreeKeyListener(nextChangeKeyListener);
			signalsView.addTreeKeyListener(prevChangeKeyListener);
			
			// Forwards each canvas key press to the lazy tree's own selection-by-keys listener,
			// doing nothing if the tree or that listener is absent.
			canvas.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					LazyTree lazyTree = signalsView.getLazyTree();
					if (lazyTree == null) {
						return;
					}
					
					KeyListener setSelectionUsingKeysListener = lazyTree.getSetSelectionUsingKeysListener();
					if (setSelectionUsingKeysListener == null) {
						return;
					}
					
					setSelectionUsingKeysListener.keyPressed(e);
				}
			});
			
			// Registers the trace connections view ID; repeated calls add nothing while the set
			// exists.
			addDefaultCursorPositionListeners();
			
		} else {
			displayDiagramGenerationFailed(composite);
		}
		
	}
	
	/**
	 * Builds the toolbar actions and the Ctrl+[ / Ctrl+] key listeners, adds them to the top and
	 * bottom managers and disables data-dependent actions for the empty viewer. It needs
	 * signalsView and the WCanvas, so it runs after createSignalsView.
	 */
	private void fillToolbars(AbstractWaveformDiagramEditorInput waveDiagramEditorInput) {
		final WCanvas canvas = (WCanvas) getCanvas();
		
		refreshAction = new RefreshAction(canvas);
		AutomaticRefreshManager.INSTANCE.setRefreshActionToViewport(canvas.getViewport(), refreshAction);
		// Refresh starts disabled unless the parser is already an FSTReader or DST conversion is
		// turned off, and always when the input has a command; e.g. a plain VCD with conversion on
		// starts disabled until the swap callback in setInput re-enables it.
		if (!(parser instanceof FSTReader) && !DVTVCDUtils.DVT_DISABLE_DST_CONVERSION || waveDiagramEditorInput.getCommandAndArguments() != null) {
			refreshAction.setEnabled(false);
		}
		
		WaveformViewerExportAsWaveDromAction exportAsWaveDromAction = new WaveformViewerExportAsWaveDromAction(canvas, signalsView);
		
		WaveViewerCountEdgesAction countEdgesAction = new WaveViewerCountEdgesAction(signalsView);
		
		WaveViewerZoomToFitCursorsAction zoomToFitCursorsAction = new WaveViewerZoomToFitCursorsAction(canvas);
		WaveViewerFitToCanvasAction fitToCanvasAction = new WaveViewerFitToCanvasAction(canvas);
		WaveViewerJumpToTimeAction jumpToTimeAction = new WaveViewerJumpToTimeAction(canvas);
		
		JumpToEdgeAction prevChangeAction = new JumpToEdgeAction(signalsView, "Prev Change");
		// Fires on key release only, requiring Ctrl held with the '[' key code; ']' drives the
		// next-change action below.
		prevChangeKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (((e.stateMask & SWT.CTRL) != 0) && e.keyCode == '[') {
					prevChangeAction.run();
					return;
				}
			}
		};

		JumpToEdgeAction nextChangeAction = new JumpToEdgeAction(signalsView, "Next Change");
		nextChangeKeyListener = new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
				if (((e.stateMask & SWT.CTRL) != 0) && e.keyCode == ']') {
					nextChangeAction.run();
					return;
				}
			}
		};
		
		WaveformViewerLogViewerAction logViewerAction = new WaveformViewerLogViewerAction(canvas);

		//add actions to toolbars
		topMgr.add(waveFactoryInputActionSupplier.get());
		topMgr.add(new Separator());
		topMgr.add(refreshAction);
		topMgr.add(new Separator());
		topMgr.add(new WaveViewerImportConfigAction(canvas, signalsView));
		topMgr.add(new WaveViewerExportConfigAction(canvas));
		topMgr.add(exportAsWaveDromAction);
		topMgr.add(new Separator());
		topMgr.add(countEdgesAction);
		topMgr.add(zoomToFitCursorsAction);
		topMgr.add(fitToCanvasAction);
		topMgr.add(jumpToTimeAction);
		topMgr.add(prevChangeAction);
		topMgr.add(nextChangeAction);
		topMgr.add(logViewerAction);
		
		DVTVCDUtils.getInstance().updateLogViewerActionButton(canvas);
		
		topMgr.add(new Separator());
		bottomMgr.add(new WaveformViewerChangeThemeAction(canvas));
		bottomMgr.add(new Separator());
		dhAction = new WaveViewerShowHideDHViewAction(this);
		bottomMgr.add(dhAction);
		
		// For the empty viewer every action that needs waveform data is disabled, while the
		// factory input, config import and export, log viewer and theme actions are left enabled
		// by this block.
		if (EmptyWaveformViewerUtils.isEmptyWaveformViewer(this)) {
			refreshAction.setEnabled(false);
			exportAsWaveDromAction.setEnabled(false);
			countEdgesAction.setEnabled(false);
			zoomToFitCursorsAction.setEnabled(false);
			fitToCanvasAction.setEnabled(false);
			jumpToTimeAction.setEnabled(false);
			prevChangeAction.setEnabled(false);
			nextChangeAction.setEnabled(false);
			dhAction.setEnabled(false);
		}
		
		// Forces both managers to rebuild their tool items now that all contributions are in.
		bottomMgr.update(true);
		topMgr.update(true);
		
		// refresh the tooltip of the factory input action when hovering it in the top toolbar
		topTb.addListener(SWT.MouseMove, e -> {
			ToolItem item = topTb.getItem(new Point(e.x, e.y));
			if (item != null && item.getData() instanceof ActionContributionItem && 
					((ActionContributionItem) item.getData()).getAction() instanceof WaveViewerFactoryInput) {
				item.setToolTipText(waveFactoryInputActionSupplier.get().getToolTipText());
			}
		});
	}
	
	/**
	 * Builds the narrow left column: a one-column grid with the top toolbar anchored at the start
	 * and the bottom toolbar pushed to the end by grabbing the remaining vertical space.
	 */
	private void createVerticalToolbar(Composite parent) {
		Composite side = new Composite(parent, SWT.NONE);
		GridData sideGD = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		side.setLayoutData(sideGD);
		GridLayout gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		gl.verticalSpacing = 0;
		side.setLayout(gl);
		topMgr = new ToolBarManager(8405632);
		topTb = topMgr.createControl(side);
		topTb.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, true, false));
		
		bottomMgr = new ToolBarManager(8406528);
		bottomTb = bottomMgr.createControl(side);
		bottomTb.setLayoutData(new GridData(SWT.END, SWT.END, false, true));
	}
	
	/**
	 * Opens the design panel, detached in its own shell or attached as the first sash child.
	 * Attaching takes dhWeight from the diagram: with weights [250, 750] and dhWeight 210 the sash
	 * becomes [210, 250, 540]. The first attached opening also records the size later used for the
	 * detached dialog.
	 */
	public void showDHSignalsView() {
		if (dhSignalsView == null) {
			dhSignalsView = new WaveViewerDesignHierarchyView(signalsView);
			signalsView.setDhView(dhSignalsView);
		}
		dhSignalsView.setIsClosed(false);
		dhSignalsView.saveTreeState();
		
		if (dhSignalsView.isDetached()) {
			// The shell's close listener reads dhSignalsViewDialogShell, so the returned shell
			// must be stored here before the dialog can be closed.
			dhSignalsViewDialogShell = openDHSignalsViewInDialog(signalsAndDiagramSash);
			return;
		} 
		
		int[] oldWeights = signalsAndDiagramSash.getWeights();
		
		dhSignalsViewComposite = new Composite(signalsAndDiagramSash, SWT.RESIZE);
		dhSignalsViewComposite.setLayout(DVTLazyViewUtils.LAYOUT);
		GridLayoutFactory.fillDefaults().numColumns(1).spacing(0, 0).applyTo(dhSignalsViewComposite);
		// moveAbove(null) makes the panel the first sash child, which is why the weights below are
		// in panel, table, diagram order.
		dhSignalsViewComposite.moveAbove(null);
		
		dhSignalsView.initAndShow(dhSignalsViewComposite);
		
		dhSignalsViewComposite.layout();
		signalsAndDiagramSash.setWeights(new int[]{dhWeight, oldWeights[0], oldWeights[1] - dhWeight});
		signalsAndDiagramSash.layout();
		
		if (dhDialogSize != null) {
			return; // return as the size was already set if the view was detached earlier
		}
		dhSignalsViewComposite.pack();
		dhDialogSize = dhSignalsViewComposite.getSize();
		if (dhDialogSize == null) {
			return;
		}
		// Keeps the packed width but uses the fixed initial height for a later dialog.
		dhDialogSize.y = DH_DIALOG_INITIAL_HEIGHT;
	}
	
	/**
	 * Reads three weights, so it relies on the attached panel still being the first sash child.
	 * The panel's weight is kept as dhWeight and handed back to the diagram: [210, 250, 540]
	 * becomes [250, 750] with dhWeight 210. Does nothing once the sash is disposed.
	 */
	public void closeDHSignalsSidePanel() {
		if (signalsAndDiagramSash.isDisposed()) {
			return;
		}
		
		int[] oldWeights = signalsAndDiagramSash.getWeights();
		if (dhSignalsViewComposite != null) {
			dhSignalsViewComposite.dispose();
		}
		dhSignalsViewComposite = null;
		
		dhWeight = oldWeights[0];
		signalsAndDiagramSash.setWeights(new int[]{oldWeights[1], oldWeights[0] + oldWeights[2]});
		signalsAndDiagramSash.layout();
	}
	
	/**
	 * Closing the shell fires its SWT.Close listener, which reads dhSignalsViewDialogShell for the
	 * size, so the field is cleared only after close returns.
	 */
	public void closeDHSignalsDialog() {
		if (dhSignalsViewDialogShell == null) {
			return;
		}
		dhSignalsViewDialogShell.close();
		dhSignalsViewDialogShell = null;
	}
	
	/**
	 * Saves tree state, then tears down whichever container holds the panel: the sash slot when
	 * attached and the dialog in any case, a no-op without a shell. Finally it clears the view and
	 * marks it closed so showDHSignalsView can reuse it.
	 */
	public void closeDHSignalsView() {
		if (dhSignalsView == null) {
			return;
		}
		
		dhSignalsView.saveTreeState();
		
		if (!dhSignalsView.isDetached()) {
			closeDHSignalsSidePanel();
		}
		closeDHSignalsDialog();
		
		dhSignalsView.clear();
		dhSignalsView.setIsClosed(true);
	}
	
	/**
	 * Opens a trimmed child shell of the editor's shell holding the design panel, sized from
	 * dhDialogSize when known and packed otherwise.
	 */
	public Shell openDHSignalsViewInDialog(Composite parentComposite) {
		Shell shell = new Shell(parentComposite.getShell(), SWT.SHELL_TRIM);
		GridLayoutFactory.fillDefaults().applyTo(shell);
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.CENTER).grab(true, true).applyTo(shell);
		if (dhDialogSize == null) {
			shell.pack();
		} else {
			shell.setSize(dhDialogSize);
		}
				
		dhSignalsView.initAndShow(shell);
		
		// On close, remembers the size for the next opening and clears the stored shell; when the
		// panel is still detached and the toggle exists, its toolbar button is unchecked to match.
		shell.addListener(SWT.Close, e -> {
			dhDialogSize = dhSignalsViewDialogShell.getSize();
			dhSignalsViewDialogShell = null;
			if (dhSignalsView.isDetached() && dhAction != null) {
				dhAction.uncheckToolbarButton();
			}
		});
		
		shell.setText("Design Panel");
		shell.open();
		return shell;
	}
	
	/**
	 * Create the signals table viewer
	 */
	@Override
	protected void createSignalsView() {
		//create the signals viewer
		signalsView = new WaveViewerSignalTableView(this);
		((WCanvas) canvas).setSignalsTableView(signalsView);
		// getLazyTree must be non-null after this, as its Tree is used straight away.
		signalsView.createPartControl(selectedSignalsComposite);
		tree = signalsView.getLazyTree().getTree();
		tree.setLinesVisible(true);
		tree.setHeaderVisible(false);
		
		Transfer[] types = new Transfer[] {TextTransfer.getInstance()};
		// Drag source and drop target on the same tree share the text transfer and the move-only
		// operation, so a drag started in the tree can be dropped back onto it.
		int operations = DND.DROP_MOVE ;
		
		// add the drag source on the tree
		DragSource source = new DragSource(tree, operations);
		source.setTransfer(types);
		DWaveSignalTableDragSourceListener dragSourceListener = new DWaveSignalTableDragSourceListener(signalsView, (WCanvas) canvas);
		source.addDragListener(dragSourceListener);
		
		// add the drag source effect on the tree
		DWaveSignalTableDragSourceEffect dragSourceEffect = new DWaveSignalTableDragSourceEffect(tree);
		source.setDragSourceEffect(dragSourceEffect);
		
		// add the drop target on the tree
		DropTarget target = new DropTarget(tree, operations);
		target.setTransfer(types);
		// The drop listener is given the same drag source listener instance created above.
		DWaveSignalTableDropTargetListener dropTargetListener = new DWaveSignalTableDropTargetListener(signalsView, dragSourceListener);
		target.addDropListener(dropTargetListener);
		
		// Runs once the controls and drag-and-drop hookups exist.
		signalsView.update();
	}
	
	/**
	 * Display a message if generation failed
	 * 
	 * @param composite - parent component
	 */
	private void displayDiagramGenerationFailed(Composite composite) {
		
		// Replaces canvas with a plain DCanvas; the message content is built and set inside a
		// scheduled job rather than here.
		canvas = new DCanvas(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(canvas);
	
		StoppableJob updateJob = new StoppableJob("Could not generate diagram!") {
			@Override
			protected IStatus stoppableRun(IProgressMonitor monitor) {
				FontData fontData = FontFactory.getInstance().getFontData("Sans", 32, SWT.NONE);
				DGroup multiLineText = DText.createCenteredMultiline("Could not generate diagram!", fontData);
				((DCanvas) canvas).setContent(multiLineText);
				return Status.OK_STATUS;
			}
		};
		updateJob.schedule();
	}
	
	/**
	 * Display a message if generation failed due to missing license
	 */
	private void displayLicenseNotAvailable(Composite composite) {
		// Weights {0, 1} collapse the signals side and give the whole sash to the message canvas.
		signalsAndDiagramSash.setWeights(new int[] { 0, 1});
		
		canvas = new DCanvas(composite);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(canvas);
	
		StoppableJob updateJob = new StoppableJob("License not available") {
			@Override
			protected IStatus stoppableRun(IProgressMonitor monitor) {
				FontData fontData = FontFactory.getInstance().getFontData("Sans", 20, SWT.NONE);
				StringBuilder messageStringBuilder = new StringBuilder("License not available.");
				messageStringBuilder.append(System.lineSeparator());
				messageStringBuilder.append("Reopen the editor after checking-out a license.");
				DGroup multiLineText = DText.createCenteredMultiline(messageStringBuilder.toString(), fontData);
				((DCanvas) canvas).setContent(multiLineText);
				return Status.OK_STATUS;
			}
		};
		updateJob.schedule();
	}
	
	@Override
	protected void scheduleConversionJob(VCD2DST vcd2dstJob) {
		vcd2dstJob.schedule();
	}
	
	/**
	 * Unregisters the viewport from AutomaticRefreshManager and cancels jobs first, then saves the
	 * default config. When an input exists it then cleans the input, the factory registration,
	 * both listener sets, a non-self-contained parser, the design panel and the signals table
	 * before the superclass dispose.
	 */
	@Override
	public void dispose() {
		Canvas c = canvas;
		WCanvas wc;
		if (c instanceof WCanvas && (wc = (WCanvas) c) == (WCanvas) c) {
			AutomaticRefreshManager.INSTANCE.removeViewport(wc.getViewport());
		}
		
		if (updateJob != null) {
			updateJob.cancel();
		}
		if (vcd2dstJob != null) {
			vcd2dstJob.cancel();
		}
		
		exportDefaultConfig();
		
		AbstractWaveformDiagramEditorInput waveformDiagramEditorInput = getInput();
		if (waveformDiagramEditorInput == null) {
			return;
		}
		waveformDiagramEditorInput.deepClean();
		waveformDiagramEditorInput = null;
		
		DVTWaveViewIDEFactory.getInstance().clearInput(this);
		
		selectionChangedListeners.clear();
		selectionChangedListeners = null;
		currentSelection = null;
		
		clearCursorPositionListener();
		
		// A parser flagged self-contained is not deep-cleaned here.
		if (parser != null && !isParserSelfContained) {
			parser.deepClean();
		}
		
		// The dialog is closed before the view is deep-cleaned, as its close listener still reads
		// dhSignalsView.
		closeDHSignalsDialog();
		if (dhSignalsView != null) {
			dhSignalsView.deepClean();
		}
		dhSignalsView = null;
		
		if (signalsView != null) {
			signalsView.dispose();
		}
		signalsView = null;
		
		super.dispose();
	}
	
	@Override
	public void setFocus() {
		canvas.setFocus();
	}
	
	/**
	 * True only for a created, undisposed canvas; the automatic refresh callback checks it before
	 * touching the toolbar.
	 */
	private boolean canvasReady() {
		if (canvas != null && !canvas.isDisposed()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Unchecked cast that holds once setInput has run, since every path there stores an
	 * AbstractWaveformDiagramEditorInput.
	 */
	public AbstractWaveformDiagramEditorInput getInput() {
		return (AbstractWaveformDiagramEditorInput) getEditorInput();
	}
	
	/**
	 * Resolves the input, falling back to its WaveformDiagramFileEditorInput adapter and then to
	 * an empty file input, initialises the diagram when needed and names the part after the dump
	 * file. For a VCD with no generation errors and DST conversion enabled, it schedules a VCD2DST
	 * job whose callback replaces the VCD parser with an FSTReader.
	 */
	@Override
	public void setInput(IEditorInput input) {
		AbstractWaveformDiagramEditorInput newInput = null;
		IEditorInput iei = input;
		AbstractWaveformDiagramEditorInput cast;
		if (iei instanceof AbstractWaveformDiagramEditorInput && iei == (cast = (AbstractWaveformDiagramEditorInput) iei)) {
			newInput = cast;
		} else {
			newInput = (AbstractWaveformDiagramEditorInput) input.getAdapter(WaveformDiagramFileEditorInput.class);
		}
		if (newInput == null) {
			// An input with no usable form still yields an empty file input so the editor has one;
			// no parser is set up.
			newInput = new WaveformDiagramFileEditorInput(null, null);
			setInputWithNotify(newInput);
			return;
		}
		// Only inputs still without a diagram are initialised, and not at all for a self-contained
		// parser.
		if (!isParserSelfContained && newInput.getDiagram() == null) {
			newInput.init(this);
		}
		setInputWithNotify(newInput);
		
		final DWaveformDiagram diagram = newInput.getDiagram();
		if (diagram == null) {
			// Closing is posted to the display queue instead of being called during setInput.
			Display.getDefault().asyncExec(() -> close());
			return;
		}
		parser = diagram.getVcdParser();
		if (parser == null) {
			return;
		}
		
		FSTReader dstParser;
		if ((parser instanceof FSTReader) && (dstParser = (FSTReader) parser) == (FSTReader) parser) {
			String dstPath = dstParser.getDstFilePath();
			if (dstPath == null || dstPath.isEmpty()) {
				return;
			}
			String fileName = BaseUtils.getFileName(dstPath);
			// With a command, the part is named after the VCD path rather than the DST and the
			// external conversion is started; a missing VCD path returns before either.
			if (newInput.getCommandAndArguments() != null) {
				String vcdPath = dstParser.getVcdFilePath();
				if (vcdPath == null || vcdPath.isEmpty()) {
					return;
				}
				fileName = BaseUtils.getFileName(vcdPath);
				convertExternalExtensionToDST(newInput.getCommandAndArguments(), newInput.getFilePath());
			}
			
			setPartName(fileName);
		} else {
			String vcdPath = parser.getVcdFilePath();
			if (vcdPath == null || vcdPath.isEmpty()) {
				return;
			}
			setPartName(BaseUtils.getFileName(vcdPath));

			// A parser that reported generation errors is kept as is, with no conversion.
			if (!parser.getGenerationErrors().isEmpty()) {
				return;
			}
			
			if (DVTVCDUtils.DVT_DISABLE_DST_CONVERSION) {
				return; // no need to do the conversion
			}
			
			// The DST file sits next to the VCD with its last extension replaced, e.g. "a/b.vcd"
			// becomes "a/b.dst". A path without a '.' gets ".dst" appended to the whole path.
			int vcdDotIndex = vcdPath.lastIndexOf('.');
			String dstFilePath = (vcdDotIndex < 0 ? vcdPath : vcdPath.substring(0, vcdDotIndex)) + "." + "dst";
			
			// once the conversion is done, swap the VCD parser with a reader of the generated DST file
			Runnable callbackFunction = () -> {
				// Config path and project are read from the old parser before it is cleaned below.
				String configPath = parser.getConfigFilePath();
				IProject project = parser.getProject();
				DVTVCDParser dstParserPtr = new FSTReader(project, dstFilePath, vcdPath, configPath, new DVTVCDModel());
				
				// Parsing happens before the swap lock is taken, so the canvas is switched only to
				// a parser that has finished parseInitial and carries the old parser's generation
				// errors.
				synchronized (dstParserPtr) {
					dstParserPtr.setViewport(parser.getViewport());
					dstParserPtr.parseInitial();
					
					dstParserPtr.setGenerationErrors(parser.getGenerationErrors());
					
					// Under the shared swap lock the diagram and canvas provider are redirected
					// first and only then is the old parser deep-cleaned; parser.getViewport() is
					// read before that clean, and the new parser's viewport after it.
					synchronized (getParserSwapSyncObject()) {
						DVTLogger.INSTANCE.logDebug("Waveform Viewer Parser Swap: Started");
						
						diagram.setParser(dstParserPtr);
						parser.getViewport().getCanvas().setProvider(dstParserPtr);
						parser.deepClean();
						parser = dstParserPtr;
						
						vcd2dstJob = null;
						
						// Re-enables the refresh action that fillToolbars disabled for VCD input.
						dstParserPtr.getViewport().setToolBarActionEnabled(RefreshAction.class, true);
						DVTLogger.INSTANCE.logDebug("Waveform Viewer Parser Swap: Finished");
						
						DVTVCDUtils.refreshFile(dstFilePath);
						DVTVCDUtils.refreshFile(configPath);
					}
				}
			};

			// Runs as a system job because of setUser(false); VCD2DST receives the callback above.
			vcd2dstJob = new VCD2DST(String.format("Waveform: Convert %s to DST", "VCD"), vcdPath, dstFilePath, callbackFunction);
			vcd2dstJob.setUser(false);
			
			vcd2dstJob.schedule();
		}
	}

	@Override
	public void close() {
		// Closes through the workbench page without saving.
		getSite().getPage().closeEditor(this, false);
	}
	
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.add(listener);
	}

	public void removeSelectionChangedListener(ISelectionChangedListener listener) {
		selectionChangedListeners.remove(listener);
	}
	
	/**
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
	}
	
	public DVTVCDParser getParser() {
		return parser;
	}
	
	@Override
	public WaveViewerSignalTableView getSignalsTable() {
		return signalsView;
	}
	
	/**
	 * Returns the panel only in test mode, null otherwise.
	 */
	public WaveViewerDesignHierarchyView testGetDHSignalsView() {
		if (TestHelper.isTestMode()) {
			return dhSignalsView;
		}
		return null;
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public Object getAdapter(Class adapter) {
		// IResource requests go to the editor input; all other adapters go to the superclass.
		if(adapter == IResource.class) {
			return getEditorInput().getAdapter(IResource.class);
		} else
			return super.getAdapter(adapter);
	}

	public ToolBarManager getTopMgr() {
		return topMgr;
	}

	public ToolBarManager getBottomMgr() {
		return bottomMgr;
	}


	/**
	 * Builds the reload step for an FSTReader. It returns at once if needsRefresh is already true,
	 * disables Refresh while the canvas is alive, then, under a lock shared by all callers for the
	 * same DST path, sets the refresh flag, restores end time, clears visible signals, re-adds
	 * variable modifications and clears the flag.
	 */
	@Override
	protected Runnable getAutomaticRefreshCallbackFunction(FSTReader fstReader) {
		return () -> {
			if (fstReader.needsRefresh()) {
				return;
			}
			if (canvasReady()) {
				fstReader.getViewport().setToolBarActionEnabled(RefreshAction.class, false);
			}
			
			final String dstFilePath = fstReader.getDstFilePath();
			// computeIfAbsent yields one lock object per DST path, so two reloads of the same file
			// run one after the other.
			Object dstLock = DVTVCDUtils.DST_FILE_LOCKS.computeIfAbsent(dstFilePath, k -> new Object());
			
			synchronized (dstLock) {
				fstReader.setRefresh(true);
				
				fstReader.restoreEndTime();
				fstReader.clearVisibleSignals();
				fstReader.addVarModifsToModel(true);
								
				fstReader.setRefresh(false);
			}
		};
	}
	
	/**
	 * Re-parses with the current parser, refreshes the DST file, resets the design panel's tree
	 * state and empties its left panel, then activates the factory input action on the display
	 * thread. Assumes the parser's viewport canvas has a signals table view.
	 */
	@Override
	protected Runnable getDoneWithHierarchyCallbackFunction(String dstFilePath) {
		return () -> {
			parser.parseInitial();
			DVTVCDUtils.refreshFile(dstFilePath);

			WaveViewerSignalTableView signalsTableView = parser.getViewport().getCanvas().getSignalsTableView();
			WaveViewerDesignHierarchyView dhView = signalsTableView.getDHView();
			if (dhView != null) {
				dhView.resetTreeState();
				WaveViewerLeftSignalsPanelView leftPanelView = dhView.getLeftPanelView();
				if (leftPanelView != null) {
					leftPanelView.setModel(null);
					leftPanelView.updateUsingTreePath(null, null);
				}
			}

			Display.getDefault().asyncExec(() -> waveFactoryInputActionSupplier.get().activateOnFirstOpenedVcd());
		};
	}
	
	/*
	 * Cursor position listener related methods
	 */
	public void addDefaultCursorPositionListeners() {
		// An existing set means defaults were already added or listeners registered, so nothing is
		// added.
		if (cursorPositionListeners != null) {
			return;
		}
		addCursorPositionListener("ro.evvono.dvt.ui.views.TraceConnectionsView"); 
	}
	
	/**
	 * Clears and drops the set, so a later addDefaultCursorPositionListeners registers the default
	 * again.
	 */
	public void clearCursorPositionListener() {
		if (cursorPositionListeners == null) {
			return;
		}
		cursorPositionListeners.clear();
		cursorPositionListeners = null;
	}
	
	/**
	 * Creates the set on first use; adding the same view ID twice stores it once.
	 */
	public void addCursorPositionListener(String listenerViewId) {
		if (cursorPositionListeners == null) {
			cursorPositionListeners = new HashSet<>();
		}
		cursorPositionListeners.add(listenerViewId);
	}
	
	public void removeCursorPositionListener(String listenerViewId) {
		if (cursorPositionListeners == null) {
			return;
		}
		cursorPositionListeners.remove(listenerViewId);
	}
	
	/**
	 * Looks up each registered view ID; a lookup that yields null fails both instanceof checks. A
	 * TraceConnectionsView forwards to its ports view when it has one, and any view implementing
	 * ICursorPositionListener is notified directly, so one view can receive both calls.
	 */
	public void notifyCursorPositionListeners() {
		if (cursorPositionListeners == null) {
			return;
		}

		for (String viewId : cursorPositionListeners) {
			IViewPart view = ViewsUtils.getViewById(viewId, false);
			TraceConnectionsView traceView;
			if ((view instanceof TraceConnectionsView) && (traceView = (TraceConnectionsView) view) == (TraceConnectionsView) view) {
				if (traceView.hasPortsView()) {
					traceView.getPortsView().notifyCursorPositionChanged();
				}
			}
			
			ICursorPositionListener currentPositionListener;
			if (view instanceof ICursorPositionListener 
					&& (currentPositionListener = (ICursorPositionListener) view) == (ICursorPositionListener) view) {
				currentPositionListener.notifyCursorPositionChanged();
			}
		}
	}
	
}
