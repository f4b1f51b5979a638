/*
 * Holds an immutable set of elaboration settings: depth and thread limits, semantic check level,
 * loop cutoffs, skip and black-box filters, expression controls, width-check flags and the
 * min/typ/max choice. Static factories fill it for different uses. newElabConfig reads nearly
 * every value from the project's build configuration, and newElabLocalConfig mixes caller
 * arguments with project values. newNonElabConfig and newDummyWithControlConfig use fixed values,
 * and newXVlogConfig uses fixed values except the min/typ/max choice, which it reads from the
 * project. newUpdateConfig clones an existing instance with a new depth, and every factory funnels
 * into the single positional constructor.
 */
package ro.evvono.dvt.elaboration.core;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.buildconfig.BuildConfigManager;
import ro.evvono.dvt.buildconfig.ElaborationControl;
import ro.evvono.dvt.buildconfig.ElaborationExpressionControl;
import ro.evvono.dvt.buildconfig.ElaborationKind;
import ro.evvono.dvt.buildconfig.ElaborationSkipInstanceFilter;
import ro.evvono.dvt.buildconfig.ElaborationSkipModuleFilter;
import ro.evvono.dvt.buildconfig.ElaborationSkipPathFilter;
import ro.evvono.dvt.buildconfig.FullChecksAndLibs;
import ro.evvono.dvt.buildconfig.FullChecksKind;
import ro.evvono.dvt.buildconfig.MinTypMax;
import ro.evvono.dvt.model.reflection.IRfDesignElement;

public class ELManagerConfiguration {

	/**
	 * Integer.MAX_VALUE in full, dummy and XVlog configs; 1 in the non-elaboration config;
	 * caller-chosen in local and update configs.
	 */
	protected final int maxDepth;
	/**
	 * Only newElabConfig reads this from the project; newNonElabConfig uses 0 and every other
	 * factory uses 1.
	 */
	protected final int maxNofRecursionThreads;
	protected final boolean triggerElabError;
	/**
	 * True only in newElabConfig and in update copies of such a config; every other factory passes
	 * false.
	 */
	protected final ElaborationKind elaborationKind;
	/**
	 * Stored by reference, so an update copy shares the same EnumSet instance with its original.
	 */
	protected final EnumSet<ElaborationControl> controlSet;

	// Elaboration Preferences
	protected final byte semanticEnable;
	/**
	 * Factories that do no full compile checks pass FullChecksKind.OFF with a null second
	 * argument.
	 */
	protected final FullChecksAndLibs fullChecksKind;
	protected final boolean semanticShowAliasName;

	// Admin Preferences
	protected final int maxReccurenceDepth;
	/**
	 * Zero in every factory except newElabConfig, which reads it from the project.
	 */
	protected final int maxNofBindsPasses;
	/**
	 * Integer.MAX_VALUE, meaning no per-zone cap, in every factory except newElabConfig.
	 */
	protected final int maxNofProblemsPerZone;
	protected final int loopBlockCutoff;
	protected final int loopStatementCutoff;

	// Filter Preferences
	protected final ElaborationSkipModuleFilter skipModulesFilter;
	protected final ElaborationSkipPathFilter skipPathsFilter;
	protected final ElaborationSkipInstanceFilter skipInstancesFilter;
	protected final ElaborationSkipModuleFilter bboxModulesFilter;
	protected final ElaborationSkipPathFilter bboxPathsFilter;
	protected final ElaborationSkipInstanceFilter bboxInstancesFilter;

	// Override Preferences
	protected final boolean skipLongExpressions;
	/**
	 * Forced to true in the non-elaboration, dummy and XVlog configs.
	 */
	protected final boolean skipDefparams;

	/* Widths checks  */
	protected final boolean elabWidthCheckDisabled;
	/**
	 * Both width-check flags are true in every factory except newElabConfig, which reads them from
	 * the project.
	 */
	protected final boolean elabWidthCheckFiltered;
	
	// Elaboration Expression  PREFERENCES
	protected final Set<ElaborationExpressionControl> expressionControl;
	protected final Set<String> expressionOperatorControl;

	protected final boolean methodEvalDisabled;

	protected final boolean markElabHidObjects;

	/**
	 * Fixed to TYP in the non-elaboration and dummy configs; read from the project elsewhere.
	 */
	protected final MinTypMax minTypMaxSelection;

	/**
	 * Not a constructor parameter; always false.
	 */
	protected final boolean appendHierarchyPathInProblemMessage;

