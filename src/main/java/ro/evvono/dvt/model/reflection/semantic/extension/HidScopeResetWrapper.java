/*
 * Wraps a single IHid so it can stand where an IHidHolder is expected, while behaving as an empty
 * holder. Every add and update is ignored, the add methods return null, removal and the register
 * check report true, and visiting reports false. Callers build it with of and get the inner IHid
 * back with unwrap or getHid. Equality and hashing follow the wrapped IHid, so two wrappers of
 * equal hids are equal.
 */
package ro.evvono.dvt.model.reflection.semantic.extension;

import ro.evvono.dvt.model.reflection.IRfSingleLangProject;
import ro.evvono.dvt.utils.parser.IDVTFileInstance;

public class HidScopeResetWrapper implements IHidHolder {
	/**
	 * Returns null for a null hid, and since the constructor is private, every instance holds a
	 * non-null hid.
	 */
	public static HidScopeResetWrapper of(IHid hid) {
		if (hid == null) {
			return null;
		}
		return new HidScopeResetWrapper(hid);
	}

	/**
	 * Any value that is not a wrapper, including null, is returned unchanged.
	 */
	public static IHidObject unwrap(IHidObject value) {
		return (value instanceof HidScopeResetWrapper) ? ((HidScopeResetWrapper) value).getHid() : value;
	}

	private final IHid hid;

	private HidScopeResetWrapper(IHid leafHid) {
		hid = leafHid;
	}

	@Override
	public boolean isRegisterHid(boolean noReparseStack, int idType, IDVTFileInstance fileInstance) {
		return true;
	}

	@Override
	public HidOperator addOperator(IHidHolderConstants.OperatorRequest operatorRequest) {
		return null;
	}

	@Override
	public IHidHolder addIdentifier(IHidHolderConstants.HidRequest hidRequest, HidAccess baseHidAccess) {
		return null;
	}

	@Override
	public void updateHolder(IHidHolder updater) {

	}

	@Override
	public void addIdentifiers(IHidHolder updater) {

	}

	@Override
	public void addOperators(IHidHolder updater) {

	}

	@Override
	public boolean removeIdentifier(String objId) {
		return true;
	}

	@Override
	public boolean isHidObjectsEmpty() {
		return true;
	}

	public IHid getHid() {
		return hid;
	}

	@Override
	public boolean visitHidObject(IRfSingleLangProject rfProject, IHidVisitor<?> visitor) {
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With prime 31 and a start of 1, a hid whose hashCode is 5 gives 31 + 5 = 36.
		result = prime * result + ((hid == null) ? 0 : hid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		HidScopeResetWrapper other = (HidScopeResetWrapper) obj;
		if (hid == null) {
			if (other.hid != null) {
				return false;
			}
		} else if (!hid.equals(other.hid)) {
			return false;
		}
		return true;
	}

	@Override
	public IHidObject.HidKind getHidKind() {
		return IHidObject.HidKind.HOLDER;
	}

}
