/*
 * Access kinds a hit can record; hits here start with NONE.
 */
package ro.evvono.dvt.ui.search;

public enum RWKind {
	NONE,
	READ, 
	WRITE, 
	READ_WRITE,
	GETTER,
	SETTER;
}
