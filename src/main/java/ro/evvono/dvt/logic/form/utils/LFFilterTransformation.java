/*
 * Filters a form's programs in place with a caller-supplied predicate. doWork replaces the form's
 * content with the programs the predicate accepts and returns the same form object.
 */
package ro.evvono.dvt.logic.form.utils;

import java.util.List;
import java.util.function.Predicate;

import ro.evvono.dvt.logic.form.ILFTransformation;
import ro.evvono.dvt.logic.form.LogicForm;
import ro.evvono.dvt.logic.form.model.LFProgram;

public class LFFilterTransformation implements ILFTransformation {
	private Predicate<? super LFProgram> predicate;

	public LFFilterTransformation(Predicate<? super LFProgram> predicate) {
		this.predicate = predicate;
	}
	
	@Override
	public LogicForm doWork(LogicForm form)  {
		// A null form passes through as null. A null content list stays null, because
		// filterPrograms returns null for it.
		if (form==null)
			return null;

		List<LFProgram> newContent = LFUtils.filterPrograms(form.content, predicate);
		form.content = newContent;
		return form;
	}
}
