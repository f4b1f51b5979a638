/*
 * Builds the body of an editor hover for problem annotations. For each annotation in a
 * DvtProblemHoverInput it shows the marker icon, the message, an inspect link for marker
 * annotations and clickable quick-fix proposals, plus optional extra text that can be formatted by
 * an HTMLTextPresenter. The constructors call create(), which runs createContent and stores
 * fParent. setInput then disposes the previous widgets and rebuilds everything under fParent, and
 * hiding the hover disposes them again. Clicking a proposal closes the hover and edits the
 * viewer's document, while inspect links feed one delayed job per control.
 */
package ro.evvono.dvt.ui.editor.problem.hover;

import java.util.Map;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.AbstractInformationControl;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.jface.text.IRewriteTarget;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.ITextViewerExtension;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension;
import org.eclipse.jface.text.contentassist.ICompletionProposalExtension2;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.texteditor.DefaultMarkerAnnotationAccess;
import org.eclipse.ui.texteditor.MarkerAnnotation;

import ro.evvono.dvt.startup.core.DVTUiUtils;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.hover.HTMLTextPresenter;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.preferences.theme.DVTThemeUtils;
import ro.evvono.dvt.ui.utils.DVTColorUtil;
import ro.evvono.dvt.ui.views.InspectViewUpdateEvent;
import ro.evvono.dvt.ui.views.ViewsUtils;
import ro.evvono.dvt.ui.views.inspect.DVTInspectViewUtils;
import ro.evvono.dvt.ui.views.inspect.InspectView;

/**
 * Represents the control which is used for the problem markers in the sdvt
 * editor
 */
