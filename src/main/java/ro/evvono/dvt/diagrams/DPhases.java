/*
 * Provides functions for generator phases. layoutKNode lays out a graph with KLayDiagramLayout and
 * retries after errors or timeouts, each retry using a new seed and first shuffling the child
 * order. If every attempt fails, it throws one DAggregateException that holds each failure.
 */
package ro.evvono.dvt.diagrams;

import de.cau.cs.kieler.core.kgraph.KNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.eclipse.core.runtime.SubProgressMonitor;

import ro.evvono.dvt.diagrams.exceptions.DAggregateException;
import ro.evvono.dvt.diagrams.exceptions.DCanceledException;
import ro.evvono.dvt.diagrams.klay.KLayDiagramLayout;
import ro.evvono.dvt.diagrams.preferences.DiagramPreferenceAdapter;
import ro.evvono.dvt.startup.core.DVTLogger;

public abstract class DPhases {
	public static KNode layoutKNode(KNode input, DProgressMonitor monitor) throws DCanceledException {
		checkInput(input);
		KNode node = input;
		
		monitor.subTask("Layout graph");
		
		// The fixed seed 1 makes the sequence of retry seeds the same on every run.
		Random random = new Random(1);
		int currentSeed = 1;
		
		DAggregateException aggregateException = new DAggregateException("Failed to layout diagram due to exceptions!");
		int layoutRetries = DiagramPreferenceAdapter.getInstance().getDiagramLayoutRetries();
		// If the retry count is zero or negative, the loop never runs and null is returned.
		for(int i = 1; i<=layoutRetries ; i++) {
			try {
				if (i > 1) {
					// Only retries reorder the children, so the first attempt uses the graph in
					// its given order.
					shuffleGates(node, new Random(currentSeed));
				}
				KLayDiagramLayout.INSTANCE.layout(node, currentSeed,
						new SubProgressMonitor(monitor, 1, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK));
				return node;
			}catch(Throwable e) {
				// Clears any interrupt status left by a stopped or interrupted layout, so it does
				// not leak into the next attempt.
				Thread.interrupted();
				// A cancel or forced stop is rethrown only when the user canceled. Otherwise it
				// counts as a timeout, and the timed-out flag is cleared so that the next
				// attempt's checkCanceled calls don't fail at once.
				if(e instanceof DCanceledException || e instanceof ThreadDeath) {
					if(monitor.isCanceled()) {
						throw e;
					}
					monitor.setTimedout(false);
					aggregateException.addException(new Exception("Failed to layout diagram due to timeout!"));
				}else {
					aggregateException.addException(e);
				}
				if(i == layoutRetries) {
					throw aggregateException;
				}
				int oldSeed = currentSeed;
				currentSeed = random.nextInt();
				DVTLogger.INSTANCE.logInfo("Failed to generate diagram with seed '"+oldSeed+"', trying seed '" + currentSeed + "'");
				// For example, after attempt 1 of 3 fails, this shows "Generating diagram
				// (2/3)...".
				monitor.setMessage(new StringBuilder("Generating diagram (").append(String.valueOf(i+1)).append("/").append(String.valueOf(layoutRetries)).append(")...").toString());
			}
		}
		return null;
	}

	public static void checkInput(Object object) {
		if (object == null) {
			throw new IllegalArgumentException("Input is null!");
		}
	}
	
	/**
	 * Recurses first, so every descendant is shuffled before its parent's own child list. The
	 * shared Random makes the whole reorder repeatable for a given seed.
	 */
	public static void shuffleGates(KNode node, Random r) {
        if (node == null) {
            return;
        }
        List<KNode> children = node.getChildren();
        for (KNode n : children) {
        	shuffleGates(n, r);
		}
        List<KNode> copy = new ArrayList<>(children);
        Collections.shuffle(copy, r);
        node.getChildren().clear();
        node.getChildren().addAll(copy);
    }
}