	/**
	 * Builds the configuration for a full project elaboration, taking each limit, filter and flag
	 * from BuildConfigManager for the given project.
	 */
	public static ELManagerConfiguration newElabConfig(IProject project) {
		int maxDepth = Integer.MAX_VALUE; //never stop
		int maxNofThreads = BuildConfigManager.getElaborationMaxNofRecursionThreads(project);
		boolean triggerElabError = true;
		// A full project elaboration always uses ELAB_FULL_CHECKS and ignores any project setting.
		// The non-elaboration factory uses ELAB_REDUCED_CHECKS and the dummy factory uses ELAB_NO_CHECKS.
		byte semanticEnable = IRfDesignElement.ELAB_FULL_CHECKS;
		ElaborationKind elaborationKind = BuildConfigManager.getElaborationKind(project);
		int maxReccurenceDepth = BuildConfigManager.getElaborationMaxRecurrenceDepth(project);
		int maxNofBindsPasses = BuildConfigManager.getElaborationMaxNofBindPasses(project);
		int maxNofProblemsPerZone = BuildConfigManager.getElaborationMaxNofProblemsPerZone(project);
		int loopBlockCutoff = BuildConfigManager.getElaborationLoopBlockCutoff(project);
		int loopStatementCutoff = BuildConfigManager.getElaborationLoopStatementCutoff(project);
		ElaborationSkipModuleFilter skipModulesFilter = BuildConfigManager.getElaborationSkipModulesFilter(project);
		ElaborationSkipPathFilter skipPathsFilter = BuildConfigManager.getElaborationSkipPathsFilter(project);
		ElaborationSkipInstanceFilter skipInstancesFilter = BuildConfigManager.getElaborationSkipInstancesFilter(project);
		ElaborationSkipModuleFilter bboxModulesFilter = BuildConfigManager.getElaborationBBoxModulesFilter(project);
		ElaborationSkipPathFilter bboxPathsFilter = BuildConfigManager.getElaborationBBoxPathsFilter(project);
		ElaborationSkipInstanceFilter bboxInstancesFilter = BuildConfigManager.getElaborationBBoxInstancesFilter(project);
		boolean skipLongExpressions = BuildConfigManager.isElaborationSkipLongExpressions(project);
		boolean skipDefparams = BuildConfigManager.isElaborationSkipDefparams(project);
		// Read from the plugin-wide preference store, not from the project, so it is the same for
		// every project.
		boolean semanticShowAliasName = DVTPlugin.getDefault().getPreferenceStore().getBoolean("semantic.show.alias.name");

		Set<ElaborationExpressionControl> expressionControl = BuildConfigManager.getElaborationExpressionControl(project);
		
		Set<String> expressionOperatorControl = BuildConfigManager.getElaborationExpressionOperatorControl(project);
		
		boolean methodEvalDisabled = BuildConfigManager.isElabDisabledMethodEvaluation(project);

		FullChecksAndLibs fullChecksKind = BuildConfigManager.getFullCompileChecks(project);
		boolean elabWidthCheckDisabled = BuildConfigManager.isElaborationWidthMismatchDisabled(project);
		
		boolean elabWidthCheckFiltered = BuildConfigManager.isElaborationFilterWidthMismatch(project);

		EnumSet<ElaborationControl> controlSet = BuildConfigManager.getElaborationControl(project);
		
		// The hid-object marking flag follows the project's precompiled database save mode.
		boolean markEvaluatedHidObjects = BuildConfigManager.isPrecompiledDbSaveMode(project);
		
		MinTypMax minTypMaxSelection = BuildConfigManager.getMinTypMaxSelection(project);
		
		// The constructor's parameter order differs from the local variable order above, with
		// alias name before skipDefparams and hid marking before methodEvalDisabled, so adjacent
		// booleans must be matched to their positions carefully.
		return new ELManagerConfiguration(maxDepth, maxNofThreads,
				triggerElabError, semanticEnable, elaborationKind,
				maxReccurenceDepth, maxNofBindsPasses, maxNofProblemsPerZone,
				loopBlockCutoff, loopStatementCutoff, 
				semanticShowAliasName, skipDefparams, skipModulesFilter,
				skipPathsFilter, skipInstancesFilter, bboxModulesFilter, bboxPathsFilter,
				bboxInstancesFilter, skipLongExpressions, 
				expressionControl, 
				expressionOperatorControl,
				markEvaluatedHidObjects,
				methodEvalDisabled,
				fullChecksKind,
				elabWidthCheckDisabled,
				elabWidthCheckFiltered,
				minTypMaxSelection,
				controlSet);
	}
	
