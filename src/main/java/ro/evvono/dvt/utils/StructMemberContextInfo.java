package ro.evvono.dvt.utils;

import java.util.Collections;
import java.util.List;

import ro.evvono.dvt.diagrams.bitfield.BitField;
import ro.evvono.dvt.model.reflection.IRfAssociatedTypeElement;
import ro.evvono.dvt.model.reflection.IRfCompositeTypeElement;
import ro.evvono.dvt.model.reflection.IRfNamedElement;
import ro.evvono.dvt.model.reflection.IRfScopeElement;
import ro.evvono.dvt.model.reflection.IRfTypeAliasElement;

/**
 * Wrapper for a member of an element which behaves as a struct (struct, union, enum), as returned by getMembersInfoOrdered().
 */
public class StructMemberContextInfo {

  /**
   * Starting index for the context's member
   */
  public int startingIndex;

  /**
   * Name of the member this context represents
   */
  public String name;

  /**
   * Represents the context/coordinates of the member.
   */
  public BitVectorContext context;

  public StructMemberContextInfo(int startingIndex, String name, BitVectorContext context) {
    this.startingIndex = startingIndex;
    this.name = name;
    this.context = context;
  }

  @Override
  public String toString() {
    // The name is left out; the output is the starting index followed by the context, e.g. "4, "
    // plus the context text.
    StringBuilder sb = new StringBuilder(Integer.toString(startingIndex));
    sb.append(", ").append(context);
    return sb.toString();
  }

  /**
   * Returns the color which will be applied to this member, representing a struct, union or enum
   */
  public BitField.Color getBitfieldColor() {
    // Union is checked before struct and enum, so a composite answering true to several of these
    // gets purple; anything not matched is green.
    if (isUnion()) {
      return BitField.Color.PURPLE;
    }
    if (isStruct()) {
      return BitField.Color.BLUE;
    }
    if (isEnum()) {
      return BitField.Color.ORANGE;
    }
    return BitField.Color.GREEN;
  }

  /**
   * Returns the members of this type. If the type is not a struct, list will be empty
   */
  public List<StructMemberContextInfo> getMembers() {
    // Only getMembers guards against a null context; the is* methods dereference it directly.
    if (context == null) {
      return Collections.emptyList();
    }

    DVTNumber contextNumber = context.getContextNumber();
    // Only these two number kinds carry ordered members; any other value yields an empty list.
    if (contextNumber instanceof DVTUnpackedStruct) {
      return ((DVTUnpackedStruct) contextNumber).getMembersInfoOrdered();
    } else if (contextNumber instanceof VlogBitVector__structMemberInfo) {
      return ((VlogBitVector__structMemberInfo) contextNumber).getMembersInfoOrdered();
    }

    return Collections.emptyList();
  }

  /**
   * Return true if this context represents an union
   */
  public boolean isUnion() {
    IRfNamedElement origin = context.getOrigin();
    if (!(origin instanceof IRfAssociatedTypeElement)) {
      return false; // no associated type
    }

    IRfNamedElement associatedType = ((IRfAssociatedTypeElement) origin).getAssociatedType();
    // The associated type is resolved first and then translated through a type alias, so a typedef
    // of a union is still recognized.
    if (associatedType instanceof IRfAssociatedTypeElement) {
      associatedType = ((IRfAssociatedTypeElement) associatedType).getResolvedType(true);
    }
    if (associatedType instanceof IRfTypeAliasElement) {
      associatedType = ((IRfTypeAliasElement) associatedType).getTranslatedType();
    }

    if (associatedType instanceof IRfCompositeTypeElement) {
      return ((IRfCompositeTypeElement) associatedType).isUnion();
    }

    return false;
  }

  /**
   * Return true if this context represents an struct
   */
  public boolean isStruct() {
    IRfNamedElement origin = context.getOrigin();
    if (!(origin instanceof IRfAssociatedTypeElement)) {
      return false; // no associated type
    }

    IRfNamedElement associatedType = ((IRfAssociatedTypeElement) origin).getAssociatedType();
    // Unlike isUnion, an alias left after resolution is not translated here, so a typedef that
    // resolves only to an alias is not reported as a struct.
    if (associatedType instanceof IRfAssociatedTypeElement) {
      associatedType = ((IRfAssociatedTypeElement) associatedType).getResolvedType(true);
    }

    if (associatedType instanceof IRfCompositeTypeElement) {
      return ((IRfCompositeTypeElement) associatedType).isStruct();
    }

    return false;
  }

  /**
   * Return true if this context represents an enum
   */
  public boolean isEnum() {
    IRfNamedElement origin = context.getOrigin();
    if (!(origin instanceof IRfAssociatedTypeElement)) {
      return false; // no associated type
    }

    IRfNamedElement associatedType = ((IRfAssociatedTypeElement) origin).getAssociatedType();
    // Same resolution as isStruct, without alias translation; only a composite type can report
    // being an enum.
    if (associatedType instanceof IRfAssociatedTypeElement) {
      associatedType = ((IRfAssociatedTypeElement) associatedType).getResolvedType(true);
    }

    if (associatedType instanceof IRfCompositeTypeElement) {
      return ((IRfCompositeTypeElement) associatedType).isEnum();
    }

    return false;
  }

  /**
   * Check if the parent type of this context is a union
   */
  public boolean isParentUnion() {
    IRfNamedElement origin = context.getOrigin();
    // The origin must be non-null here; a member whose enclosing scope is not a composite type is
    // treated as not inside a union.
    IRfScopeElement enclosingScope = origin.getEnclosingScope();
    if (enclosingScope instanceof IRfCompositeTypeElement) {
      return ((IRfCompositeTypeElement) enclosingScope).isUnion();
    }
    return false;
  }
}
