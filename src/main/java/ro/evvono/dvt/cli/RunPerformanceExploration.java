package ro.evvono.dvt.cli;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.OptionBuilder;
import org.apache.commons.cli.Options;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

import ro.evvono.dvt.DVTPlugin;
import ro.evvono.dvt.exploratory.BaseExplorationCommand;
import ro.evvono.dvt.exploratory.LaunchExplorationTrigger;
import ro.evvono.dvt.exploratory.XPLConfig;
import ro.evvono.dvt.exploratory.contentassist.BaseContentAssistCommand;
import ro.evvono.dvt.exploratory.hyperlink.BaseHyperlinkCommand;
import ro.evvono.dvt.exploratory.incremental.BaseIncrementalCommand;
import ro.evvono.dvt.exploratory.references.BaseReferencesCommand;
import ro.evvono.dvt.startup.cli.DVTCliException;
import ro.evvono.dvt.startup.cli.DVTCliHandlerV1;
import ro.evvono.dvt.ui.Utils;
import ro.evvono.dvt.utils.DVTStringUtil;

/**
 * The "runXpl" command arguments: <ul> <li>project=xxx - mandatory option: the project to be run</li>
 * <li>features=hyperlink:incremental:content_assist:references - mandatory option: the XPL features to be
 * run</li> <li>part=1/5|2/5|3/5|4/5|5/5|FULL - optional option: the part of the XPL</li> <li>filters - optional
 * option: a string that describes the string keyword filters to use</li>
 * <li>generate_automatic_waivers - optional option: if the option exists, the engine will generate
 * automatic waivers</li> <li>runtime - mandatory if generate_automatic_waivers was specified, else
 * not allowed: the runtime threshold for automatic waiver generation</li> <li>occurrences - mandatory if
 * generate_automatic_waivers was specified, else not allowed: the occurrences threshold for automatic waiver
 * generation</li> <li>skip_recompiled_files - optional option: if the option exists, the engine will ignore
 * the files changed since the last XPL run</li> </ul>
 */
@SuppressWarnings("nls")
public class RunPerformanceExploration extends AbstractCliHandlerDelegate {

	private static final String PROJECT = "project";

	private static final String FEATURES = "features";

	private static final String PART = "part";

	private static final String FILTERS = "filters";

	private static final String GENERATE_AUTOMATIC_WAIVERS = "generate_automatic_waivers";

	private static final String RUNTIME = "runtime";

	private static final String OCCURRENCES = "occurrences";

	private static final String SKIP_RECOMPILED_FILES = "skip_recompiled_files";

	/**
	 * Feature names are stored with a hyphen; getBaseExplorationCommandFromString maps '_' to '-'
	 * first, so "content_assist" from the command line matches "content-assist" here.
	 */
	private static final Set<String> VALID_FEATURES = new HashSet<>();
	static {
		VALID_FEATURES.add("hyperlink");
		VALID_FEATURES.add("incremental");
		VALID_FEATURES.add("content-assist");
		VALID_FEATURES.add("references");
	}

	/**
	 * Labels accepted by the part option; any other value is reported as a warning and the run
	 * keeps the "FULL" default.
	 */
	private static final Set<String> VALID_PART = new HashSet<>();
	static {
		VALID_PART.add("1/5");
		VALID_PART.add("2/5");
		VALID_PART.add("3/5");
		VALID_PART.add("4/5");
		VALID_PART.add("5/5");
		VALID_PART.add("FULL");
	}

	@Override
	public String getCommandName() {
		return "runXpl";
	}

	@Override
	public boolean isAvailable() {
		// Whether this command is available depends on the plugin's collected state, not on the
		// command line.
		return DVTPlugin.getDefault().collect().c();
	}

