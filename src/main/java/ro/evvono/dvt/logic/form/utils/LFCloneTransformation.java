/*
 * Returns a fresh form built from the given form's content, or an empty form when that content is
 * null or empty; the input form itself is not modified.
 */
package ro.evvono.dvt.logic.form.utils;

import ro.evvono.dvt.logic.form.ILFTransformation;
import ro.evvono.dvt.logic.form.LogicForm;

public enum LFCloneTransformation implements ILFTransformation {
	INSTANCE;

	/* (non-Javadoc)
	 * @see ro.evvono.dvt.logic.form.ILFTransformation#doWork(ro.evvono.dvt.logic.form.LogicForm)
	 */
	@Override
	public LogicForm doWork(LogicForm form) {
		if (form.content!=null && !form.content.isEmpty())
			return LogicForm.of(form.content);
		else
			return LogicForm.noneOf();
	}

	
}
