/*
 * Shows a popup at the mouse pointer that lists several hyperlink targets so the user can pick one
 * to open. The constructor trims the dot-separated labels of all wrappers down to the part where
 * they differ. It then groups the wrappers by hyperlink text into an insertion-ordered map. When
 * the contents are built, each group becomes a radio button in a left column, and the table viewer
 * on the right, with a text filter above it, shows the wrappers of the chosen group. OK opens the
 * selected wrapper's link and closes the popup, Cancel only closes it, and close disposes the
 * widgets and clears the fields.
 */
package ro.evvono.dvt.ui.editor.hyperlink;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.ui.views.TextFilterObject;

/**
 * Dialog for case of multiple hyperlinks
 * 
 *
 */
public class MultipleHyperlinksDialog extends PopupDialog {

	/**
	 * Keys are the links' hyperlink texts in first-seen order, so the radio buttons appear in that
	 * order and the first group is the one shown at start; the same map object is handed to the
	 * table viewer.
	 */
	private LinkedHashMap<String, List<HyperlinkWrapper>> hyperlinkMap; // the current hyperlinks
	private MultipleHyperlinksTableViewer hyperlinkActionsViewer;
	private Composite contentsComposite;  // the main composite of this dialog;
	private Composite hyperlinkTypesComposite;

	/**
	 * All the created links
	 * @param allLinks
	 */
	public MultipleHyperlinksDialog(List<HyperlinkWrapper> allLinks) {
		// PopupDialog arguments: the parent is the active shell, the shell style is 0, focus is
		// taken on open, size and location are not persisted, there is no dialog menu and no
		// persist actions, and there is no title or info text.
		super(Utils.getActiveShell(), 0, true, false, false, false, false, null, null);

		initializeContent(allLinks);
	}
	
	
	/**
	 * This method creates the links entries based on the hyperlinks actions are received
	 */
	private void initializeContent(List<HyperlinkWrapper> allLinks) {
		try{
			// Labels are trimmed before grouping; an exception from either step is only logged,
			// and if it comes before the map is created, hyperlinkMap stays null.
			filterLinksCommonBase(allLinks);
			
			// group the links by their hyperlink type
			hyperlinkMap = new LinkedHashMap<>();
			for(HyperlinkWrapper link:allLinks){
				
				String hyperlinkType = link.getLink().getHyperlinkText();
				// The first wrapper of a type creates its list and later ones append to it, so
				// each list keeps the order of allLinks.
				List<HyperlinkWrapper> hyperlinkList = hyperlinkMap.get(hyperlinkType);
				
				if(hyperlinkList == null){
					hyperlinkMap.put(hyperlinkType, 
							new ArrayList<HyperlinkWrapper>(Arrays.asList(new HyperlinkWrapper[] { link })));
				}else{
					hyperlinkList.add(link);
				}
			}
			
		}catch(Exception e){
			DVTLogger.INSTANCE.logError(e);
		}
	}
	
	
	
