/*
 * Shows a persistent notification on a diagram editor stating that the diagram is out of sync with
 * its input, in a wrapping StyledText with no buttons.
 */
package ro.evvono.dvt.ui;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Composite;

import ro.evvono.dvt.diagrams.editor.DDiagramEditor;
import ro.evvono.dvt.ui.editor.PersistentDVTNotification;

public class RefactoringConnectOutOfSyncDiagramDVTNotification extends
		PersistentDVTNotification {

	

	private StyledText styledText;


	

	private List<StyleRange> boldRegions = new ArrayList<StyleRange>();

	public RefactoringConnectOutOfSyncDiagramDVTNotification(DDiagramEditor host, int style, String family) {
		super(host, style, family);
	}

	@Override
	protected void createNotificationContents(Composite parent) {

		styledText = new StyledText(parent, SWT.WRAP);
		styledText.setText("Diagram is out of sync with the input provided");

		styledText.setStyleRanges(this.boldRegions.toArray(new StyleRange[boldRegions.size()]));

		// The width hint of 100 with a default height keeps the wrapping text from asking for its
		// full single-line width, while grab lets it take the remaining space.
		GridDataFactory.fillDefaults().grab(true, true).hint(100, -1).applyTo(styledText);

	
	}

	@Override
	protected void createButtons(Composite buttonsComposite) {
	}

}
