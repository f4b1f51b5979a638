// KIELER stand-in (de.cau.cs.kieler): progress of a layout run.
package de.cau.cs.kieler.core.alg;

public interface IKielerProgressMonitor {

    void begin(String name, float totalWork);

    void done();

    boolean isCanceled();

    /** Seconds between begin and done. */
    double getExecutionTime();
}