	@Override
	protected Point getInitialLocation(Point initialSize) {
		// The popup opens with its top-left corner at the mouse pointer.
		return Display.getDefault().getCursorLocation();
	}
	
	
	/**
	 * Strips from the labels of the received hyperlinks the leading segments they all have in common
	 * @param allLinks is the list of hyperlinks elements to be filtered
	 * @throws PatternSyntaxException
	 */
	private void filterLinksCommonBase(List<HyperlinkWrapper> allLinks) throws PatternSyntaxException {

		// get the words and the min number of words in the chain of elements to be filtered
		int minLength = Integer.MAX_VALUE;
		// Each split label is stored at the same index as its wrapper, and the rewrite loop below
		// relies on that pairing.
		List<String[]> textToBeFilteredList = new ArrayList<String[]>();

		for (HyperlinkWrapper link : allLinks) {
			String[] splitText = link.getElementLabel().split("\\.");

			textToBeFilteredList.add(splitText);
			if (splitText.length < minLength) {
				minLength = splitText.length;
			}
		}

		// iterate becomes the first index where the labels differ. For a.b.c and a.b.d, indices 0
		// and 1 match and 2 differs, so iterate is 2 and the labels become c and d. If every index
		// up to the shortest length matches, no break happens, iterate stays 0 and the labels are
		// rebuilt whole.
		int iterate = 0;
		for (int i = 0; i < minLength; i++) {
			// The first label supplies the candidate segment, and every label is compared against
			// it.
			String removeCandidate = textToBeFilteredList.get(0)[i];

			// the candidate is valid if all the identifiers on position i are the same
			boolean shouldRemoveCandidate = true;

			for (String[] textToBeFiltered : textToBeFilteredList) {

				if (!textToBeFiltered[i].equals(removeCandidate)) {
					shouldRemoveCandidate = false;
					break;
				}
			}

			if (!shouldRemoveCandidate) {
				iterate = i;
				break;
			}
		}

		for (int i = 0; i < allLinks.size(); i++) {
			String[] textToBeFiltered = textToBeFilteredList.get(i);
			StringBuilder sb = new StringBuilder();

			for (int j = iterate; j < textToBeFiltered.length; j++) {
				sb.append(textToBeFiltered[j]).append(".");
			}

			// The trailing dot added by the last append is removed before the label is stored back
			// on the wrapper.
			allLinks.get(i).setElementLabel(sb.deleteCharAt(sb.length() - 1).toString());
		}
	}
	
	
	@Override
	protected final Control createContents(Composite parent) {
		contentsComposite = new Composite(parent, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(contentsComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(contentsComposite);
		Dialog.applyDialogFont(contentsComposite);

		createMainArea();

		return contentsComposite;
	}
	
	private void createMainArea() {
		
		Composite innerComposite = new Composite(contentsComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(innerComposite);
		// Two columns: the radio buttons go on the left and the filter and table on the right; the
		// OK/Cancel row below fills both columns with a label and a button composite.
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).numColumns(2).applyTo(innerComposite);
		
		createHyperlinkTypesComposite(innerComposite);
		
		Composite rightComposite = new Composite(innerComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(rightComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(rightComposite);

		createHyperlinkActionsComposite(rightComposite);
		createOkCancelButtons(innerComposite);
		
		// The viewer must exist before this call, so it runs after both composites are built. It
		// shows the group of the first radio button, which createHyperlinkTypesComposite already
		// selected, using that button's text as the map key.
		String defaultHyperlinkType = ((Button)hyperlinkTypesComposite.getChildren()[0]).getText();
		hyperlinkActionsViewer.initializeHyperlinkActionsList(defaultHyperlinkType);
	}
	
	private void createOkCancelButtons(Composite innerComposite) {
		// a dummy label fills the first column so the buttons go under the right column
		new Label(innerComposite, SWT.NONE);
		
		Composite subButtonsComposite = new Composite(innerComposite, SWT.NONE);
		// The button pair is aligned to the right end of its cell.
		GridDataFactory.fillDefaults().align(SWT.END, SWT.FILL).grab(true, false).applyTo(subButtonsComposite);
		GridLayoutFactory.fillDefaults().extendedMargins(0, 0, 5, 0).numColumns(2).equalWidth(true).applyTo(subButtonsComposite);
		
		Button cancelButton = new Button(subButtonsComposite, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(cancelButton);
		cancelButton.setText("Cancel");
		// The Cancel and OK listeners fire on a mouse press through mouseDown; keyboard activation
		// sends no mouse event.
		cancelButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				close();
			}
		});

		Button okButton = new Button(subButtonsComposite, SWT.PUSH);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(okButton);
		okButton.setText("OK");
		okButton.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseDown(MouseEvent e) {
				goToHyperlink();
			}
		});
	}
	
