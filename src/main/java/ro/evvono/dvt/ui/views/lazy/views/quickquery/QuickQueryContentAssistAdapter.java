/*
 * Replaces the query key in the search field with a chosen proposal and keeps whatever followed
 * the first colon as the search string. The kept search string is then selected. One lazily
 * created instance is shared through the holder class.
 */
package ro.evvono.dvt.ui.views.lazy.views.quickquery;

import org.eclipse.jface.fieldassist.TextContentAdapter;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;

/**
 * A content assist adapter for the {@code Quick Query} search field.
 * <p>
 * Completes only the query key in the {@code <query_key>:<search_string>} pattern.
 * </p>
 */
public class QuickQueryContentAssistAdapter extends TextContentAdapter {
	
	private static class InstanceHolder {
		private static final QuickQueryContentAssistAdapter INSTANCE = 
				new QuickQueryContentAssistAdapter();
	}
	
	public static QuickQueryContentAssistAdapter getInstance() {
		return InstanceHolder.INSTANCE;
	}
	
	private QuickQueryContentAssistAdapter() {
	}

	@Override
	public void insertControlContents(Control control, String queryKeyProposal, int cursorPosition) {
		if(!(control instanceof Text)) {
			return;
		}
		Text text = (Text) control;
		String prevContent = text.getText();
		int colonPosition = prevContent.indexOf(":");
		String queryPattern;
		if(colonPosition >= 0) {
			queryPattern = prevContent.substring(colonPosition + 1);
		} else {
			queryPattern = "";
		}
		String newContent = queryKeyProposal + ":" + queryPattern;
		text.setText(newContent);
		// The selection starts just after the inserted colon, so typing next overwrites the old
		// search string. For example, key "abc" over "x:foo" gives "abc:foo" with characters 4 to
		// 7 selected.
		text.setSelection(queryKeyProposal.length() + 1, newContent.length());
	}

}
