// KIELER stand-in (de.cau.cs.kieler): a layout progress monitor that reports to an Eclipse monitor.
package de.cau.cs.kieler.kiml.service.util;

import org.eclipse.core.runtime.IProgressMonitor;

import de.cau.cs.kieler.core.alg.IKielerProgressMonitor;

public class ProgressMonitorAdapter implements IKielerProgressMonitor {

    private final IProgressMonitor monitor;
    private long startTime;
    private double executionTime;

    public ProgressMonitorAdapter(IProgressMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void begin(String name, float totalWork) {
        startTime = System.nanoTime();
        if (monitor != null) {
            monitor.beginTask(name, Math.max(1, Math.round(totalWork)));
        }
    }

    @Override
    public void done() {
        executionTime = (System.nanoTime() - startTime) * 1e-9;
        if (monitor != null) {
            monitor.done();
        }
    }

    @Override
    public boolean isCanceled() {
        return monitor != null && monitor.isCanceled();
    }

    @Override
    public double getExecutionTime() {
        return executionTime;
    }
}
