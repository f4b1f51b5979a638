/*
 * Extends the compare framework's text merge viewer with source-viewer configurations,
 * inactive-code line backgrounds, a delayed re-highlight job and a line-count guard on input. A
 * static map keyed by CompareConfiguration holds one registry per configuration, with its
 * documents, configurations, text viewers and painters. configureTextViewer and setupDocument fill
 * that registry in the order the superclass calls them, and updateContent reads it back to paint
 * inactive lines. updateContent and viewport scrolling both schedule a job that invalidates the
 * visible text of both sides on the UI thread. Before any of this, setInput counts the lines of
 * both sides and hides the viewer with a dialog when either exceeds the subclass limit.
 */
package ro.evvono.dvt.ui.editor.compare;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.IResourceProvider;
import org.eclipse.compare.IStreamContentAccessor;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.RfMixedLangManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.editor.DVTSourceViewerConfiguration;
import ro.evvono.dvt.ui.editor.LineBackgroundPainter;
import ro.evvono.dvt.ui.editor.highlight.DVTHlUtils;
import ro.evvono.dvt.utils.DVTJobsUtils;

public abstract class DVTTextMergeViewer extends TextMergeViewer {
	
	/**
	 * Shared by all instances so the job, the scroll listener and the static get can find this
	 * viewer's registry from its configuration alone; a ConcurrentHashMap's weakly consistent
	 * iterator lets the constructor remove entries while looping over them.
	 */
	private static Map<CompareConfiguration, CompareConfigurationRegistry> fInstanceRegistry = new ConcurrentHashMap<CompareConfiguration, CompareConfigurationRegistry>();
	
	CompareConfiguration compareConfiguration;
	
	private Job highlightJob;
	
