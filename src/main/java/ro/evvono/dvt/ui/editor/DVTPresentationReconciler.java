package ro.evvono.dvt.ui.editor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;
import org.eclipse.jface.text.source.projection.ProjectionAnnotationModel;
import org.eclipse.ui.progress.UIJob;

import ro.evvono.dvt.startup.core.DVTLogger;

/**
 * A presentation reconciler doing syntax highlighting in the dvt editor.
 *
 *
 */
public class DVTPresentationReconciler extends
		DVTPresentationReconcilerCommon {

	/** The annotation model */
	private ProjectionAnnotationModel fAnnotationModel;

	/**
	 * Set a projection annotation model.
	 *
	 * @param model
	 *            The projection annotation model
	 */
	public void setProjectionAnnotationModel(final ProjectionAnnotationModel model) {
		this.fAnnotationModel = model;
		// Folding is computed as soon as a model is set, without waiting for the next presentation
		// pass.
		computeFoldingRegions(fViewer, fAnnotationModel);
	}

	@Override
	public void install(final ITextViewer viewer) {
		super.install(viewer);
		this.fViewer = viewer;
	}

	@Override
	public void uninstall() {
		super.uninstall();
		fViewer = null;
		fAnnotationModel = null;
	}

	@Override
	protected TextPresentation createPresentation(final IRegion damage,
			final IDocument document) {
		final TextPresentation result = super.createPresentation(damage, document);

		// Folding regions are recomputed on every presentation update, after the highlighting is
		// built.
		computeFoldingRegions(fViewer, fAnnotationModel);

		return result;
	}

	/**
	 * Expand the top level annotations and collapse the nested ones.
	 *
	 * @param model
	 *            The projection annotation model
	 */
	public void expandFirst(final ProjectionAnnotationModel model) {
		if (model == null) {
			return;
		}
		IDVTFoldingPosition lastLevel1 = null;

		// use the annotation model to determine the annotations
		final IDVTFoldingPosition[] annotations = getAllAnnotationPositions(model);

		// The sort order lets lastLevel1 serve as the enclosing top-level region for the positions
		// that follow it.
		Arrays.sort(annotations);

		for (int i = 0; i < annotations.length; i++) {
			final IDVTFoldingPosition position = annotations[i];
			final ProjectionAnnotation annotation = (ProjectionAnnotation) position
					.getAnnotation();
			// A position starting inside the last top-level region is nested and gets collapsed,
			// and any other position becomes the new top level.
			if (lastLevel1 != null && lastLevel1.includes(position.getOffset())) {
				if (!annotation.isCollapsed()) {
					model.collapse(annotation);
				}
			} else {
				lastLevel1 = position;

				// expand top level
				if (annotation.isCollapsed()) {
					model.expand(annotation);
				}
			}
		}
	}

	public void showActivePreprocessing(final IDocument document,
			final ProjectionAnnotationModel model) {
		// use the annotation model to determine the annotations
		try {
			if (model == null) {
				return;
			}
			final List<DVTFoldingPosition> viewerPositions = getAnnotationsPosition(model);
			// Both lists are walked in one forward pass, so the viewer positions must be sorted
			// and the inactive positions are taken in document order.
			Collections.sort(viewerPositions);

			if (!document
					.containsPositionCategory("__dvt_inactive_code_position")) {
				return;
			}
			final List<Position> inativePositions = Arrays.asList(document.getPositions("__dvt_inactive_code_position"));
			final Iterator<Position> inactivePositionsIterator = inativePositions.iterator();

			if (!inactivePositionsIterator.hasNext()) {
				return;
			}
			Position inativePosition = inactivePositionsIterator.next();

			final Iterator<DVTFoldingPosition> iterator = viewerPositions
					.iterator();
			while (iterator.hasNext()) {
				final DVTFoldingPosition viewerPosition = iterator.next();
				// Every region is expanded first, so only the ones starting in inactive code end
				// up collapsed.
				model.expand(viewerPosition.getAnnotation());

				// Find the place where the viewerPosition is in document
				// inativate regions
				while (viewerPosition.offset > inativePosition.getOffset()
						+ inativePosition.getLength()) {
					if (!inactivePositionsIterator.hasNext()) {
						return;
					} else {
						inativePosition = inactivePositionsIterator.next();
					}
				}

				// Regions that start outside the current inactive range, or within its last
				// character, stay expanded.
				if (!(viewerPosition.offset >= inativePosition.offset && viewerPosition.offset + 1 < inativePosition.offset
						+ inativePosition.length)) {
					continue;
				}

				// collapse folding regions that start inside inactive code
				model.collapse(viewerPosition.getAnnotation());
			}
		} catch (final Exception ex) {
			DVTLogger.INSTANCE.logError(ex);
		}
	}

	/**
	 * Toggle the expansion of an annotation.
	 *
	 * @param model
	 *            The projection annotation model
	 * @param document
	 *            The document
	 * @param offset
	 *            Offset
	 */
	public void toggleAtOffset(final ProjectionAnnotationModel model,
			final IDocument document, final int offset) {
		if (model == null) {
			return;
		}
		final IDVTFoldingPosition[] annotations = getAllAnnotationPositions(model);

		Arrays.sort(annotations);

		for (int i = 0; i < annotations.length; i++) {
			final IDVTFoldingPosition position = annotations[i];
			try {
				// Only a region starting on the same line as the offset is toggled, and the loop
				// stops after the first one.
				if (document.getLineOfOffset(offset) != document
						.getLineOfOffset(position.getOffset())) {
					continue;
				}

				final ProjectionAnnotation annotation = (ProjectionAnnotation) position
						.getAnnotation();
				if (!annotation.isCollapsed()) {
					model.collapse(annotation);
					return;
				}
				if (annotation.isCollapsed()) {
					model.expand(annotation);
				}
				return;

			} catch (final Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}

		}
	}

	/**
	 * Return all of the annotation positions.
	 *
	 * @param model
	 *            The projection annotation model
	 * @return All of the annotation positions
	 */
	private IDVTFoldingPosition[] getAllAnnotationPositions(
			final ProjectionAnnotationModel model) {
		final List<IDVTFoldingPosition> listPositions = new ArrayList<IDVTFoldingPosition>();
		final List<DVTFoldingPosition> elementPositions = getAnnotationsPosition(model);
		if (elementPositions != null) {
			listPositions.addAll(elementPositions);
		}
		final List<IDVTFoldingPosition> customPositions = getCustomFoldingPositions(model);
		if (customPositions != null) {
			listPositions.addAll(customPositions);
		}

		return listPositions.toArray(new IDVTFoldingPosition[listPositions.size()]);
	}

	/**
	 * Gets the custom folding positions to determine custom defined folding regions. Custom
	 * positions have to respect the following requirements:
	 * <ol>
	 * <li>they are instances of <code>DVTCustomFoldingPosition</code></li>
	 * <li>they belong to a projection annotation of the passed annotation model</li>
	 * </ol>
	 *
	 * @param model
	 *            The annotation model
	 * @return The custom positions which also are contained in the passed model
	 */
	private List<IDVTFoldingPosition> getCustomFoldingPositions(
			final ProjectionAnnotationModel model) {
		final List<IDVTFoldingPosition> positions = new ArrayList<IDVTFoldingPosition>();
		final Iterator<?> anns = model.getAnnotationIterator();
		while (anns.hasNext()) {
			final Object ann = anns.next();
			if (!(ann instanceof ProjectionAnnotation)) {
				continue;
			}
			final Position position = model
					.getPosition((ProjectionAnnotation) ann);
			if (!(position instanceof DVTCustomFoldingPosition)) {
				continue;
			}

			((DVTCustomFoldingPosition) position)
					.setAnnotation((ProjectionAnnotation) ann);
			positions.add((DVTCustomFoldingPosition) position);
		}
		return positions;
	}

	/**
	 * Expand all annotations within the scope position.
	 *
	 * @param model
	 *            The projection annotation model
	 * @param document
	 *            The document
	 * @param scopeRegion
	 *            The scope position
	 */
	public void expandAllInScope(final ProjectionAnnotationModel model,
			final IDocument document, final Position scopeRegion) {
		if (model != null) {
			if (scopeRegion != null) {
				model.expandAll(scopeRegion.getOffset(), scopeRegion.getLength());
			}
			return;
		}
	}

	/**
	 * Compute the folding regions.
	 *
	 * @param viewer
	 *            The viewer
	 * @param annotationModel
	 *            The projection annotation model
	 */
	private void computeFoldingRegions(final ITextViewer viewer,
			final ProjectionAnnotationModel annotationModel) {
		// A folding line count of 0 or the system property ro.evvono.dvt.ui.editor.disableFolding
		// turns folding off entirely.
		if (fNofLinesFolding == 0 || System.getProperty("ro.evvono.dvt.ui.editor.disableFolding") != null) {
			return;
		}
		if (annotationModel == null) {
			return;
		}
		if (viewer == null) {
			return;
		}
		final IDocument document = viewer.getDocument();

		if (document == null) {
			return;
		}

		computeFoldingRegions(document, annotationModel);
	}

	/**
	 * A job managing the folding structure.
	 *
	 *
	 */
	static class UpdateFoldingStructureJob extends UIJob {

		/** The positions to be deleted. */
		private ProjectionAnnotation[] fDeletions;

		/** The positions to be added. */
		private HashMap<ProjectionAnnotation, DVTFoldingPosition> fAditions;

		/** The annotation model. */
		private ProjectionAnnotationModel fModel;

		/**
		 * Constructor.
		 */
		public UpdateFoldingStructureJob() {
			super("Update Folding Structure"); //$NON-NLS-1$
			// Runs as a low-priority system job, so it stays out of the progress views.
			setPriority(Job.DECORATE);
			setSystem(true);
		}

		/**
		 * Set the annotations to be updated.
		 *
		 * @param model
		 *            The projection annotation model
		 * @param deletions
		 *            The array of projection annotations to be deleted
		 * @param additions
		 *            The map of projection annotations to be added
		 */
		public void setUpdateAnnotations(
				final ProjectionAnnotationModel model,
				final ProjectionAnnotation[] deletions,
				final HashMap<ProjectionAnnotation, DVTFoldingPosition> additions) {
			this.fDeletions = deletions;
			this.fAditions = additions;
			this.fModel = model;
		}

		/*
		 * @see
		 * org.eclipse.ui.progress.UIJob#runInUIThread(org.eclipse.core.runtime
		 * .IProgressMonitor)
		 */
		public IStatus runInUIThread(final IProgressMonitor monitor) {
			try {
				// Deletions and additions are applied in a single call on the UI thread.
				fModel.replaceAnnotations(fDeletions, fAditions);
			} catch (final Exception ex) {
				DVTLogger.INSTANCE.logError(ex);
			}
			return Status.OK_STATUS;
		}
	}

	/** The updater job */
	private UpdateFoldingStructureJob fUpdater = new UpdateFoldingStructureJob();

	@Override
	protected void updateAnnotations(final ProjectionAnnotationModel model,
			final ProjectionAnnotation[] deletions,
			final HashMap<ProjectionAnnotation, DVTFoldingPosition> additions) {

		// A single job is reused for every update. Setting new annotations before the job runs
		// replaces the pending ones, and each schedule call delays it by 250 ms.
		fUpdater.setUpdateAnnotations(model, deletions, additions);
		fUpdater.schedule(250);
	}

}
