/*
 * Holds one HID hit from a search: the possible-match flag, open document, HID, parser path and
 * element, plus at most one read and one write occurrence and a set of connected elements;
 * getAccess derives the access kind from which occurrences are set.
 */
package ro.evvono.dvt.ui.search;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.text.IDocument;

import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.model.reflection.semantic.extension.Hid;
import ro.evvono.dvt.model.reflection.semantic.extension.HidOccurrence;

public class HidMatch {

	/**
	 * flag indicating whether this is a possible match
	 */
	private boolean isPossibleMatch;

	/**
	 * the {@link IDocument} which contains this Hid declaration
	 */
	private IDocument openDocument;

	/**
	 * the HID which is the match
	 */
	private Hid hid;

	/**
	 * the occurrence of write
	 */
	private HidOccurrence writeOccurence;

	/**
	 * the occurrence of read
	 */
	private HidOccurrence readOccurrence;

	/**
	 * the parser path of the file where the Hid is
	 */
	private ParserPath parserPath;
	/**
	 * True only if the write occurrence came through the two-argument form with true; the
	 * one-argument form resets it.
	 */
	private boolean isfromDefparam;

	private IRfNamedElement fRfElement;
	/**
	 * elements connected to this hid match
	 */
	private Set<SearchHitConnectedElementInfo> fConnectedElements;

	public HidMatch(boolean isPossibleMatch, IDocument openDocument, Hid hid, ParserPath parserPath, IRfNamedElement rfElement) {
		// Insertion-ordered, so connected elements keep the order added and duplicates appear
		// once.
		fConnectedElements = new LinkedHashSet<>();
		this.isPossibleMatch = isPossibleMatch;
		this.openDocument = openDocument;
		this.hid = hid;
		this.parserPath = parserPath;
		fRfElement = rfElement;
	}

	public Set<SearchHitConnectedElementInfo> getConnectedElements() {
		return fConnectedElements;
	}

	/**
	 * Adds to the existing connected elements instead of replacing them, so repeated calls
	 * accumulate.
	 */
	public void setConnectedElements(Set<SearchHitConnectedElementInfo> connectedElements) {
		fConnectedElements.addAll(connectedElements);
	}

	public IRfNamedElement getRfElement() {
		return fRfElement;
	}

	/**
	 * Only one write occurrence is kept; a later call overwrites the earlier occurrence and its
	 * defparam flag.
	 */
	public void addWriteOccurence(HidOccurrence occ, boolean isFromDefparam) {
		this.writeOccurence = occ;
		isfromDefparam = isFromDefparam;
	}

	public void addWriteOccurence(HidOccurrence occ) {
		this.addWriteOccurence(occ, false);
	}

	public void addReadOccurence(HidOccurrence occ) {
		this.readOccurrence = occ;
	}

	/**
	 * For example, after both addReadOccurence and addWriteOccurence the result is READ_WRITE;
	 * with neither it is NONE.
	 */
	public RWKind getAccess() {
		if (readOccurrence != null && writeOccurence != null) {
			return RWKind.READ_WRITE;
		} else if (writeOccurence != null) {
			return RWKind.WRITE;
		} else if (readOccurrence != null) {
			return RWKind.READ;
		}
		return RWKind.NONE;
	}

	public boolean isPossibleMatch() {
		return this.isPossibleMatch;
	}

	public boolean isFromDefparam() {
		return isfromDefparam;
	}

	public Hid getHid() {
		return this.hid;
	}

	public IDocument getOpenDocument() {
		return this.openDocument;
	}

	public ParserPath getParserPath() {
		return this.parserPath;
	}
}
