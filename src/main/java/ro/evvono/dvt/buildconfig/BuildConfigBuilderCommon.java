package ro.evvono.dvt.buildconfig;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.model.AbstractBuildContributor;
import ro.evvono.dvt.model.problems.DVTProblem;
import ro.evvono.dvt.model.problems.DVTProblemManager;
import ro.evvono.dvt.utils.DVTUtilsCommon;

/**
 * Abstract class for implementing build contributors related to Build
 * Configuration model support
 */
public abstract class BuildConfigBuilderCommon extends AbstractBuildContributor {
	/**
	 * MessageFormat-style pattern with four positional arguments, {0} to {3}.
	 */
	public static final String INVOCATION_LOG_LINE = "Invocation #{0} {1} in {2} at line {3}";

	/**
	 * Common cleanup
	 */
	protected void cleanInternal(IProject project, int kind) {
		// The file substitute cache is cleared before the project's build config state and markers
		// are dropped.
		DVTUtilsCommon.INSTANCE.cleanFileSubstituteCache();

		BuildConfigManager.clean(project, kind);
		BuildConfigBuilder.deleteMarkersAndProperties(project);
	}

	/**
	 * Report parsing error from the already parsed information retrieved from
	 * the {@link BuildConfigManager}
	 */
	public static void reportProblems(IProject project, boolean reportToConsole) {
		// parse info
		List<Invocation> parsedInfo = BuildConfigManager.getInvocations(project);

		// Null means the project has nothing parsed, so no problem is reported.
		if (parsedInfo == null) {
			return;
		}

		// read problems from info
		for (Invocation invocation : parsedInfo) {
			for (DVTProblem problem : invocation.getProblems())
				DVTProblemManager.getInstance().reportProblem(problem, reportToConsole);
		}
	}

}
