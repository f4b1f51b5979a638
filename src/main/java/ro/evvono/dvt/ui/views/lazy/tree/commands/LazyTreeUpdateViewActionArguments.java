/*
 * Carries the settings for a lazy tree update-view action: the target view, the model, optional
 * expand/collapse state and custom expand info, three reset flags, and the objection handed to the
 * superclass. After construction these values are only read. The listener list is the exception:
 * callers extend it through addUpdateListeners.
 */
package ro.evvono.dvt.ui.views.lazy.tree.commands;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.test.Objection;
import ro.evvono.dvt.ui.views.lazy.tree.CustomExpandStateInfo;
import ro.evvono.dvt.ui.views.lazy.tree.ExpandCollapseState;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTLazyViewListener;
import ro.evvono.dvt.ui.views.lazy.tree.IDVTModel;
import ro.evvono.dvt.ui.views.lazy.views.IDVTLazyView;

public class LazyTreeUpdateViewActionArguments extends LazyTreeActionArguments {
	
	/**
	 * Both constructors assign all three reset flags, so these true initializers never survive
	 * construction.
	 */
	private boolean isResetSelection = true;
	private boolean isResetTop = true;
	private boolean isResetModel = true;
	private IDVTLazyView lazyView;
	private IDVTModel model;
	private List<IDVTLazyViewListener> updateListeners = new ArrayList<IDVTLazyViewListener>();
	/**
	 * Stays null when built with the shorter constructor, which sets neither this nor
	 * customExpandStateInfo.
	 */
	private ExpandCollapseState collapsedState;
	private CustomExpandStateInfo customExpandStateInfo;
	
	public LazyTreeUpdateViewActionArguments(IDVTLazyView lazyView, IDVTModel model, ExpandCollapseState collapsedState,
			CustomExpandStateInfo customExpandStateInfo, boolean isResetSelection, boolean isResetTop, boolean isResetModel, Objection objection) {
		super(objection);
		this.lazyView = lazyView;
		this.collapsedState = collapsedState;
		this.isResetSelection = isResetSelection;
		this.isResetTop = isResetTop;
		this.isResetModel = isResetModel;
		this.model = model;
		this.customExpandStateInfo = customExpandStateInfo;
	}
	
	public LazyTreeUpdateViewActionArguments(IDVTLazyView lazyView, IDVTModel model, boolean isResetSelection, boolean isResetTop, boolean isResetModel, Objection objection) {
		super(objection);
		this.lazyView = lazyView;
		this.isResetSelection = isResetSelection;
		this.isResetTop = isResetTop;
		this.isResetModel = isResetModel;
		this.model = model;
	}
	
	public boolean isResetModel() {
		return isResetModel;
	}
	
	public IDVTLazyView getLazyView() {
		return lazyView;
	}

	public boolean isResetSelection() {
		return isResetSelection;
	}
	
	public boolean isResetTop() {
		return isResetTop;
	}
	
	
	public IDVTModel getModel() {
		return model;
	}
	
	/**
	 * Appends without checking for duplicates or null, so a listener added twice is kept twice.
	 */
	public void addUpdateListeners(IDVTLazyViewListener updateListener) {
		updateListeners.add(updateListener);
	}
	
	/**
	 * Returns the internal list itself, so changes made through it change this object's listeners.
	 */
	public List<IDVTLazyViewListener> getUpdateListeners() {
		return updateListeners;
	}

	public ExpandCollapseState getCollapesedState() {
		return collapsedState;
	}
	
	public CustomExpandStateInfo getCustomExpandStateInfo() {
		return customExpandStateInfo;
	}
	
}
