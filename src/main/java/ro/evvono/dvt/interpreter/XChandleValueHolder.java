package ro.evvono.dvt.interpreter;

import java.math.BigInteger;

import org.msgpack.core.MessagePacker;

import ro.evvono.dvt.elaboration.model.IELParamValue;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.utils.DVTNumber;
import ro.evvono.dvt.utils.VlogBitVector;

/**
 * Special value holder for the chandle type.
 * <p>
 * Used mostly for it's {@link #getChandle()} method. Value is set through the {@link #updateValue(IELParamValue, boolean)} method.
 */
public class XChandleValueHolder extends XValueHolder {

  // the chandle address.  An array is used here, so when update is called, the values of reference constraints will be update.
  // when a value is assigned to one vriable, the value of other variables which refer that variable will be updated
  private long[] chandleAddress;

  /**
   * Fully initialized constructor.
   *
   * @param factory
   * @param xAssociatedType
   * @param enclosing
   * @param instanceScope
   * @param isStaticHolder
   * @param chandleAddress
   */
  public XChandleValueHolder(XValueHolderFactory factory, XNamedElement xAssociatedType, IELParamValue enclosing, XInstValueHolder instanceScope,
                             boolean isStaticHolder, long chandleAddress) {
    // A zero address marks the holder as null.
    super(factory, xAssociatedType, enclosing, instanceScope, isStaticHolder, chandleAddress == 0);
    // Held in a one-element array; updateValue shares the array of the assigned holder, so holders
    // sharing it see the same address.
    this.chandleAddress = new long[] {chandleAddress};
  }

  /**
   * Called whenever a new value is assigned to the chandle.  The chandleAddress is updated here, reason behing having it as an array.
   *
   * @return return true if the value was modified
   */
  @Override
  protected boolean updateValue(IELParamValue newResult, boolean keepRef) {
    boolean isModified = super.updateValue(newResult, keepRef);
    if (newResult instanceof XChandleValueHolder) {
      // A changed address counts as a modification even when the base update reports none.
      isModified |= chandleAddress[0] != ((XChandleValueHolder) newResult).chandleAddress[0];
      chandleAddress = ((XChandleValueHolder) newResult).chandleAddress;
    }
    return isModified;
  }

  /**
   * Returns the chandle address of the chandle value holder.
   *
   * @return the chandle address
   */
  public long getChandle() {
    // A zero address falls back to the referenced chandle holder, so a reference reads its
    // target's address.
    return chandleAddress[0] == 0 && refValueHolder instanceof XChandleValueHolder ? ((XChandleValueHolder) refValueHolder).getChandle() : chandleAddress[0];
  }

  @Override
  public void xSystemCPackValue(IRfNamedElement typeElement, int options, MessagePacker buffer, boolean preSpecifyMaker) throws Exception {
    buffer.packLong(getChandle());
  }

  @Override
  public DVTNumber getDVTNumber() {
    // Packed as a signed 64-bit vector, bits 63 to 0; unlike getChandle this reads only this
    // holder's own address.
    return isNull() ? VlogBitVector.ZERO : VlogBitVector.create(true, 63, 0, BigInteger.valueOf(chandleAddress[0]));
  }
}
