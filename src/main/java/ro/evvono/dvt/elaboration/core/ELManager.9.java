package ro.evvono.dvt.elaboration.core;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import ro.evvono.dvt.buildconfig.ElaborationDebugZone;
import ro.evvono.dvt.builders.DVTBuildConsoleCommon;
import ro.evvono.dvt.elaboration.ELConstants;
import ro.evvono.dvt.elaboration.model.ELBindElementPath;
import ro.evvono.dvt.elaboration.model.ELParamValues;
import ro.evvono.dvt.elaboration.model.IELDescription;
import ro.evvono.dvt.elaboration.model.IELMemory;
import ro.evvono.dvt.model.reflection.ElementPath;
import ro.evvono.dvt.model.reflection.IRfDefElement;
import ro.evvono.dvt.model.reflection.IRfInstanceElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.model.reflection.semantic.extension.DisabledMethodEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.HidAccess;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;
import ro.evvono.dvt.model.reflection.semantic.extension.HidUtils;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidObject;
import ro.evvono.dvt.model.reflection.semantic.extension.IHidOccurrenceHolder;
import ro.evvono.dvt.model.reflection.semantic.extension.MaxLoopCountEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.OverflowDimensionEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownHidObjectEvaluationException;
import ro.evvono.dvt.model.reflection.semantic.extension.UnknownScopeEvaluationException;
import ro.evvono.dvt.startup.core.DVTLogger;

public class ELManager {

	private IELMemory mem;

	private ConcurrentHashMap<IRfNamedElement, ConcurrentHashMap<ELSpecializationWrapper, ELSpecializationWrapper>> specsPerElement;

	private ConcurrentHashMap<IELDescription, Set<ELSpecializationWrapper>> specsPerInstance;

	public final ELLogger logger;

	public final ELManagerState state;

	private final ELManagerConfiguration config;

	private ELConstantsManager constantsManager;

