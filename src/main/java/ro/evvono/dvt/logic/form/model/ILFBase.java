/*
 * Empty marker interface serving as the common supertype of formula and program nodes.
 */
package ro.evvono.dvt.logic.form.model;

public interface ILFBase {
}
