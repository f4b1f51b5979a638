/*
 * Tracks a Specador generation run by splitting the Eclipse monitor into two halves: one for
 * generation steps and one for the Sphinx step. Each step is printed with its duration and
 * percentage through ProgressPrinter, and done prints per-language, Sphinx and total times.
 * beginTask must come before subTask, worked or workedSphinx, since those use the sub-monitors it
 * creates, and subTask followed by worked times one step. The summary is printed only when the run
 * is not cancelled and the exit code is SUCCESS.
 */
package ro.evvono.dvt.specador;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

import ro.evvono.dvt.IDVTProgressMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitor;
import ro.evvono.dvt.memorymonitor.MemoryMonitorState;
import ro.evvono.dvt.specador.templates.SpecadorConstants;
import ro.evvono.dvt.utils.ProgressPrinter;
import ro.evvono.dvt.utils.benchmark.StopWatch;
import ro.evvono.dvt.wizards.specador.SpecadorModel;

/**
 * Collects progress information for a Specador run
 */
public class SpecadorProgressMonitor implements IProgressMonitor, IDVTProgressMonitor {

	private String beginTaskName;
	private int beginTaskTotalWork;
	private long beginTaskTime;
	private long beginSphinxTime;

	/**
	 * Start and end times live on the enum constants themselves, so every monitor instance shares
	 * them and a later run overwrites them.
	 */
	public static enum SpecadorLanguageKind {
		VLOG("Verilog"), VHDL("VHDL"), E("eLanguage"), MISC("Misc");

		private String name;
		private long beginLanguageTime;
		private long endLanguageTime;

		private SpecadorLanguageKind(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void beginLanguage() {
			this.beginLanguageTime = System.currentTimeMillis();
		}

		private void endLanguage() {
			this.endLanguageTime = System.currentTimeMillis();
		}
		
		/**
		 * Gives a meaningful value only when beginLanguage and endLanguage were both called for
		 * the current run.
		 */
		private long getLanguageElapsedTime() {
			return endLanguageTime - beginLanguageTime;
		}
	}

	/**
	 * -1 means no override, and endTask then uses the measured time.
	 */
	private long overwrittenDuration = -1;
	/**
	 * Holds the nanoTime at which the open step started, or -1 when no step is open.
	 */
	private long time = -1;
	private int workDone = -1;
	private SpecadorExitCode exitCode = SpecadorExitCode.SUCCESS;
	private int rawExitCode;
	private SpecadorModel model;
	private IProject project;
	private IProgressMonitor eclipseMonitor;
	private String currentTask;
	private SubMonitor subMonitor;
	private SubMonitor specadorMonitor;
	private SubMonitor sphinxMonitor;

	private boolean useMakefile;

	public static final int NO_PROGRESS = -1;
	/**
	 * Each half of the 100-tick parent monitor gets 50 ticks.
	 */
	private static final int SPHINX_PERCENTAGE = 50;

	public SpecadorProgressMonitor(SpecadorModel model, IProgressMonitor eclipseMonitor) {
		this.project = model.getProject();
		this.model = model;
		this.eclipseMonitor = eclipseMonitor;
	}
	
	public void beginLanguage(SpecadorLanguageKind kind) {
		kind.beginLanguage();
	}
	
	public void endLanguage(SpecadorLanguageKind kind) {
		kind.endLanguage();
	}
	
	public long getLanguageElapsedTime(SpecadorLanguageKind kind) {
		return kind.getLanguageElapsedTime();
	}
	
	public void beginSphinx() {
		this.beginSphinxTime = System.currentTimeMillis();
	}

	@Override
	public void beginTask(String name, int totalWork) {
		subMonitor = SubMonitor.convert(eclipseMonitor, name, 100);
		// Rescales the first half to totalWork units: with totalWork 10, each worked(1) advances
		// the parent by 5 of its 100 ticks.
		specadorMonitor = subMonitor.split(SPHINX_PERCENTAGE).setWorkRemaining(totalWork);
		beginTaskName = name;
		beginTaskTotalWork = totalWork;
		beginTaskTime = System.currentTimeMillis();
		workDone = 0;
		ProgressPrinter.INSTANCE.printProgressRaw(project, beginTaskName + "... ");
	}

	@Override
	public void subTask(String name) {
		currentTask = startTask(name);
		subMonitor.subTask(name);
	}

	@Override
	public void worked(int work) {
		// After done sets the total to 0, reported work is no longer counted toward the
		// percentage.
		if (beginTaskTotalWork != 0) {
			workDone += work;
		}
		ProgressPrinter.INSTANCE.printProgressRaw(project, currentTask + endTask());
		specadorMonitor.worked(work);
	}