	@Override
	public void handle(final IProgressMonitor monitor, final DVTCliHandlerV1.ResultBuilder result, final String cwd, final CommandLine commandLine)
			throws DVTCliException, CoreException {

		// get the project
		if (!commandLine.hasOption(PROJECT)) {
			throw new DVTCliException("You must specify for which project you want to run XPL.");
		}
		String projectName = commandLine.getOptionValue(PROJECT);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
		if (project == null || !project.exists()) {
			throw new DVTCliException("Project '" + projectName + "' does not exist in the workspace.");
		} else if (!project.isOpen()) {
			throw new DVTCliException("Project '" + projectName + "' is not open.");
		}

		// get the features and create the commands
		String features = null;
		if (commandLine.hasOption(FEATURES)) {
			features = commandLine.getOptionValue(FEATURES);
		}
		if (features == null) {
			throw new DVTCliException("You must specify the features you want to run the XPL.");
		}
		List<BaseExplorationCommand> commandList = new ArrayList<>();
		// A leading or trailing ':' would make split produce or hide an empty item, so such input
		// is rejected instead of silently losing a feature.
		if (features.endsWith(":") || features.startsWith(":")) {
			// the general format of the features is wrong
			throw new DVTCliException("The features format is not valid.");
		}
		// Collecting into a set drops duplicates, so "hyperlink:hyperlink" runs that feature only
		// once, but the run order no longer follows the input order. An empty middle item such as
		// "a::b" still reaches the lookup and only causes a warning.
		Set<String> featureItems = new HashSet<>(Arrays.asList(features.split(":")));
		for (String feature : featureItems) {
			BaseExplorationCommand command = getBaseExplorationCommandFromString(feature);
			// Unknown features produce a warning, not an error; if none are valid, the run still
			// starts with an empty command list.
			if (command == null) {
				result.appendWarning("Ignoring feature " + feature + ". Valid are: " + DVTStringUtil.join(VALID_FEATURES, ", "));
			} else {
				commandList.add(command);
			}
		}

		// construct the exploration configuration object
		XPLConfig xplConfig = new XPLConfig();
		xplConfig.setCommandsList(commandList);
		xplConfig.setTarget("Project");
		// The default is set before the option is read, so an invalid part still leaves a usable
		// value.
		xplConfig.setPart("FULL");
		// check for the part and init accordingly
		if (commandLine.hasOption(PART)) {
			String part = commandLine.getOptionValue(PART);
			if (!VALID_PART.contains(part)) {
				result.appendWarning("Ignoring part " + part + ". Valid are: " + DVTStringUtil.join(VALID_PART, ", "));
			} else {
				xplConfig.setPart(part);
			}
		}
		// check for the filters and init accordingly
		if (commandLine.hasOption(FILTERS)) {
			String filters = commandLine.getOptionValue(FILTERS);
			if (filters == null) {
				throw new DVTCliException("The filters you entered are not valid");
			}
			// the general format of the filters is wrong
			if (filters.endsWith(":") || filters.startsWith(":")) {
				throw new DVTCliException("The filters format is not valid.");
			}
			// Filters are stored one per line, so "a:b" becomes "a\nb".
			filters = filters.replace(':', '\n');
			xplConfig.setFilters(filters);
		}
		// check for skip_recompiled_files
		if (commandLine.hasOption(SKIP_RECOMPILED_FILES)) {
			xplConfig.setSkipRecompiledFiles(true);
		}
		//check for automatic waivers generation and init accordingly
		if (!commandLine.hasOption(GENERATE_AUTOMATIC_WAIVERS) && (commandLine.hasOption(RUNTIME) || commandLine.hasOption(OCCURRENCES))) {
			throw new DVTCliException(
					"The 'runtime' and 'occurences' option are available only if 'generate_automatic_waivers' option is specified.");
		}
		if (commandLine.hasOption(GENERATE_AUTOMATIC_WAIVERS)) {
			if (commandLine.hasOption(RUNTIME) && commandLine.hasOption(OCCURRENCES)) {
				// if we have both options configured we will check them for values
				int runtimeValue = isValidNumber(commandLine.getOptionValue(RUNTIME));
				// -1 is the isValidNumber sentinel for an empty or unparsable value; a runtime of
				// 0 is accepted.
				if (runtimeValue == -1) {
					throw new DVTCliException("The 'runtime' value is not valid. Valid are unsigned integer values.");
				}
				int occurencesValue = isValidNumber(commandLine.getOptionValue(OCCURRENCES));
				if (occurencesValue == -1) {
					throw new DVTCliException("The 'occurences' value is not valid. Valid are unsigned integer values bigger than 0.");
				}
				// Zero occurrences parses successfully but is rejected separately, because the
				// threshold must be at least 1.
				if (occurencesValue == 0) {
					throw new DVTCliException("The 'occurences' value is not valid. Valid are unsigned integer values bigger than 0.");
				}
				xplConfig.setGeneratedWaiversSpecifications(runtimeValue, occurencesValue);
			} else {
				throw new DVTCliException(
						"The 'runtime' and 'occurences' options are mandatory when 'generate_automatic_waivers' option is specified.");
			}
		}

		// run the XPL on UI thread
		Utils.syncExec(() -> LaunchExplorationTrigger.buildNowThenStartExploration(project, xplConfig));
	}

	/**
	 * Method that returns an exploration command for the string given as parameter or null if we don't have such
	 */
	private BaseExplorationCommand getBaseExplorationCommandFromString(final String streamFeatureString) {
		if (streamFeatureString == null) {
			return null;
		}
		// The CLI documents underscores, for example content_assist; they are normalized to match
		// the hyphenated names below.
		String feature = streamFeatureString.replace('_', '-');
		if (feature.equals("hyperlink")) {
			return new BaseHyperlinkCommand(false);
		}
		if (feature.equals("incremental")) {
			return new BaseIncrementalCommand(false);
		}
		if (feature.equals("content-assist")) {
			return new BaseContentAssistCommand(false);
		}
		if (feature.equals("references")) {
			return new BaseReferencesCommand(false);
		}
		return null;
	}

	/**
	 * Method that checks for the parameter and returns -1 if the string does not represent a valid integer.
	 */
	private int isValidNumber(final String valueAsString) {
		if (valueAsString.isEmpty()) {
			return -1;
		}
		try {
			// parseUnsignedInt rejects a sign and values above 4294967295. Values above
			// Integer.MAX_VALUE come back as negative ints, which pass the -1 check unless the
			// value is exactly 4294967295, which maps to -1.
			return Integer.parseUnsignedInt(valueAsString);
		} catch (NumberFormatException ex) {
			return -1;
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public Options getOptions() {
		Options options = new Options();

		// OptionBuilder keeps static state that create() consumes, so each hasArgs call applies
		// only to the next create. Flags with no argument are created without it.
		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create(PROJECT));
		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create(FEATURES));
		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create(PART));
		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create(FILTERS));
		// A flag with no value; only its presence is checked.
		options.addOption(OptionBuilder.create(GENERATE_AUTOMATIC_WAIVERS));
		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create(RUNTIME));
		OptionBuilder.hasArgs(1);
		options.addOption(OptionBuilder.create(OCCURRENCES));
		options.addOption(OptionBuilder.create(SKIP_RECOMPILED_FILES));

		return options;
	}

}
