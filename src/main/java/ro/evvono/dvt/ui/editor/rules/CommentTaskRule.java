package ro.evvono.dvt.ui.editor.rules;

import java.util.HashSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.editor.DVTFoldingPosition;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Base for task tag rules; keeps the tag set in sync with the plugin preference store.
 */
public abstract class CommentTaskRule implements IRule, IPropertyChangeListener {
	/** Token to return for the task tag if any is found */
	protected IToken fDefaultToken;

	/** Token used for pragmas; defaults to the task tag token. */
	protected IToken fPragmaToken;

	/** Task tag words, lower-cased when matching is case insensitive. */
	protected HashSet<String> fWords = new HashSet<String>();

	/** Buffer used for pattern detection. */
	protected StringBuilder fBuffer = new StringBuilder();

	/** Tells whether the rule is enabled. */
	protected boolean fEnable;

	/** if all pragma task marks are case sensitive. */
	protected boolean fCaseSensitive;

	/**
	 * Creates a rule which when it finds at least one of the defined tags will
	 * return the specified token.
	 * 
	 * @param taskTagToken Token to use for this rule
	 * @param pragmaToken Token to use for pragmas, or null to use taskTagToken
	 * @param enable whether the rule is enabled
	 */
	public CommentTaskRule(IToken taskTagToken, IToken pragmaToken, boolean enable) {
		super();

		Assert.isNotNull(taskTagToken);

		this.fDefaultToken = taskTagToken;

		if (pragmaToken == null) {
			fPragmaToken = fDefaultToken;
		} else {
			this.fPragmaToken = pragmaToken;
		}

		// Tags must be loaded before the listener is attached, so later changes only refresh an
		// existing set.
		updateTaskNames();

		this.fEnable = enable;

		/* Attach listener */
		DVTPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);

	}

	/** Update the task names from the preferences. */
	protected void updateTaskNames() {
		fCaseSensitive = PrefConst.getTaskTagsCaseSensitive();

		String[] taskTags = PrefConst.getTaskTagsNames();

		// With no tag preference the previous words are kept, since clear is skipped.
		if (taskTags == null) {
			return;
		}

		fWords.clear();

		for (int i = 0; i < taskTags.length; i++) {
			if (fCaseSensitive) {
				fWords.add(taskTags[i]);
			} else {
				// Case-insensitive mode stores lower-cased tags; callers must lower-case the text
				// they look up.
				fWords.add(taskTags[i].toLowerCase());
			}
		}

	}

	/** Change event, update the tags. */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		// Only the tag list and case preferences trigger a reload.
		if (event.getProperty().equals("taskTags")
				|| event.getProperty().equals("taskTagsCase")) {
			updateTaskNames();
		}
	}

	/**
	 * Adds a folding position under "__dvt_macro_position" only when that category exists and no
	 * equal position is present; failures are logged, not thrown.
	 */
	protected void addPosition(IDocument document, DVTFoldingPosition.Type type,
			DVTFoldingPosition.SubType subType, int offset, int length) {
		try {
			if (document.containsPositionCategory("__dvt_macro_position")) {
				if (document.containsPosition("__dvt_macro_position", offset, length)) {
					return;
				}

				document.addPosition("__dvt_macro_position",
						new DVTFoldingPosition(offset, length, type, subType));
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(e);
		}
	}
}
