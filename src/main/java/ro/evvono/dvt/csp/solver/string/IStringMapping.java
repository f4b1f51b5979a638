package ro.evvono.dvt.csp.solver.string;

/**
 * Maps the string values of string-typed random variables to the integers the solver works on.
 * The model keeps the mapping it was created with.
 */
public interface IStringMapping {
}
