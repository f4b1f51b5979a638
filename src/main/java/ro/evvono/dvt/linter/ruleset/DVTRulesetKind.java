/*
 * Holds the file-name suffix that ruleset documentation pages end with.
 */
package ro.evvono.dvt.linter.ruleset;

public interface DVTRulesetKind {

	String RULESET_DOC_SUFIX = "Ruleset_Doc.html";

}