	/**
	 * Builds a configuration for a localized elaboration: the caller supplies depth, semantic
	 * level, alias display, loop cutoffs, hid marking and the control set, and the remaining
	 * expression, recurrence and full-check settings come from the project.
	 */
	public static ELManagerConfiguration newElabLocalConfig(IProject project,
			int maxDepth,
			byte semanticEnable,
			boolean semanticShowAliasName,
			int loopBlockCutoff,
			int loopStatementCutoff,
			boolean markElabHidObjects,
			EnumSet<ElaborationControl> controlSet) {
		int maxReccurenceDepth = BuildConfigManager.getElaborationMaxRecurrenceDepth(project);
		boolean skipLongExpressions = BuildConfigManager.isElaborationSkipLongExpressions(project);		
		boolean skipDefparams = BuildConfigManager.isElaborationSkipDefparams(project);		
		Set<ElaborationExpressionControl> expressionControl = BuildConfigManager.getElaborationExpressionControl(project);
		Set<String> expressionOperatorControl = BuildConfigManager.getElaborationExpressionOperatorControl(project);
		boolean methodEvalDisabled = BuildConfigManager.isElabDisabledMethodEvaluation(project);

		FullChecksAndLibs fullChecksKind = BuildConfigManager.getFullCompileChecks(project);
		
		MinTypMax minTypMaxSelection = BuildConfigManager.getMinTypMaxSelection(project);

		// Unlike the full config, this uses one thread, no elaboration error trigger, ADAPTIVE
		// kind, no bind passes, no problem cap, no filters, and width checks both disabled and
		// filtered.
		return new ELManagerConfiguration(maxDepth, 1,
				false, semanticEnable, ElaborationKind.ADAPTIVE,
				maxReccurenceDepth, 0, Integer.MAX_VALUE, 
				loopBlockCutoff, loopStatementCutoff,  
				semanticShowAliasName, skipDefparams, null,
				null, null, null, null,
				null, skipLongExpressions, 
				expressionControl, 
				expressionOperatorControl,
				markElabHidObjects,
				methodEvalDisabled, 
				fullChecksKind,
				true,
				true,
				minTypMaxSelection,
				controlSet);
		}

	/**
	 * Needs no project; depth 1, zero threads, recurrence depth 0, zero loop cutoffs and reduced
	 * semantic checks keep evaluation minimal, and the control set is
	 * ElaborationControl.UNELABORATED_CONTROL_SET.
	 */
	public static ELManagerConfiguration newNonElabConfig() {
		// The alias-name flag is the only value read at call time here, from the plugin preference
		// store.
		return new ELManagerConfiguration(1, 0, false, (byte)IRfDesignElement.ELAB_REDUCED_CHECKS,
				ElaborationKind.ADAPTIVE, 
				0, 0, Integer.MAX_VALUE, 0, 0, DVTPlugin.getDefault().getPreferenceStore()
				.getBoolean("semantic.show.alias.name"), true,
				null, null, null, null, null, null, false, 
				EnumSet.noneOf(ElaborationExpressionControl.class),
				Collections.<String>emptySet(), false,
				true,
				new FullChecksAndLibs(FullChecksKind.OFF, null),
				true,
				true,
				MinTypMax.TYP,
				ElaborationControl.UNELABORATED_CONTROL_SET);
	}

	/**
	 * Copies every setting from the original except three: depth becomes the given value, thread
	 * count becomes 1 and kind becomes ADAPTIVE. Sets and filters are shared by reference, not
	 * cloned.
	 */
	public static ELManagerConfiguration newUpdateConfig(ELManagerConfiguration original,
			int depth) {
		return new ELManagerConfiguration(depth, 1, original.triggerElabError,
				original.semanticEnable, ElaborationKind.ADAPTIVE,
				original.maxReccurenceDepth, original.maxNofBindsPasses, original.maxNofProblemsPerZone,
				original.loopBlockCutoff, original.loopStatementCutoff,
				original.semanticShowAliasName, original.skipDefparams, original.skipModulesFilter,
				original.skipPathsFilter, original.skipInstancesFilter, original.bboxModulesFilter,
				original.bboxPathsFilter, original.bboxInstancesFilter, original.skipLongExpressions,
				original.expressionControl,
				original.expressionOperatorControl,
				original.markElabHidObjects,
				original.methodEvalDisabled,
				original.fullChecksKind,
				original.elabWidthCheckDisabled,
				original.elabWidthCheckFiltered,
				original.minTypMaxSelection,
				original.controlSet);
	}

	/**
	 * Note: the control set is empty.
	 */
	public static ELManagerConfiguration newDummyWithControlConfig(boolean skipLongExpression,
			Set<ElaborationExpressionControl> expressionControl, Set<String> expressionOperatorControl,
			boolean methodEvalDisabled) {
		// Fixed values: recurrence depth 2, loop block cutoff 200, loop statement cutoff 1000,
		// ELAB_NO_CHECKS and no filters; only the expression-related flags and sets come from the
		// caller.
		return new ELManagerConfiguration(Integer.MAX_VALUE,
				1,
				false,
				(byte)IRfDesignElement.ELAB_NO_CHECKS, 
				ElaborationKind.ADAPTIVE, 
				2, 
				0,
				Integer.MAX_VALUE,
				200,
				1000,
				false,  
				true,
				null, null, null, null, null, null, 
				skipLongExpression, 
				expressionControl, 
				expressionOperatorControl, 
				false,
				methodEvalDisabled,
				new FullChecksAndLibs(FullChecksKind.OFF, null),
				true, 
				true,
				MinTypMax.TYP,
				EnumSet.noneOf(ElaborationControl.class));
	}
	
