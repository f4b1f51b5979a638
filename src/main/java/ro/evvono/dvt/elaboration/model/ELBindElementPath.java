package ro.evvono.dvt.elaboration.model;

import java.util.Objects;

import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;

/**
 * A target of a bind, as written in the bind declaration, and how it is to be found.
 */
public class ELBindElementPath {

	/**
	 * The kind is part of equality, so one target written in two ways gives two distinct paths.
	 */
	public enum ELBindElementPathKind {
		/** a complete hierarchical path, from a top */
		BY_ABSOLUTE_PATH,
		/** a hierarchical path relative to the scope that declares the bind */
		BY_RELATIVE_PATH,
		/** the name of the bound type: every instance of it */
		BY_TYPE_NAME,
		/** the name of the bound type and names of instances of it */
		BY_TYPE_NAME_AND_INSTANCE_NAME
	}

	private final IHidObject target;

	private final ELBindElementPathKind kind;

	public ELBindElementPath(IHidObject target, ELBindElementPathKind kind) {
		this.target = target;
		this.kind = kind;
	}

	public IHidObject getTarget() {
		return target;
	}

	public ELBindElementPathKind getKind() {
		return kind;
	}

	@Override
	public int hashCode() {
		return Objects.hash(target, kind);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ELBindElementPath)) {
			return false;
		}
		ELBindElementPath other = (ELBindElementPath) obj;
		// A kind is an enum constant, so identity compares it; a null target is equal only to a
		// null target.
		return kind == other.kind && Objects.equals(target, other.target);
	}

	@Override
	public String toString() {
		return kind + " " + target;
	}
}