	protected DVTTextMergeViewer(Composite parent, CompareConfiguration configuration) {
		
		super(parent, configuration);
		
		compareConfiguration = configuration;
		
		// Registries whose viewer control is already disposed are disposed and dropped before this
		// viewer registers, so stale entries are cleared only when a new viewer is created.
		for (Map.Entry<CompareConfiguration, CompareConfigurationRegistry> entry : fInstanceRegistry.entrySet()) {
			
			CompareConfiguration 		 coCo         = entry.getKey();
			CompareConfigurationRegistry coCoRegistry = entry.getValue();
			
			if (coCoRegistry.textMergeViewer.getControl().isDisposed()) {
				
				coCoRegistry.disposeElements();
				
				fInstanceRegistry.remove(coCo);
			}
		}
		
		fInstanceRegistry.put(configuration, new CompareConfigurationRegistry(this));
		
		// Runs off the UI thread, reading the registry again on each run; a side whose visible
		// limits come back null is skipped, and each invalidation is posted with asyncExec because
		// it touches the text widgets.
		highlightJob = new Job("Highlight in Compare Viewer") {
			
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				
				CompareConfigurationRegistry compareConfigurationRegistry = fInstanceRegistry.get(compareConfiguration);
				
				Region leftLimits = Utils.getEditorVisibleLimits(compareConfigurationRegistry.leftTextViewer);
				if (leftLimits != null) {
					Display.getDefault().asyncExec(
							() -> DVTHlUtils.invalidateVisibleTextPresentation(
									compareConfigurationRegistry.leftTextViewer, 
									leftLimits.getOffset(), 
									leftLimits.getLength(),
									true));
				}
				
				Region rightLimits = Utils.getEditorVisibleLimits(compareConfigurationRegistry.rightTextViewer);
				if (rightLimits != null) {
					Display.getDefault().asyncExec(
							() -> DVTHlUtils.invalidateVisibleTextPresentation(
									compareConfigurationRegistry.rightTextViewer, 
									rightLimits.getOffset(), 
									rightLimits.getLength(),
									true));
				}
				
				
				return Status.OK_STATUS;
			}
		};
	}
	
	/**
	 * The first viewer configured fills the ancestor slot, the second the left slot and the third
	 * the right slot, so the painters end up on the viewers configured second and third; only
	 * ISourceViewer instances are registered at all.
	 */
	@Override
	protected void configureTextViewer(TextViewer textViewer) {
		
		if (textViewer instanceof ISourceViewer) {
			
			DVTSourceViewerConfiguration conf = createSourceViewerConfiguration();
			
			( (ISourceViewer) textViewer ).configure(conf);
			
			fInstanceRegistry.get(compareConfiguration).setSourceViewerConfiguration(conf, textViewer); 
		}
	}
	
	protected abstract DVTSourceViewerConfiguration createSourceViewerConfiguration();
	
	/**
	 * Documents are recorded in arrival order as left, right, then ancestor, and only when
	 * inactive-code highlighting is on; once all three slots are full, further documents are
	 * ignored until resetDocuments clears them.
	 */
	@Override
	protected void setupDocument(IDocument document) {
		super.setupDocument(document);
		
		if (hasInactiveCodeHighlight()) {
			
			fInstanceRegistry.get(compareConfiguration).addDocument(document);
		}
	}
	
	@Override
	protected void updateContent(Object ancestor, Object left, Object right) {
		super.updateContent(ancestor, left, right);
		
		if (hasInactiveCodeHighlight()) {
			
			addInactiveCodeBackgroundHighlight(left, right);
		}
		
		// Delayed by 200 ms; the scroll listener cancels and reschedules with the same delay, so a
		// burst of scrolling restarts the wait.
		highlightJob.schedule(200);
	}
	
	protected abstract boolean hasInactiveCodeHighlight();
	
	@Override
	public void setInput(Object input) {
		
		// When either side is too long, every sibling control is hidden and a dialog is shown, and
		// super.setInput is not called for that input.
		if (inputExceedsLinesLimit(input)) {
			
			setInputVisibility(false);
			popLinesExceeded();
		} 
		else {
			
			// The input is set under a busy indicator; any exception, including one from
			// super.setInput, is logged rather than propagated.
			DVTJobsUtils.runWithBusyIndicator(() -> {
				
				try {
					
					setInputVisibility(true);
					
					super.setInput(input);
					
					// this will force a colors init and subsequently a repaint of this element
					handlePropertyChangeEvent(new PropertyChangeEvent(new Object(), 
							"AbstractTextEditor.Color.Background", null, null)); 
				} catch (Exception e) {
					
					DVTLogger.INSTANCE.logError(e);
				}
			});
		}
	}
	
	/**
	 * Changes visibility for every child of this viewer's parent, this control included; if either
	 * the control or its parent is null, nothing changes.
	 */
	private void setInputVisibility(boolean visible) {
		
		Control control = super.getControl();
		
		if (control == null) {
			
			return;
		}
		
		Composite parent = control.getParent();
		
		if (parent == null) {
			
			return;
		}
		
		Control[] children = parent.getChildren();
		
		for (int i = 0; i < children.length; i++) {
			
			if (children[i] != null) {
				
				children[i].setVisible(visible);
			}
		}
	}
	
	private void popLinesExceeded() {
		
		MessageDialog dialog = new MessageDialog(
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), 
				"Compare Viewer",
				null, 
				"Compare viewer disabled because at least one of the involved files contains more than "
						+ getCompareViewerMaxLines() + " lines.", 
				MessageDialog.INFORMATION, new String[] { "OK" }, 0);
		dialog.open();
	}
	
	/**
	 * Only ICompareInput is checked; any other input type, including null, is treated as within
	 * the limit.
	 */
	private boolean inputExceedsLinesLimit(Object input) {
		
		if ( !(input instanceof ICompareInput) ) {
			
			return false;
		}
		
		ITypedElement left = ((ICompareInput) input).getLeft();
		ITypedElement right = ((ICompareInput) input).getRight();
		
		if (nodeExceedsLinesLimit(left) || nodeExceedsLinesLimit(right)) {
			
			return true;
		}
		
		return false;
	}

	/**
	 * Counts lines until one past the threshold, so the whole stream is read only when it is short
	 * enough. With a threshold of 3, a fourth line makes the count 4 > 3 and returns true, while a
	 * three-line file reaches end of stream and returns false. Non-stream elements, a null stream
	 * and read errors all count as within the limit.
	 */
	private boolean nodeExceedsLinesLimit(ITypedElement nodeElement) {
		
		try {
			
			if ( !(nodeElement instanceof IStreamContentAccessor) ) {
				
				return false;
			}
			
			InputStream contentInputStream = null;
			
			contentInputStream = ( (IStreamContentAccessor) nodeElement).getContents();
				
			if (contentInputStream == null) {
				
				return false;
			}
			
			BufferedReader contentReader = new BufferedReader(
					new InputStreamReader(contentInputStream));
			
			int     noOfLines = 0;
			int 	threshold = getCompareViewerMaxLines();
			
			while (true) {
				
				if (contentReader.readLine() == null) {
					
					contentReader.close();
					
					return false;
				} 
				else if (++noOfLines > threshold) {
					
					contentReader.close();
					
					return true;
				}
			}
			
		} catch (CoreException | IOException e) {
			
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}
	
	protected abstract int getCompareViewerMaxLines();
	
	/**
	 * Returns null when no registry exists for the configuration.
	 */
	public static DVTTextMergeViewer get(CompareConfiguration compareConfiguration) {
		
		CompareConfigurationRegistry compareConfigurationRegistry = fInstanceRegistry.get(compareConfiguration);
		
		if (compareConfigurationRegistry == null) {
			
			return null;
		}
		
		return compareConfigurationRegistry.textMergeViewer;
	}
	
	/**
	 * Only one side gets highlights: the left document and node, or the right ones when the
	 * configuration is mirrored. The other side's painter is cleared. Any null among the document,
	 * either painter or the node stops here without touching the painters.
	 */
	protected void addInactiveCodeBackgroundHighlight(Object leftNode, Object rightNode) {
		
		CompareConfigurationRegistry compareConfigurationRegistry = fInstanceRegistry.get(compareConfiguration);
		
		LineBackgroundPainter leftLineBackgroundPainter  = compareConfigurationRegistry.leftLineBackgroundPainter;
		LineBackgroundPainter rightLineBackgroundPainter = compareConfigurationRegistry.rightLineBackgroundPainter;
		
		boolean     compareViewerMirrored = isCompareViewerMirrored();
		
		IDocument   document = compareViewerMirrored ? compareConfigurationRegistry.rightDocument : compareConfigurationRegistry.leftDocument;
		Object      input    = compareViewerMirrored ? rightNode : leftNode;
		
		if (document == null || leftLineBackgroundPainter == null || rightLineBackgroundPainter == null || input == null) {
			
			return;
		}
		
		if ( !(input instanceof IResourceProvider) ) {
			
			return; // not applicable for this type
		}
		
		IResource resource = ((IResourceProvider) input).getResource();
		
		if (resource == null) {
			
			return;
		}
		
		IProject    project = resource.getProject();
		
		if (project == null) {
			
			return;
		}
		
		// The project model is looked up for the given nature with false as the third argument,
		// and the result is passed on as-is, even if it is null.
		IRfSingleLangProject rfProject = RfMixedLangManager.getInstance().getRfSingleLangProject(project, "ro.evvono.vlogdt.VlogNature", false);
		
		addInactiveCodePositions(rfProject, document, resource);
		
		try {
			
			// Without the position category, no inactive ranges were added, so the painters keep
			// their previous state and the document slots are reset.
			if ( !document.containsPositionCategory("__dvt_inactive_code_position") ) {
				
				compareConfigurationRegistry.resetDocuments();
				
				return;
			}
			
			Position[] positions = document.getPositions("__dvt_inactive_code_position");
			
			if (!compareViewerMirrored) {
				
				leftLineBackgroundPainter.setHighlightPositions(Arrays.asList(positions), LineBackgroundPainter.LineBackgroundKind.INACTIVE);
				rightLineBackgroundPainter.setHighlightPositions(Collections.emptyList(), LineBackgroundPainter.LineBackgroundKind.INACTIVE);
			} else {
				
				rightLineBackgroundPainter.setHighlightPositions(Arrays.asList(positions), LineBackgroundPainter.LineBackgroundKind.INACTIVE);
				leftLineBackgroundPainter.setHighlightPositions(Collections.emptyList(), LineBackgroundPainter.LineBackgroundKind.INACTIVE);
			}
			
		} catch (Exception e) {
			
			DVTLogger.INSTANCE.logError(e);
		}
		
		// Clearing the slots lets the next round of setupDocument calls fill left and right again
		// from the start instead of falling through to ignored slots.
		compareConfigurationRegistry.resetDocuments();
	}
	
	/**
	 * Hook with an empty default; subclasses add positions under the category that
	 * addInactiveCodeBackgroundHighlight reads.
	 */
	protected void addInactiveCodePositions(IRfSingleLangProject rfProject, IDocument document, IResource resource) {
		
	}
	
	/**
	 * isMirrored is called reflectively on the configuration; any failure is logged and treated as
	 * not mirrored.
	 */
	private boolean isCompareViewerMirrored() {
		
		try {
			
			Method isMirroredMethod= CompareConfiguration.class.getDeclaredMethod("isMirrored"); //$NON-NLS-1$
			
			return (Boolean) isMirroredMethod.invoke(compareConfiguration);
			
		} catch (Exception e) {
			
			DVTLogger.INSTANCE.logError(e);
		}
		
		return false;
	}
	
	protected abstract IPreferenceStore getPreferenceStore();
	
	/**
	 * Per-configuration state. The ancestor, left and right slots are filled by call order, and
	 * the viewers, painters and scroll listener are released by disposeElements.
	 */
	protected class CompareConfigurationRegistry {
		
		IDocument ancestorDocument;
		IDocument leftDocument;
		IDocument rightDocument;
		
		DVTSourceViewerConfiguration ancestorSourceViewerConfiguration;
		DVTSourceViewerConfiguration leftSourceViewerConfiguration;
		DVTSourceViewerConfiguration rightSourceViewerConfiguration;
		
		TextViewer                leftTextViewer;
		LineBackgroundPainter     leftLineBackgroundPainter;
		
		TextViewer                rightTextViewer;
		LineBackgroundPainter     rightLineBackgroundPainter;
		
		IViewportListener         scrollingViewportListener;
		
		DVTTextMergeViewer 		  textMergeViewer;
		
		CompareConfigurationRegistry(DVTTextMergeViewer textMergeViewer) {
			
			this.textMergeViewer = textMergeViewer;
			
			// Scrolling either registered viewer restarts the delayed re-highlight of both sides.
			scrollingViewportListener = (int verticalOffset) -> {
				
				highlightJob.cancel();
				highlightJob.schedule(200);
			};
		}
		
		private void addDocument(IDocument document) {
			
			if (leftDocument == null) {
				
				leftDocument = document;
			} else if (rightDocument == null) {
				
				rightDocument = document;
			} else if (ancestorDocument == null) {
				
				ancestorDocument = document;
			}
		}
		
		private void resetDocuments() {
			
			leftDocument = null;
			rightDocument = null;
			ancestorDocument = null;
		}
		
		/**
		 * The first configuration is kept for the ancestor with no painter attached; only the
		 * second and third attach a painter and the scroll listener, to the left and right viewer
		 * respectively. Calls after the third are ignored.
		 */
		private void setSourceViewerConfiguration(DVTSourceViewerConfiguration sourceViewerConfiguration, TextViewer textViewer) {
			
			if (ancestorSourceViewerConfiguration == null) {
				
				ancestorSourceViewerConfiguration = sourceViewerConfiguration;
			} else if (leftSourceViewerConfiguration == null) {
				
				leftSourceViewerConfiguration = sourceViewerConfiguration;
				configureTextViewer(textViewer, true);
				
			} else if (rightSourceViewerConfiguration == null) {
				
				rightSourceViewerConfiguration = sourceViewerConfiguration;
				configureTextViewer(textViewer, false);
			}
		}
		
		private void configureTextViewer(TextViewer textViewer, boolean left) {
			
			if (textViewer == null) {
				
				return;
			}
			
			if (left) {
				leftTextViewer = textViewer;
				leftLineBackgroundPainter = new LineBackgroundPainter(textViewer, getPreferenceStore(), null);
				leftTextViewer.addPainter(leftLineBackgroundPainter);
				leftTextViewer.addViewportListener(scrollingViewportListener);
			} 
			else {
				rightTextViewer = textViewer;
				rightLineBackgroundPainter = new LineBackgroundPainter(textViewer, getPreferenceStore(), null);
				rightTextViewer.addPainter(rightLineBackgroundPainter);
				rightTextViewer.addViewportListener(scrollingViewportListener);
			}
		}
		
		/**
		 * Disposes every configuration that was set and detaches painters and the listener from
		 * whichever viewers were registered, so a partly filled registry can still be disposed.
		 */
		private void disposeElements() {
			
			if (ancestorSourceViewerConfiguration != null) {
				
				ancestorSourceViewerConfiguration.dispose();
			}
			if (leftSourceViewerConfiguration != null) {
				
				leftSourceViewerConfiguration.dispose();
			}
			if (rightSourceViewerConfiguration != null) {
				
				rightSourceViewerConfiguration.dispose();
			}
			if (leftTextViewer != null) {
				
				leftTextViewer.removePainter(leftLineBackgroundPainter);
				leftTextViewer.removeViewportListener(scrollingViewportListener);
			}
			if (rightTextViewer != null) {
				
				rightTextViewer.removePainter(rightLineBackgroundPainter);
				rightTextViewer.removeViewportListener(scrollingViewportListener);
			}
			
			scrollingViewportListener = null;
		}
	}
}
