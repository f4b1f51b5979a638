package ro.evvono.dvt.ui.editor.quickassist.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.text.edits.InsertEdit;
import org.eclipse.text.edits.ReplaceEdit;
import org.eclipse.ui.PlatformUI;

import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfLibraryElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidVisitor;
import ro.evvono.dvt.test.TestHelper;
import ro.evvono.dvt.ui.editor.quickfix.util.DVTQuickFixUtil;
import ro.evvono.dvt.ui.refactor.DVTTextFileChange;

/**
 * Shared helpers and proposal labels for the quick assist proposals.
 */
public class DVTQuickAssistUtil {

	public enum FileEditType {
		REPLACE, INSERT
	};

	public static final String QUICK_ASSIST_PROPOSAL_CATEGORY = "QuickAssistProposalCategory_";

	public static final String BIND_METHOD_CALL_ARGUMENTS_BY_NAME = "Bind method call arguments by name";

	public static final String BIND_METHOD_CALL_ARGUMENTS_BY_POSITION = "Bind method call arguments by position";

	public static final String CONNECT_INSTANCE_PORTS_BY_NAME = "Connect instance ports by name";

	public static final String CONNECT_INSTANCE_PORTS_BY_POSITION = "Connect instance ports by position";

	public static final String EXPAND_PORT_CONNECTIONS = "Expand .* port connections";

	public static final String EXTRACT_TO_LOCAL_VARIABLE = "Extract to local variable";
	public static final String REPLACE_ALL_OCCURENCES = " (replace all occurrences)";

	public static final String EXTRACT_TO_MODULE = "Extract to module";

	public static final String ADD_PORT = "Add port";

	public static final String ADD_PARAMETER = "Add parameter";

	public static final String ADD_GENERIC = "Add generic";

	public static final String ADD_ARGUMENT = "Add argument";

	public static final String REMOVE_ARGUMENT = "Remove argument";

	public static final String REORDER_ARGUMENT = "Reorder argument";

	/**
	 * The substitution markers are escaped here so that they can be placed straight into regular
	 * expressions.
	 */
	public static final String STR_SUBSTITUTOR_PREFIX = FindReplaceDocumentAdapter.escapeForRegExPattern("$%^{");

	public static final String STR_SUBSTITUTOR_SUFFIX = FindReplaceDocumentAdapter.escapeForRegExPattern("}^%$");

	public static final String EXPAND_MACRO = "Expand macro";

	public static final String COLLAPSE_MACRO = "Collapse macro";
	
	public static final String SPLIT_CONSTRAINT = "Split constraint into extern prototype and implementation";
	
	public static final String JOIN_CONSTRAINT = "Join extern constraint prototype and implementation";
	
	public static final String MOVE_SELECTION_TO_NEW_FILE = "Move selection to new file...";
	
	public static final String FORWARD_ALL_IMPLICIT_PORT_CONNECTIONS = "Forward all implicit port connections to";

	public static final String FORWARD_IMPLICIT_PORT_CONNECTION = "Forward implicit port connection ";

