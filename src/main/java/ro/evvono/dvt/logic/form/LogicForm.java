/*
 * Holds an ordered list of LFProgram and passes it through ILFTransformation agents. The factories
 * return null for null or empty input, and only noneOf creates an empty form. normOf also applies
 * the normalizing transformation.
 */
package ro.evvono.dvt.logic.form;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import ro.evvono.dvt.logic.form.model.ILFProgram;
import ro.evvono.dvt.logic.form.model.LFProgram;
import ro.evvono.dvt.logic.form.utils.LFNormalizeTransformation;

public class LogicForm {

	/**
	 * The list is public and mutable, so transformations and callers can edit it in place.
	 */
	public List<LFProgram> content = new ArrayList<LFProgram>();
	
	private LogicForm() {}
	
	public static LogicForm noneOf() {
		return new LogicForm();
	}
	
	public static LogicForm of(LFProgram prog) {
		if (prog == null)
			return null;
		LogicForm logicForm = new LogicForm();
		logicForm.content.add(prog);
		return logicForm;
	}
	
	public static LogicForm of(Collection<LFProgram> prog) {
		if (prog == null || prog.isEmpty())
			return null;
		LogicForm logicForm = new LogicForm();
		logicForm.content.addAll(prog);
		return logicForm;
	}
	
	public static LogicForm normOf(Collection<LFProgram> prog) {
		if (prog == null || prog.isEmpty())
			return null;
		LogicForm logicForm = new LogicForm();
		logicForm.content.addAll(prog);
		return logicForm.apply(LFNormalizeTransformation.INSTANCE);
	}
	
	/**
	 * A null agent leaves the form unchanged. Otherwise the agent's result is returned, which may
	 * be a new form.
	 */
	public LogicForm apply(ILFTransformation agent) {
		if (agent == null)
			return this;
		return agent.doWork(this);
	}
	
	public boolean isEmpty() {
		return content.isEmpty();
	}

	@Override
	public String toString() {
		// Prints one program per line, each followed by a newline.
		StringBuilder sb = new StringBuilder();
		for(ILFProgram program : content) {
			sb.append(program).append("\n");
		}
		return sb.toString();
	}
	
}
