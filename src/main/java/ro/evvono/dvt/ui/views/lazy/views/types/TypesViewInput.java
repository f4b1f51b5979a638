/*
 * Result that one contributor hands to TypesModel: root wrappers, a type count, a matched count
 * and two filter flags. An instance starts empty from emptyInput and is filled through the
 * setters. TypesModel reads it through the protected getters, which are visible within this
 * package.
 */
package ro.evvono.dvt.ui.views.lazy.views.types;

import java.util.ArrayList;
import java.util.List;

import ro.evvono.dvt.ui.views.IDVTElementWrapper;

public class TypesViewInput {

	/**
	 * Grows by one per incrementNrTypes call; TypesModel adds it to its total only when it is not
	 * negative.
	 */
	private int fNrTypes;
	private int fNrNotFilteredTypes;
	private boolean fHasGUIFilteredElements;
	private boolean fSearchedElementFiltered;
	
	/**
	 * Starts as an empty list; setElements replaces it, and a null list is skipped by TypesModel.
	 */
	private List<IDVTElementWrapper> fElements = new ArrayList<IDVTElementWrapper>(1);
	
	/**
	 * Private, so emptyInput is the only way to create an instance.
	 */
	private TypesViewInput() {
	}
	
	public int getNrTypes() {
		return fNrTypes;
	}

	protected int getNrMatchedTypes() {
		return fNrNotFilteredTypes;
	}

	protected List<IDVTElementWrapper> getElements() {
		return fElements;
	}

	protected boolean hasGUIFilteredElements() {
		return fHasGUIFilteredElements;
	}

	public boolean isSearchedElementFiltered() {
		return fSearchedElementFiltered;
	}
	
	
	public void incrementNrTypes() {
		fNrTypes ++;
	}

	public void setNrNotFilteredTypes(int nrNotFilteredTypes) {
		fNrNotFilteredTypes = nrNotFilteredTypes;
	}

	public void setHasGUIFilteredElements(boolean hasGUIFilteredElements) {
		fHasGUIFilteredElements = hasGUIFilteredElements;
	}

	public void setSearchedElementFiltered(boolean searchedElementFiltered) {
		fSearchedElementFiltered = searchedElementFiltered;
	}

	public void setElements(List<IDVTElementWrapper> elements) {
		this.fElements = elements;
	}
	
	public static TypesViewInput emptyInput() {
		return new TypesViewInput();
	}

}
