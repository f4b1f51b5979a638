/*
 * Carries arrays of named reflection elements for drag and drop inside one running application.
 * javaToNative keeps the array in a field of the singleton and puts only the bytes of TYPE_NAME on
 * the native side. nativeToJava checks those bytes before handing back that same field. TYPE_NAME
 * mixes the current time with the instance hash, so each run registers its own type.
 */
package ro.evvono.dvt.ui.dnd;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.TransferData;

import ro.evvono.dvt.model.reflection.IRfNamedElement;

/**
 * Transfer format for transferring named reflection elements. It can be used
 * inside one eclipse workbench window, it is not supporting DnD between
 * different application instances.
 */
public class RfNamedElementTransfer extends ByteArrayTransfer {
	private static final RfNamedElementTransfer INSTANCE = new RfNamedElementTransfer();
	/**
	 * INSTANCE must be declared first, because its hashCode is read here during static
	 * initialization.
	 */
	private static final String TYPE_NAME = "rf-named-element:" + System.currentTimeMillis() + ":"
			+ INSTANCE.hashCode();
	private static final int TYPE_ID = registerType(TYPE_NAME);

	private IRfNamedElement[] selectedElements;

	private RfNamedElementTransfer() {
	}

	public static RfNamedElementTransfer getInstance() {
		return INSTANCE;
	}

	protected String[] getTypeNames() {
		return new String[] { TYPE_NAME };
	}

	protected int[] getTypeIds() {
		return new int[] { TYPE_ID };
	}

	protected void javaToNative(Object object, TransferData transferData) {
		if (isSupportedType(transferData) && validate(object)) {
			selectedElements = (IRfNamedElement[]) object;
			byte[] check = TYPE_NAME.getBytes();
			super.javaToNative(check, transferData);
		} else {
			selectedElements = new IRfNamedElement[0];
			DND.error(DND.ERROR_INVALID_DATA);
		}
	}

	protected Object nativeToJava(TransferData transferData) {
		Object result = super.nativeToJava(transferData);
		if (result instanceof byte[]) {
			byte[] check = (byte[]) result;
			String str = new String(check);
			// Bytes other than this run's TYPE_NAME are rejected; DND.error throws, so the stored
			// array is returned only after a match.
			if (!TYPE_NAME.equals(str)) {
				DND.error(DND.ERROR_INVALID_DATA);
			}
		} else
			DND.error(DND.ERROR_INVALID_DATA);

		return selectedElements;
	}

	/**
	 * Accepts only a non-null, non-empty IRfNamedElement array.
	 */
	protected boolean validate(Object object) {
		if (object == null || !(object instanceof IRfNamedElement[]) || ((IRfNamedElement[]) object).length <= 0)
			return false;
		return true;
	}
}
