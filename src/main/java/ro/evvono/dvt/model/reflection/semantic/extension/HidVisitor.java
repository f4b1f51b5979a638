/*
 * Collects the Hid objects whose occurrences match a qualifier mask built from the constructor's
 * array, optionally limited to a set of changed files. setParserPath must be called before each
 * file's visits, because the changed-file check compares against the last path set.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import java.util.List;
import java.util.Set;

import ro.evvono.dvt.model.reflection.ParserPath;
import ro.evvono.dvt.utils.DVTIdentityArrayList;

public class HidVisitor implements IHidVisitor<Hid> {
	protected List<Hid> objects;
	protected HidQualifier[] qualifiers;
	protected long qualifierSet;
	private ParserPath parserPath;
	private Set<ParserPath> changedFiles;

	public HidVisitor(HidQualifier[] qualifiers) {
		this.qualifiers = qualifiers;
		qualifierSet = 0;
		objects = new DVTIdentityArrayList<Hid>();

		// With no qualifiers the mask stays 0, and visit then returns false at once.
		if (qualifiers == null || qualifiers.length == 0) {
			return;
		}

		for (HidQualifier qualifier : qualifiers) {
			if (qualifier != null) {
				qualifierSet |= qualifier.value();
			}
		}
	}

	@Override
	public void setHolder(IHidHolder holder) {
	}

	@Override
	public void setParserPath(ParserPath parserPath) {
		this.parserPath = parserPath;
	}

	public void changedFiles(Set<ParserPath> changedFiles) {
		this.changedFiles = changedFiles;
	}

	@Override
	public boolean visit(Hid operator) {
		if (qualifiers == null || qualifiers.length == 0) {
			return false;
		}

		// A null changedFiles means every file is scanned; otherwise Hids from other paths are
		// skipped, but the walk continues.
		if (changedFiles != null && !changedFiles.contains(parserPath)) {
			return true;
		}

		// If every array entry was null, the mask is 0 and hasOccurrence receives null instead.
		if ((qualifierSet > 0 && operator.hasOccurrence(qualifierSet))
				|| (qualifierSet == 0 && operator.hasOccurrence(null))) {
			objects.add(operator);
		}
		return true;
	}

	public List<Hid> getObjects() {
		return objects;
	}

	@Override
	public Class<Hid> getType() {
		return Hid.class;
	}
}
