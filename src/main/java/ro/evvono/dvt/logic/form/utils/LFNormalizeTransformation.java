/*
 * Rewrites a form in place into normalized programs: its content is joined into one sequence,
 * which normalizeProgram splits into a flat list.
 */
package ro.evvono.dvt.logic.form.utils;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.logic.form.ILFTransformation;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFProgram;

public enum LFNormalizeTransformation implements ILFTransformation {
	INSTANCE;
	@Override
	public LogicForm doWork(LogicForm form)  {
		if (form==null)
			return null;

		// Null or empty content gives a null sequence, which normalizeProgram ignores, so the
		// form's content becomes an empty list.
		LFProgram startingProgram = LFUtils.makeSequence(form.content);
		List<LFProgram> normalized = new ArrayList<>();
		LFUtils.normalizeProgram(startingProgram, normalized);
		form.content = normalized;
		return form;
	}
}