	public void reportEvalProblem(UnknownEvaluationException evalEx, ELConstants.EvalExceptionZone evalZone, IRfNamedElement element, ElementPath hierarchyPath) {
		try {
			if (!state.allowEval)
				return;

			if (!shouldTriggerElabError())
				return;

			// don't report elaboration problems on anything other than a real permanent elaboration
			if (!isPermanentElaboration())
				return;

			// don't report too many elaboration problems
			if (state.checkNofProblemsLimit(ElaborationDebugZone.EVAL, config.maxNofProblemsPerZone))
				return;

			// don't report on eval exceptions without an element
			if (element == null)
				return;

			// Without a declaration there is no parser path or fallback line/offset to attach the
			// problem to.
			IRfDefElement declaration = element.getDeclaration();
			// don't report on elements without a declaration nor on encrypted ones
			if (declaration == null || declaration.isInsideEncrypted())
				return;

			IRfSingleLangProject rfProject = element.getRfProject();
			if (rfProject == null)
				return;

			// Only the scope and unknown-object exception types are reported here; any other
			// UnknownEvaluationException passes through without a problem being added, though the
			// finally block still runs.
			if (evalEx instanceof UnknownScopeEvaluationException) {
				UnknownScopeEvaluationException scopeEx = (UnknownScopeEvaluationException) evalEx;
				int line = scopeEx.getLine();
				int offsetStart = scopeEx.getOffset();
				// The exception only carries a single offset, so the reported span is one
				// character wide.
				int offsetEnd = offsetStart + 1;
				StringBuilder mb = new StringBuilder("UNKNOWN_EXPRESSION: Could not determine expression: {0} [{1}]");
				// The hierarchy path is appended only when configured, giving an extra bracketed
				// suffix after the standard message.
				if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
					mb.append("[").append(hierarchyPath.toString()).append("]");
				}
				rfProject.addSemanticError(1, mb.toString(), element.getLibPkgScope(), //
						offsetStart, offsetEnd, null, line, declaration.getParserPath(), //
						evalEx.getMessage(), evalZone);
			} else if (evalEx instanceof UnknownHidObjectEvaluationException) {
				UnknownHidObjectEvaluationException hidEx = (UnknownHidObjectEvaluationException) evalEx;
				IHidObject causeObject = hidEx.getCauseObject();
				// For an access, the error is placed on the parent object so it points at the path
				// of the destination rather than the accessed member.
				if (HidUtils.isHidAccess(causeObject))
					causeObject = ((HidAccess) causeObject).getParentHid(); // report error on path of destination
				
				HidOccurrence occurrence = (causeObject instanceof IHidOccurrenceHolder) 
						? ((IHidOccurrenceHolder) causeObject).getOccurrence() : null;
				int line = HidUtils.getLine(occurrence);
				if (line < 0)
					// invalid line: fall back to the declaration's start line
					line = declaration.getStartLine();
				
				int offsetStart = HidUtils.getStartOffset(occurrence);
				if (offsetStart < 0)
					offsetStart = declaration.getStartOffset();
				
				// The end offset is derived from the cause object and the start offset; when it
				// cannot be determined the span falls back to one character, e.g. start 120 gives
				// end 121.
				int offsetEnd = HidUtils.getEndOffset(causeObject, offsetStart, occurrence);
				if (offsetEnd < 0)
					offsetEnd = offsetStart + 1;

				// OverflowDimensionEvaluationException is handled inside the unknown-object
				// branch, so this check only fires when it is also an
				// UnknownHidObjectEvaluationException; its message is used as the element name,
				// not as the expression text.
				if (evalEx instanceof OverflowDimensionEvaluationException) {
					String problematicRangeString = HidUtils.toStringBuilder(causeObject, true, true, false, true, true, false, element.getLanguageKind()).toString();
					String elementName = evalEx.getMessage();
					rfProject.addSemanticError(1, "ARRAY_DIMENSION_OVERFLOW: Array dimension ''{0}'' of ''{1}'' overflows integer range",
							element.getLibPkgScope(), //
							offsetStart, offsetEnd, null, line, declaration.getParserPath(), //
							problematicRangeString, elementName);
				} else {
					// Message keys are chosen by exception type, most specific first; anything
					// else falls back to the generic unknown-expression message, which takes the
					// expression text and the eval zone as its two arguments.
					StringBuilder mb = new StringBuilder(evalEx instanceof DisabledMethodEvaluationException ? "DISABLED_METHOD_CALL_EVAL: Disabled method call ''{0}'' [{1}]" 
							: evalEx instanceof MaxLoopCountEvaluationException ? "MAX_COUNT_LOOP_STATEMENT: Max loop count ''{0}'' exceeded (increase limit with directive +dvt_elaboration_loop_statement_cutoff) [{1}]" : "UNKNOWN_EXPRESSION: Could not determine expression: {0} [{1}]");
					if (hierarchyPath != null && config.appendHierarchyPathInProblemMessage) {
						mb.append("[").append(hierarchyPath.toString()).append("]");
					}
					rfProject.addSemanticError(1, mb.toString(), element.getLibPkgScope(), //
							offsetStart, offsetEnd, null, line, declaration.getParserPath(), //
							evalEx.getMessage(), evalZone);
				}
			}
		} catch (Exception e) {
			DVTLogger.INSTANCE.logError(evalEx);
			DVTLogger.INSTANCE.logError(e);
		} finally {
			// these problems are flagged whether or not they were reported
			if (evalEx instanceof DisabledMethodEvaluationException || evalEx instanceof MaxLoopCountEvaluationException
					|| evalEx instanceof OverflowDimensionEvaluationException) {
				state.setHasSimRelevantProblems();
			}
		}
	}

	/**
	 * Does nothing unless the MEMORY debug zone is enabled, which avoids building the potentially
	 * large memory string.
	 */
	public void printMemory() {
		if (!state.debugZones.contains(ElaborationDebugZone.MEMORY))
			return;
		logger.debug(ElaborationDebugZone.MEMORY, getMemoryString(true));
	}

	/**
	 * Spec counts are filled in lazily from the maps only when still zero, so repeated calls do
	 * not count the same specs twice.
	 */
	private void printStats() {
		if (!state.allowStats)
			return;

		if (state.getNofDesignSpecs() == 0) {
			state.increaseDesignSpecsCount(specsPerElement);
		}

		if (state.getNofInstanceSpecs() == 0) {
			state.increaseInstanceSpecsCount(specsPerInstance);
		}

		logger.debug(ElaborationDebugZone.STATS, state.toString(), DVTBuildConsoleCommon.MessageSink.REPORT);
	}
	
	/**
	 * Dumps binding memory, then parameter memory of both the memory and the constants manager,
	 * framed by banner lines for the debug log.
	 */
	public String getMemoryString(boolean addLeadingNewline) {
		StringBuilder result = new StringBuilder();
		result.append(addLeadingNewline ? "\n" : "");
		result.append("********************* Binding Memory *********************\n");
		mem.bindingMemoryToString(result);
		result.append("\n******************** Parameter Memory ********************\n");
		mem.parameterMemoryToString(result, this, -1);
		result.append('\n');
		constantsManager.parameterMemoryToString(result, this, -1);
		result.append("\n**********************************************************");
		return result.toString();
	}

	/**
	 * Severity for elaboration problems: 1 while evaluation is allowed, 2 otherwise.
	 */
	private int getElaborationProblemSeverity() {
		return state.allowEval ? 1 : 2;
	}

	/**
	 * Pairs an instance with its pre-elaborated bind path; value equality on both fields lets it
	 * serve as a map or set key.
	 */
	static class PreElaboratedBindInstance {

		public final IRfInstanceElement description;
		public final ELBindElementPath preElab;

		private PreElaboratedBindInstance(IRfInstanceElement description, ELBindElementPath targetPathWithKind) {
			this.description = description;
			this.preElab = targetPathWithKind;
		}

		/**
		 * Returns null instead of an instance when either part is missing, so callers must check
		 * the result.
		 */
		public static PreElaboratedBindInstance of(IRfInstanceElement description, ELBindElementPath targetPathWithKind) {
			if (description == null || targetPathWithKind == null)
				return null;
			return new PreElaboratedBindInstance(description, targetPathWithKind);
		}

		@Override
		public String toString() {
			return preElab + " -> " + description;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.description == null) ? 0 : this.description.hashCode());
			result = prime * result + ((this.preElab == null) ? 0 : this.preElab.hashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			PreElaboratedBindInstance other = (PreElaboratedBindInstance) obj;
			if (this.description == null) {
				if (other.description != null) {
					return false;
				}
			} else if (!this.description.equals(other.description)) {
				return false;
			}
			if (this.preElab == null) {
				if (other.preElab != null) {
					return false;
				}
			} else if (!this.preElab.equals(other.preElab)) {
				return false;
			}
			return true;
		}
	}

	static class MethodWithArguments {

		public final IRfNamedElement method;
		public final ELParamValues argValues;

		private MethodWithArguments(IRfNamedElement method, ELParamValues argValues) {
			this.method = method;
			this.argValues = argValues;
		}

		/**
		 * Argument values are hashed and compared with their internal variants, which must stay
		 * consistent with each other for this key to work in hash maps.
		 */
		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((method == null) ? 0 : method.hashCode());
			result = prime * result + ((argValues == null) ? 0 : argValues.internalHashCode());
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			MethodWithArguments other = (MethodWithArguments) obj;
			if (!Objects.equals(method, other.method)) {
				return false;
			}
			if (argValues == null) {
				if (other.argValues != null) {
					return false;
				}
			} else if (!argValues.internalEquals(other.argValues)) {
				return false;
			}
			return true;
		}

		@Override
		public String toString() {
			return "" + (method != null ? method.toString() : "null") + " - " + (argValues != null ? argValues.toString() : "null");
		}
	}

	/**
	 * Holds no equals or hashCode, so two instances with equal fields are distinct keys.
	 */
	static class ElaboratedTargetPathWithOrigin {

		public final ElementPath targetPath;
		public final ELBindElementPath.ELBindElementPathKind kind;
		public final ElementPath origin;

		private ElaboratedTargetPathWithOrigin(ElementPath targetPath, ELBindElementPath.ELBindElementPathKind kind, ElementPath origin) {
			this.targetPath = targetPath;
			this.kind = kind;
			this.origin = origin;
		}

		/**
		 * Returns null if any of the three parts is null.
		 */
		static ElaboratedTargetPathWithOrigin of(ElementPath targetPath, ELBindElementPath.ELBindElementPathKind kind, ElementPath origin) {
			if (targetPath == null || kind == null || origin == null)
				return null;
			return new ElaboratedTargetPathWithOrigin(targetPath, kind, origin);
		}

		@Override
		public String toString() {
			return //
			"" + origin + "#" + kind + "#" + targetPath;
		}
	}

	/**
	 * The pass count is part of equality, so the same bind from the same origin on different
	 * passes gives distinct keys.
	 */
	static class BindWithOrigin {

		public final IRfInstanceElement bind;
		public final ElementPath origin;
		public final int passCount;

		private BindWithOrigin(IRfInstanceElement bind, ElementPath origin, int masterCount) {
			this.bind = bind;
			this.origin = origin;
			this.passCount = masterCount;
		}

		public static BindWithOrigin of(IRfInstanceElement bind, ElementPath origin, int masterCount) {
			if (bind == null || origin == null)
				return null;
			return new BindWithOrigin(bind, origin, masterCount);
		}

		@Override
		public String toString() {
			return //
			"" + origin + " -> " + bind;
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.bind == null) ? 0 : this.bind.hashCode());
			result = prime * result + ((this.origin == null) ? 0 : this.origin.hashCode());
			result = prime * result + this.passCount;
			return result;
		}

		@Override
		public boolean equals(Object obj) {
			if (this == obj) {
				return true;
			}
			if (obj == null) {
				return false;
			}
			if (getClass() != obj.getClass()) {
				return false;
			}
			BindWithOrigin other = (BindWithOrigin) obj;
			if (this.bind == null) {
				if (other.bind != null) {
					return false;
				}
			} else if (!this.bind.equals(other.bind)) {
				return false;
			}
			if (this.origin == null) {
				if (other.origin != null) {
					return false;
				}
			} else if (!this.origin.equals(other.origin)) {
				return false;
			}
			if (this.passCount != other.passCount) {
				return false;
			}
			return true;
		}
	}

	/**
	 * Keyed by identity, so two bind elements that are equal but not the same object keep separate
	 * path lists.
	 */
	static class BindWithElaboratedPaths {

		Map<IRfInstanceElement, List<ElementPath>> content = new IdentityHashMap<>();

		private BindWithElaboratedPaths() {
		}

		/**
		 * Stores the given list itself; later calls to updateAllBindsWithPath append to it, so the
		 * caller's list must be mutable.
		 */
		void addPreElaboratedBind(IRfInstanceElement bind, List<ElementPath> paths) {
			content.put(bind, paths);
		}

		/**
		 * Appends the same hierarchy path to every bind's list, skipping binds registered with a
		 * null list.
		 */
		void updateAllBindsWithPath(ElementPath hierarchyPath) {
			for (Map.Entry<IRfInstanceElement, List<ElementPath>> entry : content.entrySet()) {
				List<ElementPath> value = entry.getValue();
				if (value == null)
					continue;
				value.add(hierarchyPath);
			}
		}

		List<ElementPath> getPathsForBind(IRfInstanceElement bind) {
			return content.get(bind);
		}
	}
}
