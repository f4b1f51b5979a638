/*
 * Shows a persistent notification on a diagram editor that describes a connect refactoring, with
 * the source and destination texts from the given view shown in bold. The constructor builds the
 * message and its bold ranges once. createNotificationContents later puts both into a wrapping
 * StyledText, and no buttons are added.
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
import ro.evvono.dvt.ui.views.refactoring.RefactoringConnectView;

public class RefactoringConnectDiagramDVTNotification extends PersistentDVTNotification {

	

	private StyledText styledText;


	private String displayString;

	private List<StyleRange> boldRegions = new ArrayList<StyleRange>();

	public RefactoringConnectDiagramDVTNotification(DDiagramEditor host, int style, String family, RefactoringConnectView view) {
		super(host, style, family);
		this.displayString = computeDiagramInfo(view);
	}

	@Override
	protected void createNotificationContents(Composite parent) {

		styledText = new StyledText(parent, SWT.WRAP);
		styledText.setText(this.displayString);

		styledText.setStyleRanges(this.boldRegions.toArray(new StyleRange[boldRegions.size()]));

		GridDataFactory.fillDefaults().grab(true, true).hint(100, -1).applyTo(styledText);

	
	}

	/**
	 * Builds the message and records one bold StyleRange for each path, each starting at the
	 * builder length just before that path is appended. For source "a" and destination "b", the
	 * text is "Connecting a to b" with bold ranges (11, 1) and (16, 1).
	 */
	private String computeDiagramInfo(RefactoringConnectView view) {

		StringBuilder result = new StringBuilder();
		result.append("Connecting ");
		int boldStart = 0;
		int boldLength = 0;
		
		String srcPath = view.getSrcTxt();
		boldStart = result.length();
		result.append(srcPath);
		boldLength = srcPath.length();
		boldRegions.add(new StyleRange(boldStart, boldLength, null, null, SWT.BOLD));
		
		result.append(" to ");
		boldStart = result.length();
		
		String dstPath = view.getDstTxt();
		result.append(dstPath);
		boldLength = dstPath.length();
		boldRegions.add(new StyleRange(boldStart, boldLength, null, null, SWT.BOLD));
		
		return result.toString();
	}

	@Override
	protected void createButtons(Composite buttonsComposite) {
	}

}
