/*
 * Builds the table entries of the waveform viewer's signal list, and copies existing entries.
 * createSignal reads a signal wrapper's multi-dimensional metadata and its textual bit width, then
 * picks a single-bit, multi-bit or multi-dimensional entry. createMultiDimensionalSignal either
 * wraps the whole signal or splits it into equal-width children kept in a sorted set. createCopyOf
 * dispatches on the runtime type to the matching copy constructor. The enum constant is the only
 * instance and holds no state.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.TreeSet;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.ui.waveviewer.AbstractDVTWaveformSignalWrapper;
import ro.evvono.dvt.ui.waveviewer.WMultiDimensionalMetadata;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableElement;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableGroup;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableMultiDimensionalSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSeparator;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitChildSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableSingleBitSignal;
import ro.evvono.dvt.ui.waveviewer.WSignalsTableStructSignal;

public enum WSignalsTableElementsFactory {
	INSTANCE;

	/**
	 * The order of the checks decides the kind. An enum is tested before width, so a 1-bit enum
	 * still becomes multi-dimensional. Width 1 is tested before other metadata, so a 1-bit struct
	 * becomes a plain single-bit entry.
	 */
	public WSignalsTableSignal createSignal(int signalId, AbstractDVTWaveformSignalWrapper signalWrapper,
			IProject project) {
		if (signalWrapper == null) {
			return null;
		}

		WMultiDimensionalMetadata wMultiDimensionalMetadata = signalWrapper.getMultiDimensionalMetadata(project);
		// The width arrives as a string, and a non-numeric value throws NumberFormatException
		// here.
		int signalBitWidth = Integer.parseInt(signalWrapper.getBitWidth());

		/* enum type */
		if (wMultiDimensionalMetadata != null && wMultiDimensionalMetadata.isEnum()) {
			return createMultiDimensionalSignal(signalId, signalWrapper, wMultiDimensionalMetadata, signalBitWidth,
					project);
		}

		/* single bit */
		if (signalBitWidth == 1) {
			return WSignalsTableSingleBitSignal.of(signalId, signalWrapper);
		}

		/* other multi-dimensional types */
		if (wMultiDimensionalMetadata != null) {
			return createMultiDimensionalSignal(signalId, signalWrapper, wMultiDimensionalMetadata, signalBitWidth,
					project);
		}

		/* multi-bit */
		if (signalBitWidth > 1) {
			return WSignalsTableMultiBitSignal.of(signalId, signalWrapper);
		}

		// Reached only when there is no metadata and the width is zero or negative.
		return null;
	}

	/**
	 * When the signal is as wide as one metadata element, a single multi-dimensional entry is
	 * returned. Otherwise the signal becomes a multi-bit parent with one child per element.
	 */
	private WSignalsTableSignal createMultiDimensionalSignal(int signalId,
			AbstractDVTWaveformSignalWrapper signalWrapper, WMultiDimensionalMetadata wMultiDimensionalMetadata,
			int signalBitWidth, IProject project) {

		int multiDimensionalBitWidth = wMultiDimensionalMetadata.getBitWidth();

		if (signalBitWidth == multiDimensionalBitWidth) {
			return WSignalsTableMultiDimensionalSignal.of(signalId, signalWrapper, project);
		}

		// The set orders children with the shared comparator, and two children that compare equal
		// keep only the first.
		TreeSet<WSignalsTableMultiDimensionalSignal> childSignals = new TreeSet<>(WSignalsTableElement.ELEMENTS_COMPARATOR);
		// Integer division, so a 32-bit signal with 8-bit elements gives 4 children, and leftover
		// bits (for example 30 / 8 gives 3 children) get no child.
		int noChildren = signalBitWidth / multiDimensionalBitWidth;

		if (signalWrapper.isBigEndian()) {
			for (int i = 0; i < noChildren; ++i) {
				childSignals.add(WSignalsTableMultiDimensionalSignal.of(i, signalWrapper, i, project));
			}
		} else {
			// With 4 children, the first argument runs 0..3 while the third runs 3..0, so id 0 is
			// paired with element index 3.
			for (int i = noChildren - 1; i >= 0; --i) {
				childSignals.add(WSignalsTableMultiDimensionalSignal.of(noChildren - i - 1, signalWrapper, i, project));
			}
		}

		return WSignalsTableMultiBitSignal.of(signalId, signalWrapper, childSignals);
	}

	/**
	 * The first matching check wins, so for a type that passes several checks this order picks the
	 * copy constructor. A null or unlisted element yields null.
	 */
	public WSignalsTableElement createCopyOf(WSignalsTableElement signalsTableElement) {
		if (signalsTableElement instanceof WSignalsTableGroup)
			return new WSignalsTableGroup((WSignalsTableGroup) signalsTableElement);

		if (signalsTableElement instanceof WSignalsTableSeparator)
			return new WSignalsTableSeparator((WSignalsTableSeparator) signalsTableElement);

		if (signalsTableElement instanceof WSignalsTableSingleBitChildSignal)
			return new WSignalsTableSingleBitChildSignal((WSignalsTableSingleBitChildSignal) signalsTableElement);

		if (signalsTableElement instanceof WSignalsTableMultiBitChildSignal)
			return new WSignalsTableMultiBitChildSignal((WSignalsTableMultiBitChildSignal) signalsTableElement);

		if (signalsTableElement instanceof WSignalsTableSingleBitSignal)
			return new WSignalsTableSingleBitSignal((WSignalsTableSingleBitSignal) signalsTableElement);

		if (signalsTableElement instanceof WSignalsTableStructSignal)
			return new WSignalsTableStructSignal((WSignalsTableStructSignal) signalsTableElement);

		if (signalsTableElement instanceof WSignalsTableMultiDimensionalSignal) {
			Object copy = signalsTableElement;
			WSignalsTableMultiDimensionalSignal mds = null;

			if ((copy = mds = (WSignalsTableMultiDimensionalSignal) copy) == mds) {
				return new WSignalsTableMultiDimensionalSignal(mds);
			}

		}

		if (signalsTableElement instanceof WSignalsTableMultiBitSignal)
			return new WSignalsTableMultiBitSignal((WSignalsTableMultiBitSignal) signalsTableElement);

		return null;
	}
}
