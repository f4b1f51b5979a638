/*
 * Abstract base for the wave viewer signal table view that fixes its identity: the view ID, the
 * NO_INFORMATION view kind, the signal-table iterator type and the objection. Most DVTLazyView
 * hooks are answered with null, false or no action, and prepareText returns the text unchanged. As
 * a result, the table has no data container, label provider, dirty state or navigation of its own.
 * Subclasses must supply getSelectionColor.
 */
package ro.evvono.dvt.diagrams.wave;

import java.util.EnumSet;
import java.util.List;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.RGB;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.IDVTElementWrapper;
import ro.evvono.dvt.ui.views.ViewDataContainer;
import ro.evvono.dvt.ui.views.ViewKind;
import ro.evvono.dvt.ui.views.lazy.tree.IModel;
import ro.evvono.dvt.ui.views.lazy.tree.LazyTreeIteratorType;
import ro.evvono.dvt.ui.views.lazy.tree.utils.ILazyTreeTestUtils;
import ro.evvono.dvt.ui.views.lazy.views.DVTLazyView;

public abstract class WaveViewerSignalTableViewCommon extends DVTLazyView {
	/**
	 * The ID of the view as specified by the extension.
	 */
	public static final String ID = "ro.evvono.dvt.ui.views.WaveViewerSignalTableView";

	/**
	 * Shared static set returned by getKind; every caller receives this same instance.
	 */
	public static final EnumSet<ViewKind> VIEW_KIND = EnumSet.of(ViewKind.NO_INFORMATION);

	/**
	 * Nothing in this class assigns this model; it is left visible to subclasses.
	 */
	protected IModel waveViewerSignalsTableModel;

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public EnumSet<ViewKind> getKind() {
		return VIEW_KIND;
	}

	@Override
	public void selectionChanged() {
		// NOP
	}

	@Override
	public LazyTreeIteratorType getIteratorType() {
		return LazyTreeIteratorType.LAZY_WAVE_VIEW_SIGNAL_TABLE;
	}

	@Override
	public Objection getObjection() {
		return Objection.WAVEFORM_VIEWER_SIGNAL_TABLE;
	}

	@Override
	public ILazyTreeTestUtils getLazyTreeTestUtils() {
		return null;
	}

	@Override
	public String getMessageText() {
		return null;
	}

	@Override
	public ILabelProvider getTreeLabelProvider() {
		return null;
	}

	@Override
	public List<String> getMemberNames(IDVTElementWrapper node) {
		return null;
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public void setInput(ViewDataContainer dataContainer) {
		// NOP
	}

	@Override
	public void setDirty(boolean isDirty) {
		// NOP
	}

	@Override
	public boolean supportsDecorations() {
		return false;
	}

	@Override
	public String getTreeSearchPort() {
		return null;
	}

	@Override
	public ViewDataContainer getDataContainer() {
		return null;
	}

	@Override
	public void gotoSelectedElement(String treeId) {
		// NOP
	}

	@Override
	public String prepareText(String textFilterId, String text) {
		return text;
	}

	/**
	 * Subclasses compute the selection color from the element or class control background color
	 * and the foreground color.
	 */
	public abstract RGB getSelectionColor(RGB elementOrClassControlBgClr, RGB fg);
}
