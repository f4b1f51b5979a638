package ro.evvono.dvt.externaltools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IOConsole;
import org.eclipse.ui.console.TextConsoleViewer;

import ro.evvono.dvt.externaltools.defaults.HALBuilderConfiguration;
import ro.evvono.dvt.externaltools.defaults.IrunBuilderConfigurationVhdl;
import ro.evvono.dvt.externaltools.defaults.IrunBuilderConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.IrunBuilderOVMConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.IrunBuilderUVMConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.NCVlogBuilderConfigurationVhdl;
import ro.evvono.dvt.externaltools.defaults.NCVlogBuilderConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.NCVlogBuilderOVMConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.NCVlogBuilderUVMConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.QuestaBuilderConfigurationVhdl;
import ro.evvono.dvt.externaltools.defaults.QuestaBuilderConfigurationVlog;
import ro.evvono.dvt.externaltools.defaults.SpecmanBuilderConfiguration;
import ro.evvono.dvt.externaltools.defaults.VCSBuilderConfigurationVlog;
import ro.evvono.dvt.externaltools.pattern.PatternContextTypeRegistry;
import ro.evvono.dvt.externaltools.pattern.PatternContributionContextTypeRegistry;
import ro.evvono.dvt.externaltools.ui.markers.ExternalToolsProblemsManager;
import ro.evvono.dvt.startup.core.DVTLogger;
import ro.evvono.dvt.ui.preferences.PrefConst;

/**
 * Holds the known builder types, the pattern context registry and the external tools delegates,
 * and attaches pattern listeners to process consoles.
 * 
 */
public class ExternalToolsModelManager
{
	public static final ConcurrentHashMap<Integer, Integer>	fAppliedPatterns					= new ConcurrentHashMap<Integer, Integer>();

	public static final ConcurrentHashMap<Integer, Integer>	fAppliedProblemsPatterns			= new ConcurrentHashMap<Integer, Integer>();

	private static volatile ExternalToolsModelManager		fInstance;

	private static final Object								fSyncInstance						= new Object();

	private List<IExternalToolsConfiguration>				fBuilderTypes;

	private PatternContributionContextTypeRegistry			fRegistry;

	private List<IExternalToolsDelegate>					fExternalToolsDelegates;


	/**
	 * Singleton
	 * 
	 * @return ExternalToolsModelManager
	 */
	public static ExternalToolsModelManager getInstance()
	{
		if (fInstance == null)
		{
			synchronized (fSyncInstance)
			{
				if (fInstance == null)
				{
					// The double-checked lock relies on fInstance being volatile so other threads
					// never see a partly built instance.
					fInstance = new ExternalToolsModelManager();
				}
			}
		}
		return fInstance;
	}


