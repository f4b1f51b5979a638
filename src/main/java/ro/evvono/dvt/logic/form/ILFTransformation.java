package ro.evvono.dvt.logic.form;

/**
 * A transformation may return its input unchanged, so callers should use the returned form rather
 * than assume a new object was built.
 */
public interface ILFTransformation {
	/**
	 * 
	 * @param inputForm - the input logic form, which can be transformed and returned as modified or just returned
	 * @return the modified logic form or the original one
	 */
	public LogicForm doWork(LogicForm inputForm);
}
