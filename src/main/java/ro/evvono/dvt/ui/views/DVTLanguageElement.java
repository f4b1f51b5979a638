/*
 * Pairs a value of any type with its LanguageKind; the value can be replaced later, but the kind
 * is fixed at construction.
 */
package ro.evvono.dvt.ui.views;

import ro.evvono.dvt.LanguageKind;

public class DVTLanguageElement<T> {
	private T info;
	private LanguageKind kind;

	public DVTLanguageElement(T info, LanguageKind kind) {
		this.kind = kind;
		this.info = info;
	}

	public T getInfo() {
		return info;
	}

	public LanguageKind getKind() {
		return kind;
	}

	public void setInfo(T info) {
		this.info = info;
	}
}