	private void createHyperlinkTypesComposite(Composite innerComposite) {
		
		hyperlinkTypesComposite = new Composite(innerComposite, SWT.NONE);
		GridDataFactory.fillDefaults().grab(false, false).align(SWT.CENTER, SWT.TOP).applyTo(hyperlinkTypesComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(hyperlinkTypesComposite);
		
		// create a button for each hyperlink type
		for(final String hyperlinkType : hyperlinkMap.keySet()){
			
			// SWT radio buttons that share a parent are mutually exclusive, so the types composite
			// acts as one choice group.
			final Button hyperlinkTypeButton = new Button(hyperlinkTypesComposite, SWT.RADIO);
			hyperlinkTypeButton.setText(hyperlinkType);
			
			hyperlinkTypeButton.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseDown(MouseEvent e) {					
					// The viewer field is read at click time, so it can be created after these
					// listeners; a click replaces the table input with that type's list.
					hyperlinkActionsViewer.initializeHyperlinkActionsList(hyperlinkType);
				}
			});
		}
		
		// the first button should be selected by default
		Button firstType = (Button)hyperlinkTypesComposite.getChildren()[0];
		firstType.setSelection(true);
	}
	
	private void createHyperlinkActionsComposite(Composite innerComposite) {
		
		Composite hyperlinkActionsComposite = new Composite(innerComposite, SWT.BORDER);
		GridDataFactory.fillDefaults().grab(true, true).applyTo(hyperlinkActionsComposite);
		GridLayoutFactory.fillDefaults().margins(5, 5).spacing(5, 5).applyTo(hyperlinkActionsComposite);		

		// viewer
		hyperlinkActionsViewer = new MultipleHyperlinksTableViewer(hyperlinkMap, hyperlinkActionsComposite, 
				SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL);
		GridDataFactory.fillDefaults().grab(false, false).applyTo(hyperlinkActionsViewer.getControl());

		// filter
		TextFilterObject textFilterObject = new TextFilterObject(
				hyperlinkActionsViewer, "", hyperlinkActionsComposite, "", false);
		// The filter is created after the table, so moveAbove is needed to put its control first
		// in the grid and show it on top.
		textFilterObject.getControl().moveAbove(hyperlinkActionsViewer.getControl());		
	}
	
	/**
	 * Try to open the selected node
	 */
	private void goToHyperlink() {

		// get the selected element
		ISelection selection = hyperlinkActionsViewer.getSelection();
		// Nothing happens unless the selection is structured and its first element is a wrapper;
		// with SWT.SINGLE there is at most one selected row.
		if (!(selection instanceof StructuredSelection)) {
			return;
		}

		Object element = ((StructuredSelection) selection).getFirstElement();

		// check if element is hyperlink
		if (!(element instanceof HyperlinkWrapper)) {
			return;
		}

		((HyperlinkWrapper) element).getLink().open();
		// The popup closes only after the link's open call returns.
		this.close();
	}
	
	@Override
	protected Control getFocusControl() {
		// Focus given on open goes to the main composite.
		return contentsComposite;
	}
	
	@Override
	public int open() {
		int result = super.open();
		Shell shell = this.getShell();
		if (shell != null) {
			// forceActive brings the new shell to the front so it receives input at once.
			shell.forceActive();
		}
		return result;
	}
	
	@Override
	public boolean close() {		
		// Fields are cleared before disposal; a second close finds them null and skips disposal.
		if (contentsComposite == null) {
			return super.close();
		}
		// The map is shared with the viewer, and both references are dropped here before the
		// widgets are disposed.
		hyperlinkMap = null;
		hyperlinkActionsViewer = null;
		
		hyperlinkTypesComposite.dispose();
		hyperlinkTypesComposite = null;

		contentsComposite.dispose();
		contentsComposite = null;

		// Window.close in the superclass closes and disposes the shell itself.
		return super.close();
	}

}
