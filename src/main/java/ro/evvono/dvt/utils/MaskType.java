package ro.evvono.dvt.utils;

import java.math.BigInteger;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * The Enum MaskType.
 */
public enum MaskType {
  /**
   * Order matters. driveStrongerThan compares ordinals, which rise from supply0 down to highz0 and
   * then from highz1 up to supply1.
   */
  X, Z, H, L, U, W, DASH,
  // note this one is not a real MASK, but it's here because it's returned when it's not specifying two levels dash
  UNKNOWN,
  // drive strengths
  supply0, strong0, pull0, weak0, highz0, highz1, weak1, pull1, strong1, supply1;

  public static final EnumSet<MaskType> NonDriveStrengthMasks = EnumSet.of(X, Z, H, L, U, W, DASH, UNKNOWN);
  public static final EnumSet<MaskType> DriveStrengths = EnumSet.of(highz0, weak0, pull0, strong0, supply0, highz1, weak1, pull1, strong1, supply1);
  public static final EnumSet<MaskType> ZeroDriveStrengths = EnumSet.of(highz0, weak0, pull0, strong0, supply0);
  public static final EnumSet<MaskType> OneDriveStrengths = EnumSet.of(highz1, weak1, pull1, strong1, supply1);
  public static final EnumSet<MaskType> AllMasks = EnumSet.of(X, Z, H, L, U, W, DASH, UNKNOWN, highz0, weak0, pull0, strong0, supply0, highz1, weak1, pull1, strong1, supply1);

  private static final MaskType[] REGULAR_MASK_VALUES = NonDriveStrengthMasks.toArray(new MaskType[0]);

  /**
   * The masks that are not drive strengths (X, Z, H, L, U, W, DASH, UNKNOWN), in this order. The
   * array is shared: callers only read it.
   */
  public static MaskType[] regularMaskValues() {
    return REGULAR_MASK_VALUES;
  }

  public static final Set<String> ZeroDriveStrengthRawNames = new LinkedHashSet<>();
  public static final Set<String> OneDriveStrengthRawNames  = new LinkedHashSet<>();

  // Adding the names from the enum in two collections so we won't need to test for rawname size
  static {
    ZeroDriveStrengthRawNames.add("highz0");
    ZeroDriveStrengthRawNames.add("weak0");
    ZeroDriveStrengthRawNames.add("pull0");
    ZeroDriveStrengthRawNames.add("strong0");
    ZeroDriveStrengthRawNames.add("supply0");

    OneDriveStrengthRawNames.add("highz1");
    OneDriveStrengthRawNames.add("weak1");
    OneDriveStrengthRawNames.add("pull1");
    OneDriveStrengthRawNames.add("strong1");
    OneDriveStrengthRawNames.add("supply1");
  }
  @Override
  public String toString() {
    if (this == DASH) {
      return "-";
    } else if (this == UNKNOWN) {
      return "?";
    }

    return name();
  }

  public String toNiceString(boolean useLowerCaseMaskType) {
    if (this == DASH) {
      return "-";
    } else if (this == UNKNOWN) {
      return "?";
    }

    if (useLowerCaseMaskType)
      return name().toLowerCase();
    else
      return name();
  }

  /**
   * Matches the exact constant name, e.g. "pull1". Returns null for any other text, including
   * non-drive masks such as "X".
   */
  public static MaskType getDriveStrength(String rawName) {
    for (MaskType mt : DriveStrengths) {
      if (rawName.equals(mt.name()))
        return mt;
    }

    return null;
  }

  /**
   * True for the same strength at either level, e.g. weak0 and weak1. Always false when either
   * argument is not a drive strength.
   */
  public static boolean equalDrive(MaskType m1, MaskType m2) {
    if (DriveStrengths.contains(m1) && DriveStrengths.contains(m2)) {
      if (m1 == m2)
        return true;
      if (m1 == complementStrength(m2))
        return true;
    }
    return false;
  }

  public static boolean driveStrongerThan(MaskType m1, MaskType m2) {
    if (DriveStrengths.contains(m1) && DriveStrengths.contains(m2)) {
      boolean m10 = ZeroDriveStrengths.contains(m1);
      boolean m20 = ZeroDriveStrengths.contains(m2);
      // Brings both values to the same level first, so strong0 and weak1 are compared as strong0
      // and weak0.
      if ((m10 && !m20) || (!m10 && m20))
        m2 = complementStrength(m2);

      // On the 0 side a lower ordinal is stronger, while on the 1 side a higher ordinal is
      // stronger. So supply0 beats strong0, and supply1 beats strong1.
      return m10 ? m1.ordinal() < m2.ordinal() : m1.ordinal() > m2.ordinal();
    } else
      return false;
  }

  /**
   * Swaps the 0/1 level while keeping the strength. Non-drive masks are returned unchanged.
   */
  public static MaskType complementStrength(MaskType m) {
    if (!DriveStrengths.contains(m))
      return m;
    switch (m) {
    case supply0:
      return supply1;
    case strong0:
      return strong1;
    case pull0:
      return pull1;
    case weak0:
      return weak1;
    case highz0:
      return highz1;
    case highz1:
      return highz0;
    case weak1:
      return weak0;
    case pull1:
      return pull0;
    case strong1:
      return strong0;
    case supply1:
      return supply0;
    default:
      return m;
    }
  }

  /**
   * Creates the mask for maskType on first use, then sets bitIndex in it.
   */
  public static void updateMaskBit(EnumMap<MaskType, BigInteger> masks, MaskType maskType, int bitIndex) {
    BigInteger mask = masks.get(maskType);
    if (mask == null) {
      mask = BigInteger.ZERO;
    }
    masks.put(maskType, mask.setBit(bitIndex));
  }
  
  private static final byte[] VhdlStdLogicEnumOrdinalCache;

  static {
      /* This works because all std_logic characters lie
       * between '-' and 'Z' in ASCII, so they index a small table.
       */
      VhdlStdLogicEnumOrdinalCache = new byte['Z'-'-'+1];

      // Each character is stored at its offset from '-'.
      VhdlStdLogicEnumOrdinalCache['U'-'-'] = 0;
      VhdlStdLogicEnumOrdinalCache['X'-'-'] = 1;
      VhdlStdLogicEnumOrdinalCache['0'-'-'] = 2;
      VhdlStdLogicEnumOrdinalCache['1'-'-'] = 3;
      VhdlStdLogicEnumOrdinalCache['Z'-'-'] = 4;
      VhdlStdLogicEnumOrdinalCache['W'-'-'] = 5;
      VhdlStdLogicEnumOrdinalCache['L'-'-'] = 6;
      VhdlStdLogicEnumOrdinalCache['H'-'-'] = 7;
      VhdlStdLogicEnumOrdinalCache['-'-'-'] = 8;
  }
  
  /**
   * Returns -1 for characters outside the '-' to 'Z' range.
   */
  public static byte getVhdlStdLogicEnumOrdinal(final char bit) {
      final int index = bit - '-';

      if (index >= 0 && index < VhdlStdLogicEnumOrdinalCache.length) {
          return VhdlStdLogicEnumOrdinalCache[index];
      }

      return -1;
  }
}
