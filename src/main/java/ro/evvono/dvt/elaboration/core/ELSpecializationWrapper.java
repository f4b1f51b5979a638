/*
 * Holds an elaboration specialization together with its describing element, a VHDL flag and a
 * bounded queue of the hierarchy paths where it was found. Wrappers created by of start with one
 * path and gather more through addPaths, while contextOf and EMPTY carry no paths. Equality and
 * hashing ignore the paths, so wrappers found on different paths compare equal. The evaluator and
 * elaboration context are built from the spec's parameter values and the queued paths.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.Collection;
import java.util.StringJoiner;
import java.util.concurrent.ArrayBlockingQueue;

import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.ELWidthCheckContext;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidEvaluator;

/**
 * Wraps a specialization together with the hierarchy paths it was found on and the description (for getHidEvaluator).
 */
public class ELSpecializationWrapper {
	public static final ELSpecializationWrapper EMPTY = new ELSpecializationWrapper(ELSpecialization.EMPTY, null, false, null);

	public ELSpecialization spec;
	public IRfNamedElement description;
	public boolean isVHDLDescription;
	public ArrayBlockingQueue<ElementPath> paths;

	static ELSpecializationWrapper contextOf(ELSpecialization spec) {
		if (spec == null) {
			throw new IllegalArgumentException("Specialization cannot be null");
		}

		return new ELSpecializationWrapper(spec, null, false, null);
	}

	public static ELSpecializationWrapper of(ELSpecialization spec, IRfNamedElement description, boolean isVHDLDescription, ElementPath hierarchyPath) {
		if (spec == null) {
			throw new IllegalArgumentException("Specialization cannot be null");
		}
		if (hierarchyPath == null) {
			throw new IllegalArgumentException("Hierarchy path cannot be null");
		}

		// Capacity is ten, so after ten paths are queued any further path is dropped by addPaths.
		ArrayBlockingQueue<ElementPath> newPaths = new ArrayBlockingQueue<>(10);
		newPaths.add(hierarchyPath);
		// The description is kept only when the spec has interface port instances; otherwise it is
		// null, which also changes what equals and hashCode compare.
		return new ELSpecializationWrapper(spec, spec.getInterfacePortInstances() != null ? description : null, isVHDLDescription, newPaths);
	}

	private ELSpecializationWrapper(ELSpecialization spec, IRfNamedElement description, boolean isVHDLDescription,
			ArrayBlockingQueue<ElementPath> paths)
	{
		this.spec = spec;
		this.description = description;
		this.isVHDLDescription = isVHDLDescription;
		this.paths = paths;
	}

	public void addPaths(Collection<ElementPath> path) {
		if (paths == null) {
			throw new IllegalArgumentException("Invalid specialization wrapper without paths");
		}

		for (ElementPath elementPath : path) {
			// offer returns false when the queue is full instead of throwing, so the eleventh and
			// later paths are silently ignored.
			paths.offer(elementPath);
		}
	}

	public ELWidthCheckContext getElabContext(ELManager manager) {
		return ELWidthCheckContext.of(spec.getParamValues(isVHDLDescription), paths, manager);
	}

	public IHidEvaluator getHidEvaluator(ELManager manager) {
		ELParamValues paramValues = spec.getParamValues(isVHDLDescription);
		// peek yields the head of the queue, which is the path given to of; without parameter
		// values the result is null.
		return paramValues != null ? paramValues.getHidEvaluator(spec.getBinding(false), paths.peek(), manager) : null;
	}

	public String getPathsText() {
		StringJoiner sj = new StringJoiner(", ");
		for (ElementPath path : paths) {
			sj.add(path.toString());
		}
		return sj.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();

		ELParamValues paramValues = spec.getParamValues(isVHDLDescription);
		if (paramValues != null) {
			sb.append(paramValues.toString());
		}

		if (paths != null) {
			sb.append("@").append(paths.toString());
		}

		return sb.toString();
	}

	@Override
	public int hashCode() {
		int result = 1;
		if (description != null) {
			// Identity hash matches the reference comparison of descriptions in equals.
			result = 31 * result + System.identityHashCode(description);
		}
		result = 31 * result + spec.hashCode(false);
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ELSpecializationWrapper other = (ELSpecializationWrapper) obj;

		if (description != other.description)
			return false;
		if (!spec.equals(other.spec, false, false, false))
			return false;
		return true;
	}

}
