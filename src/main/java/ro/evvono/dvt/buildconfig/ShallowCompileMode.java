/*
 * Kinds a shallow-compile rule targets; FILE rules apply whatever kind is checked.
 */
package ro.evvono.dvt.buildconfig;

public enum ShallowCompileMode {
  MODULE,
  FUNCTION,
  FILE
}