	public void workedSphinx() {
		if (sphinxMonitor == null) {
			// Created on the first call from the second half and given 2 units, so two calls fill
			// the Sphinx share.
			this.sphinxMonitor = subMonitor.split(SPHINX_PERCENTAGE).setWorkRemaining(2);
		}
		sphinxMonitor.worked(1);
		useMakefile = true;
	}

	public boolean hasFinishedSuccesfully() {
		// A null exit code, which comes from an unknown raw id, is not SUCCESS and so counts as
		// failure.
		if (!isCanceled() && exitCode == SpecadorExitCode.SUCCESS) {
			return true;
		}
		return false;
	}

	@Override
	public void done() {
		beginTaskTotalWork = 0;
		if (hasFinishedSuccesfully()) {
			// The Sphinx time is measured from beginSphinx and printed only if workedSphinx set
			// useMakefile.
			long elapsedSphinxTime = System.currentTimeMillis() - beginSphinxTime;
			long elapsedTime = System.currentTimeMillis() - beginTaskTime;
			if (model.hasVlogNature()) {
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, SpecadorLanguageKind.VLOG.getName(),
						StopWatch.formatTime(getLanguageElapsedTime(SpecadorLanguageKind.VLOG))));
			}
			if (model.hasVhdlNature()) {
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, SpecadorLanguageKind.VHDL.getName(),
						StopWatch.formatTime(getLanguageElapsedTime(SpecadorLanguageKind.VHDL))));
			}
			if (model.hasEdtNature()) {
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, SpecadorLanguageKind.E.getName(),
						StopWatch.formatTime(getLanguageElapsedTime(SpecadorLanguageKind.E))));
			}
			if (useMakefile) {
				ProgressPrinter.INSTANCE.printProgressRaw(project, SpecadorConstants.getMessage(SpecadorConstants.generationTime, "Sphinx", StopWatch.formatTime(elapsedSphinxTime)));
			}
			ProgressPrinter.INSTANCE.printProgressRaw(project, "*** Total generation time [" + StopWatch.formatTime(elapsedTime) + "] ***");
		}
		eclipseMonitor.done();
	}

	@Override
	public void setTaskName(String name) {
		eclipseMonitor.setTaskName(name);
	}

	@Override
	public void setCanceled(boolean value) {
		eclipseMonitor.setCanceled(value);
	}

	@Override
	public boolean isCanceled() {
		// A memory monitor in the ERROR state counts as cancellation even when the user has not
		// cancelled.
		if (eclipseMonitor.isCanceled() || MemoryMonitorState.ERROR.equals(MemoryMonitor.getInstance().getMonitorState())) {
			return true;
		}
		return false;
	}

	@Override
	public void internalWorked(double work) {
		eclipseMonitor.internalWorked(work);
	}

	private String startTask(String name) {
		time = System.nanoTime();
		return name + "...";
	}

	public void overwriteDuration(long duration) {
		this.overwrittenDuration = duration;
	}

	private String endTask() {
		if (time == -1) // start task not invoked
			return "";

		// An override above 0 replaces the measured time, and both values are in nanoseconds: for
		// example 2,500,000 ns becomes 2 ms through integer division.
		long duration = (overwrittenDuration > 0 ? overwrittenDuration : System.nanoTime() - time) / 1000000;

		// reset time and duration
		time = -1;
		// Resetting here makes an override apply to one step only, and a worked call without a new
		// subTask prints no duration.
		overwrittenDuration = -1;
		return createDurationMessage(duration);
	}

	private String createDurationMessage(long duration) {
		StringBuilder sb = new StringBuilder();
		if (beginTaskTotalWork != 0) {
			// Integer math truncates, so 7 of 10 gives 70, and reporting more work than declared
			// is capped at 100.
			int percent = (workDone * 100 / beginTaskTotalWork);
			percent = percent > 100 ? 100 : percent;
			sb.append('[').append(duration).append(" ms]").append("[").append(percent).append("%]");
		} else {
			sb.append('[').append(duration).append(" ms]");
		}
		return sb.toString();
	}

	public void setExitCodeValue(SpecadorExitCode exitCode) {
		this.exitCode = exitCode;
	}

	public SpecadorExitCode getExitCodeValue() {
		return exitCode;
	}

	@Override
	public void setExitCode(int exitCode) {
		// An unknown id is stored as null, after which getExitCode returns the raw id and
		// hasFinishedSuccesfully reports failure.
		rawExitCode = exitCode;
		setExitCodeValue(SpecadorExitCode.fromId(exitCode));
	}

	@Override
	public int getExitCode() {
		return exitCode != null ? exitCode.getId() : rawExitCode;
	}

}