public class DVTProblemHoverInformationControl extends AbstractInformationControl
  implements IInformationControlExtension2 {

	/**
	 * Access the marker information used in the text ruler
	 */
	private final DefaultMarkerAnnotationAccess fMarkerAnnotationAccess;

	/**
	 * Component which has the focus when the information control is made visible.
	 * <code>null</code> if none.
	 */
	private Control fFocusControl;

	/**
	 * Displayed information.
	 */
	private DvtProblemHoverInput fInput;

	/**
	 * Text presentation.
	 */
	private final TextPresentation fPresentation= new TextPresentation();

	/**
	 * Used to display the content of the information control and it's content can be scrolled
	 */
	private ScrolledComposite scrolledComposite;

	private Composite fParent;

	/**
	 * Creates a new problem hover information control.
	 * 
	 * @param parentShell the shell
	 * @param statusFieldText the text to be used in the status field or <code>null</code>
	 */
	public DVTProblemHoverInformationControl(Shell parentShell, String statusFieldText) {
		super(parentShell, statusFieldText);
		// The paint listeners of every icon canvas use this accessor to draw the annotation's
		// marker image.
		this.fMarkerAnnotationAccess=new DefaultMarkerAnnotationAccess();

		// AbstractInformationControl expects subclasses to call create() at the end of their
		// constructor; it builds the shell and invokes createContent, which sets fParent before
		// any setInput.
		create();
	}

	/**
	 * Creates a new problem hover information control.
	 * 
	 * @param parentShell the shell
	 * @param toolBarManager the toolbar manager or <code>null</code> if toolbar is not desired
	 */
	public DVTProblemHoverInformationControl(Shell parentShell, ToolBarManager toolBarManager) {
		super(parentShell, toolBarManager);
		this.fMarkerAnnotationAccess=new DefaultMarkerAnnotationAccess();

		create();
	}

	@Override
	protected void createContent(Composite parent) {
		// Kept because all per-input widgets are created in and later disposed from this
		// composite, on each setInput.
		fParent = parent;
		Color background=JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor");
		Color foreground=JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor");

		// Colours go to the parent's parent, so the area around the content composite is themed as
		// well, not only the content itself.
		DVTColorUtil.INSTANCE.setBackgroundRecursive(parent.getParent(), background);
		DVTColorUtil.INSTANCE.setForegroundRecursive(parent.getParent(), foreground);
	}

	/**
	 * Assert.isLegal throws IllegalArgumentException for any other type, null included. The field
	 * is assigned before the rebuild because createControl and fillToolbar read fInput.
	 */
	public void setInput(Object input) {
		Assert.isLegal(input instanceof DvtProblemHoverInput);
		fInput= (DvtProblemHoverInput)input;
		// Removes the widgets and toolbar items of the previous input so repeated calls replace
		// content instead of stacking it.
		disposeCreatedControl();
		createControl();
	}

	/**
	 * Creates the control
	 */
	protected void createControl() {

		fillToolbar();

		// Both expand flags make the content fill the viewport; scrollbars appear only through the
		// minimum sizes set by the resize listener below.
		scrolledComposite = new ScrolledComposite(fParent, SWT.V_SCROLL| SWT.H_SCROLL);
		scrolledComposite.setExpandVertical(true);
		scrolledComposite.setExpandHorizontal(true);

		final Composite tooltipComposite = new Composite(scrolledComposite, SWT.NONE);

		GridLayout layout = new GridLayout(1, true);
		layout.verticalSpacing = 0;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		tooltipComposite.setLayout(layout);

		DvtProblemHoverInput annotationInput = fInput;
		Map<Annotation, DVTProblemHoverAnnotationInfo> allAnnotationInfos = annotationInput.getAnnotationInfos();
		// Annotation groups come first, then the optional extra info, each as rows of the
		// one-column grid.
		createAnnotationAndQuickFixesControl(allAnnotationInfos, tooltipComposite);

		String extraTooltipInfo = annotationInput.getExtraTooltipInfo();
		// Null or empty extra info adds neither the separator nor the text block.
		if(extraTooltipInfo != null && !extraTooltipInfo.isEmpty()) {
			createExtraTooltipInfo(tooltipComposite, extraTooltipInfo);
		}

		Point contentSize = getSizeConstraints();
		scrolledComposite.setSize(contentSize);

		//onResize
		tooltipComposite.addListener(SWT.Resize, new Listener() {
			// Both start at -1, so the first Resize event always computes both minimum sizes.
			int width = -1;
			int height = -1;
			public void handleEvent(Event e) {
				int newWidth = tooltipComposite.getSize().x;
				if (newWidth != width) {
					// The content's height when wrapped to its current width becomes the minimum
					// height. For example, at width 300 a wrapped message might need 120 pixels,
					// so a 90-pixel viewport shows a vertical scrollbar.
					scrolledComposite.setMinHeight(tooltipComposite.computeSize(newWidth, SWT.DEFAULT).y);
					width = newWidth;
				}

				int newHeight = tooltipComposite.getSize().y;

				if (height != newHeight) {
					// Here the height is passed in as the height hint to computeSize, mirroring the
					// width branch above.
					scrolledComposite.setMinWidth(tooltipComposite.computeSize(SWT.DEFAULT, newHeight).x);
					height = newHeight;
				}
			}
		});

		// The resize listener is attached before the composite becomes the scrolled content, so
		// the first resize caused by setContent is seen.
		scrolledComposite.setContent(tooltipComposite);

		// Colours are applied again because the colouring in createContent reached only the
		// widgets that existed then, not these newly created ones.
		Color background=JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.backgroundColor");
		DVTColorUtil.INSTANCE.setBackgroundRecursive(scrolledComposite, background);

		Color foreground=JFaceResources.getColorRegistry().get("ro.evvono.dvt.ui.tooltip.foregroundColor");
		DVTColorUtil.INSTANCE.setForegroundRecursive(scrolledComposite, foreground);

		Font font = JFaceResources.getDialogFont();
		DVTThemeUtils.setFontRecursive(scrolledComposite, font);

		// Passing true twice marks every descendant as changed, so the new widgets are laid out at
		// once.
		fParent.layout(true,true);
	}

	/**
	 * Fills the toolbar
	 */
	protected void fillToolbar() {

		// The manager is null when the control was built with the status-text constructor, and
		// then no toolbar work happens.
		ToolBarManager toolBarManager = getToolBarManager();

		if (toolBarManager == null) {
			return;
		}

		// The copy-tooltip button is added only in test mode.
		if(TestHelper.isTestMode())
			fInput.testAddCopyTooltipButton(toolBarManager);

		// Forces the toolbar to show the current items after disposeCreatedControl emptied it.
		toolBarManager.update(true);
	}

	/**
	 * Creates the annotation and quick fixes control
	 * 
	 * @param allAnnotationInfos
	 * @param tooltipComposite
	 */
	private void createAnnotationAndQuickFixesControl(Map<Annotation, DVTProblemHoverAnnotationInfo> allAnnotationInfos, Composite tooltipComposite) {
		// A null map shows no annotation rows. Otherwise groups appear in the map's iteration
		// order.
		if(allAnnotationInfos == null) return;
		// Separators go only between groups, so three annotations get two separators.
		boolean isFirstAnnotation = true;
		for(Map.Entry<Annotation, DVTProblemHoverAnnotationInfo> annotationEntry :allAnnotationInfos.entrySet()) {
			final Annotation annotation = annotationEntry.getKey();
			//Create a separator between issue groups
			if(!isFirstAnnotation) {
				Label separator = new Label(tooltipComposite, SWT.HORIZONTAL | SWT.SEPARATOR);
				GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
				separator.setLayoutData(gridData);
			} else {
				isFirstAnnotation = false;
			}

			createAnnotationInformation(tooltipComposite, annotation);
			DVTProblemHoverAnnotationInfo annotationInfo = annotationEntry.getValue();
			ICompletionProposal[] proposals = annotationInfo.getCompletionProposals();
			// With no proposals the whole quick-fix section, count label included, is left out.
			if (proposals.length > 0) {
				createCompletionProposalsControl(tooltipComposite, annotationInfo);
			}
		}
	}

	/**
	 * @param parent
	 * @param annotation
	 */
	private void createAnnotationInformation(Composite parent, final Annotation annotation) {
		// Three columns: icon canvas, message text and inspect link. For non-marker annotations
		// the link is absent and the row has two cells.
		Composite composite = new Composite(parent, SWT.NO_SCROLL);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		final Canvas canvas = new Canvas(composite, SWT.NO_FOCUS);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
		// The canvas is one pixel wider than the 16x16 area painted below, leaving a gap before
		// the message.
		gridData.widthHint = 17;
		gridData.heightHint = 16;
		canvas.setLayoutData(gridData);

		canvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// Resets the GC font to the default before the annotation access paints.
				e.gc.setFont(null);
				fMarkerAnnotationAccess.paint(annotation, e.gc, canvas, new Rectangle(0, 0, 16, 16));
			}
		});

		StyledText text = new StyledText(composite, SWT.READ_ONLY | SWT.WRAP | SWT.MULTI );
		GridData data = new GridData (SWT.FILL, SWT.FILL, true, true);
		text.setLayoutData(data);

		String annotationText = annotation.getText();
		// A null annotation text leaves the message empty while the icon and inspect link are
		// still shown.
		if(annotationText != null) {
			// The helper returns the message with a compile-index note added and the style range
			// for it, both applied together.
			DVTProblemHoverUtils.CompileIndexEnrichedMessage enrichedMessage = DVTProblemHoverUtils.addFileCompileIndexNoteToMessage(annotation, annotationText, fInput.getViewer());
			text.setText(enrichedMessage.message);
			text.setStyleRange(enrichedMessage.styleRange);
		}

		addInspectHyperlink(annotation, composite);
	}

	/**
	 * One job per hover is shared by all of its inspect links, so only the latest click is
	 * delivered.
	 */
	private TriggerInspectUpdateJob job = new TriggerInspectUpdateJob();
	/**
	 * Delay in milliseconds before the job runs after a click.
	 */
	private static final long TRIGGER_JOB_DELAY = 300;

	/**
	 * Job that opens the Inspect view if needed and passes it the event from the last inspect
	 * click.
	 */
	private static class TriggerInspectUpdateJob extends Job {

		/**
		 * Set from the link's selection listener before scheduling and read in run.
		 */
		private InspectViewUpdateEvent triggerEvent = null;

		public TriggerInspectUpdateJob() {
			super("Trigger Inspect Marker Update Job");
		}

		public void setTriggerEvent(InspectViewUpdateEvent event) {
			triggerEvent = event;
		}

		@Override
		public IStatus run(IProgressMonitor monitor) {
			
			// The view is shown first, so the getInstance().update call below targets an open
			// view.
			if (!InspectView.isActive())
				ViewsUtils.showViewById("ro.evvono.dvt.ui.views.InspectView");

			InspectView.getInstance().update(triggerEvent);
			
			// Cleared after delivery so the job does not keep the event alive.
			triggerEvent = null;
			return Status.OK_STATUS;
		}
	}

	/**
	 * Add hyperlink used to trigger the inspect
	 * 
	 * @param annotation
	 * @param composite
	 */
	private void addInspectHyperlink(Annotation annotation, Composite composite) {
		// Only marker annotations carry an IMarker, which the inspect action needs, so other
		// annotations get no link.
		if (!(annotation instanceof MarkerAnnotation))
			return; 

		final MarkerAnnotation markerAnnotation = ((MarkerAnnotation)annotation);

		Link link = new Link(composite, SWT.NONE);
		GridData linkData = new GridData(SWT.FILL, SWT.FILL, false, false);
		link.setText(" (<a>inspect</a>)");
		link.setLayoutData(linkData);
		DVTUiUtils.setPlatformLinkColor(link);

		link.addSelectionListener(new SelectionListener() {

			public void widgetSelected(SelectionEvent e) {
				// Each missing piece (marker, resource or inspect info) ends the click silently
				// with no view update.
				IMarker marker = markerAnnotation.getMarker();
				if (marker == null)
					return; 

				IResource resource = marker.getResource();
				if (resource == null)
					return;

				IProject project = resource.getProject();

				Map<String, Object> result = DVTInspectViewUtils.getInstance().getProblemMarkerInfo(marker);
				if (result == null)
					return; 

				InspectViewUpdateEvent inspectViewEvent = new InspectViewUpdateEvent(result, project, false);

				// Cancelling before rescheduling means a click within 300 ms of the previous one
				// replaces the pending event, and the view is updated once.
				job.cancel();
				job.setTriggerEvent(inspectViewEvent);
				job.schedule(TRIGGER_JOB_DELAY);

			}

			// Default selection, such as pressing Enter on the link, acts like a click.
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

		});

	}

	/**
	 * creates the quick fixes control
	 * 
	 * @param parent
	 * @param annotationInfo
	 */
	private void createCompletionProposalsControl(Composite parent, DVTProblemHoverAnnotationInfo annotationInfo) {
		// Section layout in order: separator, count label, then the list of proposal links.
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout layout = new GridLayout(1, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.verticalSpacing = 0;
		composite.setLayout(layout);

		Label separator = new Label(composite, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separator.setLayoutData(gridData);

		createQuickFixNumberText(parent, annotationInfo, composite);
		createCompletionProposalsList(composite, annotationInfo);
	}

	/**
	 * Creates the quick fix number text.
	 * Shows how many completion proposals are available for the problem marker.
	 * 
	 * @param parent
	 * @param annotationInfo
	 * @param composite
	 */
	private void createQuickFixNumberText(Composite parent, DVTProblemHoverAnnotationInfo annotationInfo, Composite composite) {

		final Label quickFixNumberLabel = new Label(composite, SWT.NONE);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		layoutData.horizontalIndent = 4;
		quickFixNumberLabel.setLayoutData(layoutData);

		String quickFixNumberText = "";	
		ICompletionProposal[] proposals = annotationInfo.getCompletionProposals();
		// Exactly one proposal may be a sentinel, recognised by identity.
		// [NO_SUGGESTION_AVAILABLE] gives "No Quick Fix proposals available.", one real proposal
		// gives "1 quick fix available:" and three give "3 quick fixes available:". Zero never
		// gets here because the caller requires at least one.
		if(proposals.length == 1) {

			ICompletionProposal firstProposal = proposals[0];

			if(firstProposal == DVTQuickFixUtil.QUICK_FIX_TOOLTIP_CANCELLED) {
				quickFixNumberText = "Computing Quick Fix proposals timed out.";
			} else if(firstProposal == DVTQuickFixUtil.NO_SUGGESTION_AVAILABLE) {
				quickFixNumberText = "No Quick Fix proposals available.";
			} else {
				quickFixNumberText = "1 quick fix available:";
			}
		} else {
			quickFixNumberText = proposals.length + " quick fixes available:";
		}

		quickFixNumberLabel.setText(quickFixNumberText);
	}

	/**
	 * Creates the list of completion proposals
	 * 
	 * @param parent
	 * @param annotationInfo
	 */
	private void createCompletionProposalsList(Composite parent, DVTProblemHoverAnnotationInfo annotationInfo) {

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		// Two columns, image then link. Each proposal adds exactly two cells, so each link stays
		// in the second column.
		GridLayout layout = new GridLayout(2, false);

		layout.marginLeft = 5;	
		layout.verticalSpacing = 2;
		composite.setLayout(layout);	

		ICompletionProposal[] proposals = annotationInfo.getCompletionProposals();
		for(int i = 0;i < proposals.length; i++) {
			// All links apply at the same offset, the start of the annotation's position.
			createCompletionProposalLink(composite, annotationInfo.getPosition(), proposals[i]);
		}
	}

	/**
	 * Creates the link of a completion proposal
	 * 
	 * @param parent
	 * @param position 
	 * @param proposal
	 * 
	 * @return the newly created completion proposal link
	 */
	private Link createCompletionProposalLink(Composite parent, final Position position, final ICompletionProposal proposal) {
		// The label is created even when the proposal has no image, so it still fills the first
		// grid cell and keeps the two-column rows aligned.
		Label proposalImage = new Label(parent, SWT.SHADOW_IN);
		GridData gridData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		proposalImage.setLayoutData(gridData);
		Image image = proposal.getImage();
		if (image != null) {
			proposalImage.setImage(image);
			proposalImage.addMouseListener(new MouseListener() {
				public void mouseDown(MouseEvent e) {
				}

				public void mouseUp(MouseEvent e) {
					// Only a left-button release applies the proposal; other buttons do nothing.
					if (e.button == 1) {
						apply(proposal, fInput.getViewer(), position.offset,false);
					}
				} 

				public void mouseDoubleClick(MouseEvent e) {
				}
			});
		}

		Link proposalLink = new Link(parent, SWT.NONE);
		GridData layoutData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		String linkText = proposal.getDisplayString();
		// The whole display string is wrapped in one anchor, so clicking anywhere on it applies
		// the proposal.
		proposalLink.setText("<a>" + linkText + "</a>");
		DVTUiUtils.setPlatformLinkColor(proposalLink);
		proposalLink.setLayoutData(layoutData);
		proposalLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				apply(proposal, fInput.getViewer(), position.offset, false);
			}
		});

		return proposalLink;
	}

	/**
	 * @param parent
	 * @param extraTooltipInfo
	 */
	private void createExtraTooltipInfo(Composite parent, String extraTooltipInfo) {
		// Extra info is set off from the annotation groups by its own separator.
		Label separator = new Label(parent, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		separator.setLayoutData(gridData);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		GridLayout layout = new GridLayout(2, false);
		layout.marginHeight = 2;
		layout.marginWidth = 2;
		layout.horizontalSpacing = 0;
		composite.setLayout(layout);

		StyledText extraTooltipLabel = new StyledText(composite, SWT.READ_ONLY | SWT.MULTI);
		GridData layoutData = new GridData(SWT.BEGINNING, SWT.CENTER, false, false);
		layoutData.horizontalIndent = 4;
		extraTooltipLabel.setLayoutData(layoutData);
		// getStyledText fills fPresentation with ranges that refer to the returned text, so the
		// text must be set before the presentation is applied on the next line.
		extraTooltipLabel.setText(getStyledText(extraTooltipInfo, extraTooltipLabel));

		TextPresentation.applyTextPresentation(fPresentation, extraTooltipLabel);
	}

	/**
	 * Gets the styled text
	 * 
	 * @param tooltipText
	 * 
	 * @return styled text
	 */
	private String getStyledText(String tooltipText, StyledText extraTooltipLabel) {
		// Without a presenter the text is shown unformatted; this base class always returns null,
		// while the subclass made in DVTProblemHoverPresenterControlCreator returns its presenter.
		HTMLTextPresenter textPresenter = this.getHtmlControlCreator();
		if(textPresenter == null)
			return tooltipText;

		// Clears ranges from an earlier render so they are not applied to the new text.
		fPresentation.clear();

		// Both stay -1 when the control has no size constraints.
		int maxWidth= -1;
		int maxHeight= -1;

		Point constraints= this.getSizeConstraints();
		if (constraints != null) {
			maxWidth= constraints.x;
			maxHeight= constraints.y;

			// compensate for preferred size / size constraints mismatch
			maxWidth--;

			// remove scrollbar and border
			Rectangle trim= this.computeTrim();
			// Example: constraints 500x300 and trim 10x10 give maxWidth 500-1-10 = 489 and
			// maxHeight 290. A resizable control then lifts maxHeight to Integer.MAX_VALUE.
			maxWidth -= trim.width;
			maxHeight -= trim.height;
		}

		// if resizable, maxWidth and maxHeight represent preferred maximum values
		if (this.isResizable())
			maxHeight= Integer.MAX_VALUE;

		String text = textPresenter.updatePresentation(extraTooltipLabel, tooltipText, fPresentation, maxWidth, maxHeight);
		// A null result from the presenter becomes an empty string, so setText always receives a
		// value.
		return text == null ? "" : text ; //$NON-NLS-1$
	}

	/**
	 * Closes the hover and applies the given proposal to the viewer's document
	 * as a single compound change.
	 * 
	 * @param p
	 * @param viewer
	 * @param offset
	 * @param isMultiFix
	 */
	private void apply(ICompletionProposal p, ITextViewer viewer, int offset, boolean isMultiFix) {
		// The hover is closed before the document changes. The proposal, viewer and offset come in
		// as arguments, so the disposed widgets are no longer needed.
		dispose();

		IRewriteTarget target = null;
		try {
			IDocument document = viewer.getDocument();

			if (viewer instanceof ITextViewerExtension) {
				ITextViewerExtension extension = (ITextViewerExtension) viewer;
				// Without a rewrite target the edit is applied as-is, not as one compound change.
				target = extension.getRewriteTarget();
			}

			if (target != null)
				target.beginCompoundChange();

			if (p instanceof ICompletionProposalExtension2) {
				ICompletionProposalExtension2 e = (ICompletionProposalExtension2) p;
				// The richest interface the proposal implements is used. The modifier mask is CTRL
				// only for multi-fix, and both callers in this class pass false.
				e.apply(viewer, (char) 0, isMultiFix ? SWT.CTRL : SWT.NONE, offset);
			} else if (p instanceof ICompletionProposalExtension) {
				ICompletionProposalExtension e = (ICompletionProposalExtension) p;
				e.apply(document, (char) 0, offset);
			} else {
				p.apply(document);
			}

			// The selection is asked for after applying, so it refers to the changed document; a
			// null selection leaves the viewer's caret unchanged.
			Point selection = p.getSelection(document);
			if (selection != null) {
				viewer.setSelectedRange(selection.x, selection.y);
				viewer.revealRange(selection.x, selection.y);
			}
		} finally {
			// Runs even if applying throws, so a compound change begun above is always ended.
			if (target != null)
				target.endCompoundChange();
		}
	}

	/**
	 * Returns whether information has been set for this control.
	 * 
	 * @return <code>true</code> if this control has information to display, <code>false</code> if it does not
	 */
	public boolean hasContents() {
		// True once any input has been set; this class never resets fInput to null.
		if(fInput != null)
			return true;

		return false;
	}

	@Override
	public void setFocus() {
		super.setFocus();
		// The base focus is set first, then a stored focus control if one exists.
		if (fFocusControl != null)
			fFocusControl.setFocus();
	}

	/*
	 * @see IInformationControl#setVisible(boolean)
	 */
	@Override
	public final void setVisible(boolean visible) {
		// Hiding disposes the content before the shell hides, so no widgets are kept while
		// invisible; the next setInput rebuilds them.
		if (!visible) {
			disposeCreatedControl();
		}
		super.setVisible(visible);

	}

	/**
	 * Disposes the created control
	 */
	protected void disposeCreatedControl() {
		// Requires createContent to have run so that fParent is set.
		Control[] children=fParent.getChildren();
		for (int i=0; i < children.length; i++) {
			children[i].dispose();
		}
		ToolBarManager toolBarManager=this.getToolBarManager();
		// Emptying the toolbar stops the next fillToolbar from adding a duplicate button.
		if(toolBarManager!=null)
			toolBarManager.removeAll();
	}


	public Point computeSizeHint() {
		// manually compute the preferred size
		Point preferedSize = getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		Point constrains = this.getSizeConstraints();

		if (constrains == null)
			return preferedSize;

		int trimWidth = getShell().computeTrim(0, 0, 0, 0).width;

		// Size when the content is laid out within the constrained width minus the shell trim,
		// which makes the wrapping text grow taller.
		Point constrainedSize = getShell().computeSize(constrains.x - trimWidth, SWT.DEFAULT, true);

		// TODO this does not respect the height constraint
		int width = Math.min(preferedSize.x, constrainedSize.x);
		// Example: preferred 800x100, constraint width 500 and trim 10 lay out at 490, perhaps
		// giving 490x160; the result is 490 wide and 160 tall.
		int height = Math.max(preferedSize.y, constrainedSize.y);

		return new Point(width, height);
	}

	@Override
	public void setInformation(String information) {
		// Set in setInput
	}

	/**
	 * Gets the html control creator
	 * 
	 * @return the html control creator
	 */
	public HTMLTextPresenter getHtmlControlCreator() {
		// The base control has no presenter, so extra info is shown as raw text.
		return null;
	}


}