	public void init()
	{
		try
		{
			fBuilderTypes = new ArrayList<IExternalToolsConfiguration>();
			// The order of additions is the order getBuilderTypes returns them in.
			fBuilderTypes.add(new ExternalToolsConfiguration());
			// Vlog
			fBuilderTypes.add(new VCSBuilderConfigurationVlog());
			// vhdl
			fBuilderTypes.add(new NCVlogBuilderConfigurationVhdl());
			// vlog
			fBuilderTypes.add(new NCVlogBuilderConfigurationVlog());
			fBuilderTypes.add(new NCVlogBuilderOVMConfigurationVlog());
			fBuilderTypes.add(new NCVlogBuilderUVMConfigurationVlog());

			// vhdl
			fBuilderTypes.add(new IrunBuilderConfigurationVhdl());
			// vlog
			fBuilderTypes.add(new IrunBuilderConfigurationVlog());
			// ovm
			fBuilderTypes.add(new IrunBuilderOVMConfigurationVlog());
			// uvm
			fBuilderTypes.add(new IrunBuilderUVMConfigurationVlog());

			fBuilderTypes.add(new QuestaBuilderConfigurationVlog());
			fBuilderTypes.add(new QuestaBuilderConfigurationVhdl());

			fBuilderTypes.add(new SpecmanBuilderConfiguration());
			fBuilderTypes.add(new HALBuilderConfiguration());

			fRegistry = new PatternContributionContextTypeRegistry();
			// One context type is registered for each entry of PrefConst.FILTER_TYPES, in array
			// order.
			for (int i = 0; i < PrefConst.FILTER_TYPES.length; i++)
			{
				fRegistry.addContextType(PrefConst.FILTER_TYPES[i]);
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}


	public List<IExternalToolsConfiguration> getBuilderConfigsWorkingCopy(IProject project, boolean onlyEnabled)
	{
		ArrayList<IExternalToolsConfiguration> workingCopy = new ArrayList<IExternalToolsConfiguration>();

		List<IExternalToolsConfiguration> builderConfigs = ExternalToolsStoreUtil.getBuilderConfigurations(project);
		// A null or empty store yields an empty list and leaves the project's build spec
		// untouched.
		if ((null == builderConfigs) || (builderConfigs.isEmpty()))
		{
			return workingCopy;
		}
		else
		{
			// Add the builder if it's missing from the project.

			try
			{
				IProjectDescription projectDescription = project.getDescription();
				List commands = new ArrayList(Arrays.asList(projectDescription.getBuildSpec()));
				ICommand builderCommand = projectDescription.newCommand();
				builderCommand.setBuilderName("ro.evvono.dvt.DVTExternBuilder");

				// ICommand equality is used to detect the builder, so the command is added at most
				// once; the description is written back only when it changes.
				if (!(commands.contains(builderCommand)))
				{
					commands.add(builderCommand);
					projectDescription.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
					project.setDescription(projectDescription, null);
				}
			}
			catch (Exception e)
			{
				DVTLogger.INSTANCE.logError(e);
			}

			for (IExternalToolsConfiguration config : builderConfigs)
			{
				// With onlyEnabled false every configuration is copied; callers get copies, never
				// the stored objects.
				if ((config.getEnable()) || (!onlyEnabled))
				{
					IExternalToolsConfiguration configCopy = config.getWorkingCopy();
					workingCopy.add(configCopy);
				}
			}
			return workingCopy;
		}

	}


	/**
	 * Saves the new builder configurations, then adds the builder to the project's build spec if
	 * at least one configuration is enabled, or removes it if none is.
	 * @param project
	 * @param newConfigs
	 * @param oldConfigs
	 * @throws Exception
	 */
	public void saveBuilderConfigs(IProject project, List<IExternalToolsConfiguration> newConfigs, List<IExternalToolsConfiguration> oldConfigs) throws Exception
	{

		// Cleaning runs against both the new and the old configurations before the new ones are
		// saved.
		ExternalToolsUtil.clean(project, newConfigs, oldConfigs);
		ExternalToolsStoreUtil.save(project, newConfigs);

		// If there is no longer an enabled builder, remove the builder from
		// the project.
		// If there was no enabled builder and now there is, add the builder to
		// the project.
		IProjectDescription projectDescription = project.getDescription();
		List commands = new ArrayList(Arrays.asList(projectDescription.getBuildSpec()));
		ICommand builderCommand = projectDescription.newCommand();
		builderCommand.setBuilderName("ro.evvono.dvt.DVTExternBuilder");

		boolean enabledConfigs = hasEnabledConfigs(newConfigs);

		// If there are enabled builder personalities in the project and the
		// builder isn't set yet, add it.
		if ((enabledConfigs) && (!(commands.contains(builderCommand))))
		{
			commands.add(builderCommand);
		} // If the last builder personality was disabled, remove the builder
			// from the project.
		else if ((!enabledConfigs) && (commands.contains(builderCommand)))
		{
			// When the last enabled configuration goes away, outputs are cleaned before the
			// builder is dropped from the spec.
			ExternalToolsUtil.clean(project, null);
			commands.remove(builderCommand);
		}

		// The description is written back on every save, even when the command list is unchanged.
		projectDescription.setBuildSpec((ICommand[]) commands.toArray(new ICommand[commands.size()]));
		project.setDescription(projectDescription, null);
	}


	private boolean hasEnabledConfigs(List<IExternalToolsConfiguration> configs)
	{

		// A null list counts as having no enabled configurations.
		if (configs == null)
		{
			return false;
		}

		for (IExternalToolsConfiguration config : configs)
		{
			if (config.getEnable())
			{
				return true;
			}
		}

		return false;
	}


	public List<IExternalToolsConfiguration> getBuilderTypes()
	{

		// Null before init has run; afterwards a new list is returned each time, so callers can
		// change it without touching fBuilderTypes.
		if (fBuilderTypes == null)
		{
			return null;
		}

		List<IExternalToolsConfiguration> result = new ArrayList<IExternalToolsConfiguration>();
		for (IExternalToolsConfiguration builder : fBuilderTypes)
		{
			result.add(builder);
		}
		return result;
	}


	/**
	 * Searches for a builder by his name.
	 */
	public IExternalToolsConfiguration getBuilderForName(ArrayList<IExternalToolsConfiguration> builderConfigs, String name)
	{

		if (builderConfigs != null)
		{
			for (IExternalToolsConfiguration data : builderConfigs)
			{
				// Null entries are skipped; the first configuration whose name matches wins.
				if (data != null && data.getName().equals(name))
				{
					return data;
				}
			}
		}
		return null;
	}


	public PatternContextTypeRegistry getContextTypeRegistry()
	{
		return fRegistry;
	}


	/**
	 * @param delegate
	 */
	public void addExternalToolsDelegate(IExternalToolsDelegate delegate)
	{
		// The delegate list is created lazily on first registration; duplicates are ignored.
		if (fExternalToolsDelegates == null)
		{
			fExternalToolsDelegates = new ArrayList<IExternalToolsDelegate>();
		}

		if (!fExternalToolsDelegates.contains(delegate))
		{
			fExternalToolsDelegates.add(delegate);
		}
	}


	/**
	 * Iterates over the available delegates. If it finds one that is responsible for this build
	 * kind it returns it, else it returns null
	 * 
	 * @param project
	 * @param builderKind
	 */
	public IExternalToolsDelegate getExternalToolDelegate(IProject project, String builderKind)
	{
		if (fExternalToolsDelegates == null)
		{
			return null;
		}

		for (IExternalToolsDelegate delegate : fExternalToolsDelegates)
		{
			// The first delegate registered for the kind wins; the project argument is not used in
			// the lookup.
			if (delegate.getBuilderKind().equals(builderKind))
			{
				return delegate;
			}
		}

		return null;
	}


	/**
	 * Associates listeners for the enabled patterns of the configuration with the given console.
	 * 
	 * @param console --> the process console
	 * @param project
	 * @param config --> the target configuration for the project
	 * @param autoFile
	 * @param launchKind
	 * @param workingDirectory
	 */
	public void setProcessConsole(IConsole console, IProject project, IExternalToolsConfiguration config, String autoFile, int launchKind, String workingDirectory)
	{
		try
		{
			// A null console returns before the shared pattern maps are cleared.
			if (console == null)
			{
				// No console is present, so there is nothing to do.
				return;
			}

			// Both maps are static and shared, so starting a new console discards the record of
			// patterns applied for any previous console.
			fAppliedPatterns.clear();
			fAppliedProblemsPatterns.clear();
			ExternalToolsProblemsManager.getInstance();

			// from the working copy (config) we get all the enabled patterns
			List<ExternalToolsPattern> patterns = ExternalToolsUtil.getEnabledPatterns(ExternalToolsUtil.getPatterns(config));

			// we impose a particular order on the patterns:
			// 1. "User defined" patterns
			// 2. other patterns
			LinkedList<ExternalToolsPattern> userDefPatterns = new LinkedList<ExternalToolsPattern>();
			LinkedList<ExternalToolsPattern> nonUserDefPatterns = new LinkedList<ExternalToolsPattern>();
			LinkedList<ExternalToolsPattern> orderedPatterns = new LinkedList<ExternalToolsPattern>();
			for (ExternalToolsPattern pattern : patterns)
			{
				if (pattern.getKind().equals("User defined"))
				{
					userDefPatterns.add(pattern);
				}
				else
				{
					nonUserDefPatterns.add(pattern);
				}
			}
			// User defined patterns are added first so their listeners are registered on the
			// console before the built-in ones.
			orderedPatterns.addAll(userDefPatterns);
			orderedPatterns.addAll(nonUserDefPatterns);

			int index = 0;

			/**
			 * The console may be reused by a new process, so the old console listeners are removed
			 * and new listeners are registered with the console for the configured patterns.
			 */
			// Populates the outer map's entry with console->queue so that its subsequent gets are not null.
			ConsoleHighlightModelManager.getInstance().fConsoleToListeners.putIfAbsent(console, new ConcurrentLinkedQueue<IConsoleScanListener>());
			Queue<IConsoleScanListener> listeners = ConsoleHighlightModelManager.getInstance().fConsoleToListeners.get(console);
			// Runs before new listeners are added, otherwise the fresh listeners would be detached
			// too and a reused console would keep reporting with stale patterns.
			removeOldListeners(listeners, (IOConsole) console);

			// for each pattern we will associate a ExternalToolsConsoleListener
			for (ExternalToolsPattern pattern : orderedPatterns)
			{
				pattern.setWorkingDir(ExternalToolsUtil.getWorkingDirectory(config));
				// The last listener created gets true: with three patterns, ++index reaches 3 ==
				// size only on the third, so exactly one listener is flagged last; with no
				// patterns none is created.
				ExternalToolsConsoleListener listener = new ExternalToolsConsoleListener(project, config, pattern, autoFile, launchKind, workingDirectory, (++index == orderedPatterns.size()));
				listeners.add(listener);
				((IOConsole) console).addPatternMatchListener(listener);
			}
		}
		catch (Exception e)
		{
			DVTLogger.INSTANCE.logError(e);
		}
	}

    /**
     * Detaches the old external tools listeners from the console and removes them from the queue.
     * 
     * @param listeners
     * @param console
     */
	private void removeOldListeners(Queue<IConsoleScanListener> listeners, IOConsole console) {
		Iterator<IConsoleScanListener> it = listeners.iterator();
		while(it.hasNext()){
			IConsoleScanListener listener = it.next();
			// Only ExternalToolsConsoleListener entries are detached and dropped; other listener
			// kinds stay in the queue and on the console.
			if(listener instanceof ExternalToolsConsoleListener){
				console.removePatternMatchListener(listener);
				console.removePropertyChangeListener(((ExternalToolsConsoleListener)listener));
				TextConsoleViewer consoleViewer = ((ExternalToolsConsoleListener)listener).getConsoleViewer();
				if(null != consoleViewer){
					consoleViewer.removeViewportListener((ExternalToolsConsoleListener)listener);
				}
				// Removal goes through the iterator so the queue can be changed while it is being
				// walked.
				it.remove();
			}
		}
	}
}