	/**
	 * Shows the error asynchronously on the UI thread, so it can be called from any thread; in
	 * test mode nothing is shown.
	 */
	public static void popSomethingWentWrong(String proposalName) {
		if (TestHelper.isTestMode()) {
			return;
		}
		PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
			@Override
			public void run() {
				MessageDialog dialog = new MessageDialog(
						PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), proposalName, null,
						"An error occurred while trying to apply the Quick Assist proposal: '" + proposalName + "'",
						MessageDialog.INFORMATION, new String[] { "OK" }, 0);
				dialog.open();
			}
		});
	}

	/**
	 * Adds the following edit to an already available DVTTextFileChange.
	 *
	 * @param change
	 *            - The DVTTextFileChange where the edit will be added
	 * @param editOffset
	 *            - Offset of the edit
	 * @param editLength
	 *            - Length of the substring that will be replaced at editOffset
	 * @param editText
	 *            - Text that will be inserted
	 * @param selectionOffset
	 *            - Offset regarding the new tracked position (that will appear
	 *            after the edit is applied)
	 * @param fileEditType
	 *            - One of the FileEditType values: (REPLACE, INSERT)
	 * @param varName
	 *            - Name of the variable
	 */
	public static void addFileEdit(DVTTextFileChange change, int editOffset, int editLength, String editText,
			int selectionOffset, FileEditType fileEditType, String varName) {
		// REPLACE writes varName, not editText, and tracks offset 0; INSERT writes editText and
		// tracks varName at selectionOffset.
		switch (fileEditType) {
		case REPLACE:
			ReplaceEdit replaceEdit = new ReplaceEdit(editOffset, editLength, varName);
			change.addEdit(replaceEdit, new Region(0, varName.length()));
			break;
		case INSERT:
			InsertEdit initialisation = new InsertEdit(editOffset, editText);
			change.addEdit(initialisation, new Region(selectionOffset, varName.length()));
			break;
		}
	}

	/**
	 * Finds out if a piece of document contains a semicolon in the default
	 * partition.
	 *
	 * @param document
	 *            - the document to search in
	 * @param startSubstring
	 *            - offset relative to document
	 * @param endOffset
	 *            - end offset (exclusive) of the region to search for the
	 *            semicolon
	 * @param partitioning
	 *            - the document partitioning
	 */
	public static boolean hasSemicolon(IDocument document, int startSubstring, int endOffset, String partitioning)
			throws BadLocationException, BadPartitioningException {
		// Checks each offset so that semicolons inside non-default partitions, such as comments or
		// strings, are ignored.
		for (int i = startSubstring; i < endOffset; i++) {
			char currentChar = document.getChar(i);
			// The document must implement IDocumentExtension3, or this cast throws
			// ClassCastException.
			String offsetContentType = ((IDocumentExtension3) document).getContentType(partitioning, i, false);
			if (currentChar == ';' && offsetContentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Checks if the selection includes a {@link Hid} that has a parent lying
	 * outside the selection.
	 *
	 * @param container
	 *            - the container inside which the Hid is searched
	 * @param startOffset
	 *            - the beginning of the selection
	 * @param endOffset
	 *            - the end of the selection
	 */
	public static boolean selectionContainsOnlyLastPartOfHid(IRfDefElement container, int startOffset, int endOffset) {
		final AtomicBoolean check = new AtomicBoolean();

		// Callback for visiting HIDs
		IRfNamedElement namedElement = container.getNamedElement();
		// Library elements are never inspected and always give false.
		if (namedElement instanceof IRfLibraryElement) {
			return false;
		}
		namedElement.visitHidObject(null, new IHidVisitor<Hid>() {

			private ParserPath parserPath;

			@Override
			public void setParserPath(ParserPath parserPath) {
				this.parserPath = parserPath;
			}

			@Override
			public boolean visit(Hid hidObject) {
				// Only HIDs from the container's own file are considered, so equal offsets in
				// other files cannot match.
				if (!parserPath.equals(container.getParserPath())) {
					return true;
				}
				if (!DVTQuickFixUtil.isHidInSelection(hidObject, startOffset, endOffset)) {
					return true;
				}

				Hid parent = hidObject;
				// Look for the closest parent that lies outside the selection
				do {
					// Goes up one parent at a time until it finds one outside the selection; if it
					// reaches the root first, this HID does not count.
					parent = parent.getParentHidIgnoreAccess(4);
					if (parent == null) {
						return true;
					}
				} while (DVTQuickFixUtil.isHidInSelection(parent, startOffset, endOffset));
				check.set(true);
				// The first match is enough, so the visit stops here.
				return false;
			}

			@Override
			public Class<Hid> getType() {
				return Hid.class;
			}
		});

		return check.get();
	}

	/**
	 * Returns the default-partition matches of the selected text within fullText, in reverse
	 * document order, so that later edits do not shift earlier offsets. fullText must start at
	 * startOffset in the document, and selectedText must contain a non-space character, or charAt
	 * throws.
	 */
	public static List<IRegion> getMultipleOccurrences(String selectedText, int startOffset, String fullText,
			String partitioning, IDocument document) throws BadLocationException, BadPartitioningException {
		/*
		 * Transform the string to search for into a regular expression
		 */
		String toSearchForTrim = selectedText.replaceAll("\\b", " ").trim();
		String toSearchFor = FindReplaceDocumentAdapter.escapeForRegExPattern(toSearchForTrim);
		toSearchFor = toSearchFor.replaceAll("\\\\R", " ");
		// Each whitespace run becomes \s*, so occurrences that differ only in spacing or line
		// breaks still match.
		toSearchFor = toSearchFor.replaceAll("\\s+", "\\\\s\\*");
		/*
		 * If the substring to search for has an alphanumeric character or '_'
		 * character at the beginning or the end we will have to add an extra
		 * "\b" in the regular expression.
		 */
		if (Character.isJavaIdentifierPart(toSearchForTrim.charAt(0))) {
			toSearchFor = "\\b" + toSearchFor;
		}
		if (Character.isJavaIdentifierPart(toSearchForTrim.charAt(toSearchForTrim.length() - 1))) {
			toSearchFor = toSearchFor + "\\b";
		}
		String prettySubstring = fullText;
		Matcher m = Pattern.compile(toSearchFor).matcher(prettySubstring);
		List<IRegion> result = new ArrayList<>();
		/*
		 * Searching through the text for occurrences of the selected text
		 */
		while (m.find()) {
			// Match offsets are relative to fullText and are moved to document offsets by adding
			// startOffset.
			IRegion nextOccurrence = new Region(startOffset + m.start(), m.end() - m.start());
			String offsetContentType = ((IDocumentExtension3) document).getContentType(partitioning,
					nextOccurrence.getOffset(), false);
			/*
			 * The content type of the region to be replaced can only be default
			 */
			if (!offsetContentType.equals(IDocument.DEFAULT_CONTENT_TYPE)) {
				continue;
			}
			// Inserting at the head keeps the list ordered from last to first occurrence.
			result.add(0, nextOccurrence);
		}
		return result;
	}
	
	public static Map<String, String> makeCommentSubstMap(List<String> keys, List<String> values) {
		// Null or mismatched lists give an immutable empty map instead of a partial one.
		if (keys == null || values == null || (keys.size() != values.size())) {
			return Collections.emptyMap();
		}
		Map<String, String> result = new HashMap<>();
		
		for (int i = 0; i < keys.size(); ++i) {
			// A duplicate key keeps the value of its last occurrence.
			result.put(keys.get(i), values.get(i));
		}
		
		return result;
	}
	
}
