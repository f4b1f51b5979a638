/*
 * Pairs a hid object with the parser path it was read from, as a value whose equality and hash
 * both depend on the two fields, so the same object read from two paths gives two distinct
 * wrappers in sets and maps.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.ParserPath;

/**
 * A hid object together with the parser path of the file it was read from.
 */
public class HidObjectWrapper<T extends IHidObject> {

	public final T hidObject;

	public final ParserPath path;

	protected HidObjectWrapper(T hidObject, ParserPath path) {
		this.hidObject = hidObject;
		this.path = path;
	}

	@Override
	public int hashCode() {
		return Objects.hash(hidObject, path);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		// Comparing classes, not instanceof, means an instance of a subclass never equals a plain
		// wrapper, even with equal fields.
		if (obj == null || getClass() != obj.getClass()) {
			return false;
		}
		HidObjectWrapper<?> other = (HidObjectWrapper<?>) obj;
		return Objects.equals(hidObject, other.hidObject) && Objects.equals(path, other.path);
	}

	@Override
	public String toString() {
		return hidObject + " @ " + path;
	}
}