	/**
	 * Project-independent values are used except for the min/typ/max selection. Expression
	 * controls are empty, method evaluation stays enabled, semantic level is ELAB_FULL_CHECKS and the control set
	 * is empty.
	 */
	public static ELManagerConfiguration newXVlogConfig(IProject project) {
		MinTypMax minTypMaxSelection = BuildConfigManager.getMinTypMaxSelection(project);

		// Same fixed limits as the dummy config (recurrence 2, cutoffs 200 and 1000), but
		// skipLongExpressions and methodEvalDisabled are forced to false.
		ELManagerConfiguration config = new ELManagerConfiguration(Integer.MAX_VALUE,
				1,
				false,
				(byte)IRfDesignElement.ELAB_FULL_CHECKS,
				ElaborationKind.ADAPTIVE,
				2,
				0,
				Integer.MAX_VALUE,
				200,
				1000,
				false, 
				true,
				null, null, null, null, null, null,	
				false,
				Collections.<ElaborationExpressionControl>emptySet(),
				Collections.<String>emptySet(),
				false,
				false,
				//No full checks on XVlog
				new FullChecksAndLibs(FullChecksKind.OFF, null), 
				true, 
				true,
				minTypMaxSelection,
				EnumSet.noneOf(ElaborationControl.class));
		return config;
	}

	/**
	 * Assigns each argument to its field without validation or copying, so nulls and caller-owned
	 * sets are stored as given; parameters are positional and many are adjacent booleans or ints,
	 * so factories must keep the exact order.
	 */
	public ELManagerConfiguration(int maxDepth,
			int maxNofRecursionThreads,
			boolean triggerElabError,
			byte semanticEnable,
			ElaborationKind elaborationKind,
			int maxReccurenceDepth,
			int maxNofBindsPasses,
			int maxNofProblemsPerZone,
			int loopBlockCutoff, int loopStatementCutoff, 
			boolean semanticShowAliasName,
			boolean skipDefparams,
			ElaborationSkipModuleFilter skipModulesFilter,
			ElaborationSkipPathFilter skipPathsFilter,
			ElaborationSkipInstanceFilter skipInstancesFilter,
			ElaborationSkipModuleFilter bboxModulesFilter,
			ElaborationSkipPathFilter bboxPathsFilter,
			ElaborationSkipInstanceFilter bboxInstancesFilter,
			boolean skipLongExpressions,
			Set<ElaborationExpressionControl> expressionControl, 
			Set<String> expressionOperatorControl,
			boolean markElabHidObjects,
			boolean methodEvalDisabled,
			FullChecksAndLibs fullChecksKind,
			boolean elabWidthCheckDisabled,
			boolean elabWidthCheckFiltered,
			MinTypMax minTypMaxSelection,
			EnumSet<ElaborationControl> controlSet) {
		super();
		this.maxDepth = maxDepth;
		this.maxNofRecursionThreads = maxNofRecursionThreads;
		this.triggerElabError = triggerElabError;
		this.fullChecksKind = fullChecksKind;
		this.semanticEnable = semanticEnable;
		this.elaborationKind = elaborationKind;
		this.maxReccurenceDepth = maxReccurenceDepth;
		this.maxNofBindsPasses = maxNofBindsPasses;
		this.maxNofProblemsPerZone = maxNofProblemsPerZone;
		this.loopBlockCutoff = loopBlockCutoff;
		this.loopStatementCutoff = loopStatementCutoff;
		this.skipLongExpressions = skipLongExpressions;
		this.skipDefparams = skipDefparams;
		this.semanticShowAliasName = semanticShowAliasName;
		this.markElabHidObjects = markElabHidObjects;
		this.expressionControl = expressionControl;
		this.expressionOperatorControl = expressionOperatorControl;
		this.methodEvalDisabled = methodEvalDisabled;
		this.skipModulesFilter = skipModulesFilter;
		this.skipPathsFilter = skipPathsFilter;
		this.skipInstancesFilter = skipInstancesFilter;
		this.bboxModulesFilter = bboxModulesFilter;
		this.bboxPathsFilter = bboxPathsFilter;
		this.bboxInstancesFilter = bboxInstancesFilter;
		this.elabWidthCheckDisabled = elabWidthCheckDisabled;
		this.elabWidthCheckFiltered = elabWidthCheckFiltered;
		this.minTypMaxSelection = minTypMaxSelection;
		this.controlSet = controlSet;
		// Set to false here for every instance; no factory or parameter can change it.
		this.appendHierarchyPathInProblemMessage = false;

	}
}
