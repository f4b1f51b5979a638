/*
 * A mutable bundle of options for one UVM run: test name, verbosity, seed, extra arguments, flags
 * for elaboration and built-in DPI-C use, a history item and a timestamp. Every setter returns the
 * same instance so calls chain, for example new
 * UVMRuntimeSettings(name).setSeed(seed).setVerbosity(level).
 */
package ro.evvono.dvt.ui.views.lazy.views.verification.hierarchy;

import ro.evvono.dvt.ui.actions.history.HistoryItem;

/**
 * Stores UVM runtime settings
 */
public class UVMRuntimeSettings
{
	/**
	 * SelectVerificationTopAction reads this only when isPerformElaboration is false, and a null
	 * value makes that action stop.
	 */
	private HistoryItem historyItem = null;
	private String testName = null;
	private String verbosity = null;
	private String seed = null;
	/**
	 * When true, SelectVerificationTopAction sends these settings to the elaboration starter
	 * instead of using the history item.
	 */
	private boolean isPerformElaboration = false;
	private String addArguments = null;
	private boolean isUseBuiltinDPIC = false;
	/**
	 * No initializer, so this stays null until setTimestamp is called.
	 */
	private String timestamp;

	/**
	 * Only the test name is set here; the other options keep their null or false defaults.
	 */
	public UVMRuntimeSettings( String testName )
	{
		this.testName = testName;
	}

	public String getTestName()
	{
		return testName;
	}

	public UVMRuntimeSettings setTestName( String testName )
	{
		this.testName = testName;
		return this;
	}

	public String getVerbosity()
	{
		return verbosity;
	}

	public UVMRuntimeSettings setVerbosity( String verbosity )
	{
		this.verbosity = verbosity;
		return this;
	}

	public String getSeed()
	{
		return seed;
	}

	public UVMRuntimeSettings setSeed( String seed )
	{
		this.seed = seed;
		return this;
	}

	public boolean isPerformElaboration()
	{
		return isPerformElaboration;
	}

	public UVMRuntimeSettings setPerformElaboration( boolean isPerformElaboration )
	{
		this.isPerformElaboration = isPerformElaboration;
		return this;
	}

	public String getAddArguments()
	{
		return addArguments;
	}

	public UVMRuntimeSettings setAddArguments( String addArguments )
	{
		this.addArguments = addArguments;
		return this;
	}

	public boolean isUseBuiltinDPIC()
	{
		return isUseBuiltinDPIC;
	}

	public UVMRuntimeSettings setUseBuiltinDPIC( boolean isUseBuiltinDPIC )
	{
		this.isUseBuiltinDPIC = isUseBuiltinDPIC;
		return this;
	}

	public UVMRuntimeSettings setHistoryItem( HistoryItem historyItem )
	{
		this.historyItem = historyItem;
		return this;
	}

	public HistoryItem getHistoryItem()
	{
		return historyItem;
	}

	public String getTimestamp()
	{
		return timestamp;
	}

	public UVMRuntimeSettings setTimestamp( String timestamp )
	{
		this.timestamp = timestamp;
		return this;
	}

}
