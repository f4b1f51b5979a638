/*
 * Defines a protobuf message with 26 optional fields, ten UTF-8 strings and sixteen 32-bit ints,
 * together with its Builder and one shared parser. Data enters through the Builder's setters or
 * through Builder.mergeFrom(CodedInputStream), which PARSER drives for every parseFrom overload.
 * buildPartial then copies the set fields and their presence bits into a new message. In both
 * classes one int, bitField0_, records which fields are present, and writeTo, getSerializedSize,
 * equals and hashCode test those bits rather than the values. Each string field holds either a
 * String or a ByteString, converts lazily and caches the converted form in place.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.AbstractParser;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessage;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.google.protobuf.Parser;
import com.google.protobuf.RuntimeVersion;
import com.google.protobuf.UninitializedMessageException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * The message object: fields are private and exposed only through getters, so after buildPartial
 * the values change only through the lazy String/ByteString caching done by the getters.
 */
public final class Instruction extends
                               GeneratedMessage implements InstructionOrBuilder {
  private static final long serialVersionUID = 0L;
  /**
   * Presence bits, one per field: field number n uses bit 1 << (n - 1). For example y (field 3) is
   * 0x4 and waveOffset (field 26) is 0x2000000, so only the low 26 bits are ever set.
   */
  private int bitField0_;

  /**
   * Used by Builder.buildPartial. The superclass constructor takes the builder's unknown fields,
   * and buildPartial0 fills the field values afterwards, so any field it does not copy keeps its
   * initializer value and stays absent.
   */
  private Instruction(GeneratedMessage.Builder<?> builder) {
    super(builder);
  }
  /**
   * Builds the single default instance held in DEFAULT_INSTANCE. bitField0_ stays zero, so every
   * has method returns false and every getter returns its zero or empty value.
   */
  private Instruction() {
    instruction_ = "";
    strokeColor_ = "";
    cap_ = "";
    join_ = "";
    text_ = "";
    fontWeight_ = "";
    fontName_ = "";
    fillColor_ = "";
    points_ = "";
    lineStyle_ = "";
  }

  /**
   * Schema descriptor kept in InstructionsProto. hashCode mixes its hash in, and the library's
   * reflection-based operations use it to find this message's fields.
   */
  public static final Descriptors.Descriptor
      getDescriptor() {
    return InstructionsProto.internal_static_waveviewer_Instruction_descriptor;
  }

  /**
   * Reflection table that maps descriptor fields onto the accessors of this class and Builder.
   * ensureFieldAccessorsInitialized fills it on first use, and later calls return the same
   * prepared table.
   */
  protected FieldAccessorTable
      internalGetFieldAccessorTable() {
    return InstructionsProto.internal_static_waveviewer_Instruction_fieldAccessorTable
        .ensureFieldAccessorsInitialized(
            Instruction.class, Builder.class);
  }

  /**
   * Field 1, a string with presence bit 0x1. On the wire its tag is 1 << 3 | 2 = 10 (field number
   * shifted left by three, wire type 2 for length-delimited), the value the Builder's parser
   * matches.
   */
  public static final int INSTRUCTION_FIELD_NUMBER = 1;
  /**
   * Presence comes only from the bit, so a field set to its default value still reports true here.
   */
  public boolean hasInstruction() {
    return ((bitField0_ & 0x00000001) != 0);
  }
  /**
   * Holds either a String or a ByteString. It is volatile so that a conversion cached by one
   * thread is visible to others; a race between two readers only repeats a conversion that gives
   * the same result.
   */
  private volatile Object instruction_ = "";
  /**
   * After parsing, the field holds the raw ByteString. The first call decodes it as UTF-8 and
   * stores the String back, so later calls return without decoding.
   */
  public String getInstruction() {
    Object ref = instruction_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      instruction_ = s;
      return s;
    }
  }
  /**
   * Reverse of getInstruction: encodes a String once and caches the ByteString. The next
   * getInstruction then decodes again, so alternating calls between the two getters convert every
   * time.
   */
  public ByteString getInstructionBytes() {
    Object ref = instruction_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      instruction_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 2, an int32 with bit 0x2 and wire tag 2 << 3 | 0 = 16 (wire type 0 is varint). getX
   * returns 0 both when the field is unset and when it was set to 0; only hasX tells the two
   * apart.
   */
  public static final int X_FIELD_NUMBER = 2;
  public boolean hasX() {
    return ((bitField0_ & 0x00000002) != 0);
  }
  private int x_ = 0;
  public int getX() {
    return x_;
  }
  /**
   * Field 3, bit 0x4, wire tag 3 << 3 = 24.
   */
  public static final int Y_FIELD_NUMBER = 3;
  public boolean hasY() {
    return ((bitField0_ & 0x00000004) != 0);
  }
  private int y_ = 0;
  public int getY() {
    return y_;
  }
  /**
   * Field 4, bit 0x8, wire tag 32.
   */
  public static final int WIDTH_FIELD_NUMBER = 4;
  public boolean hasWidth() {
    return ((bitField0_ & 0x00000008) != 0);
  }
  private int width_ = 0;
  public int getWidth() {
    return width_;
  }
  /**
   * Field 5, bit 0x10, wire tag 40.
   */
  public static final int HEIGHT_FIELD_NUMBER = 5;
  public boolean hasHeight() {
    return ((bitField0_ & 0x00000010) != 0);
  }
  private int height_ = 0;
  public int getHeight() {
    return height_;
  }
  /**
   * Field 6, bit 0x20, wire tag 48.
   */
  public static final int X1_FIELD_NUMBER = 6;
  public boolean hasX1() {
    return ((bitField0_ & 0x00000020) != 0);
  }
  private int x1_ = 0;
  public int getX1() {
    return x1_;
  }
  /**
   * Field 7, bit 0x40, wire tag 56.
   */
  public static final int Y1_FIELD_NUMBER = 7;
  public boolean hasY1() {
    return ((bitField0_ & 0x00000040) != 0);
  }
  private int y1_ = 0;
  public int getY1() {
    return y1_;
  }
  /**
   * Field 8, bit 0x80, wire tag 64.
   */
  public static final int X2_FIELD_NUMBER = 8;
  public boolean hasX2() {
    return ((bitField0_ & 0x00000080) != 0);
  }
  private int x2_ = 0;
  public int getX2() {
    return x2_;
  }
  /**
   * Field 9, bit 0x100, wire tag 72.
   */
  public static final int Y2_FIELD_NUMBER = 9;
  public boolean hasY2() {
    return ((bitField0_ & 0x00000100) != 0);
  }
  private int y2_ = 0;
  public int getY2() {
    return y2_;
  }
  /**
   * Field 10, a string with bit 0x200 and wire tag 10 << 3 | 2 = 82. Its getters follow the same
   * cache-in-place conversion as instruction.
   */
  public static final int STROKECOLOR_FIELD_NUMBER = 10;
  public boolean hasStrokeColor() {
    return ((bitField0_ & 0x00000200) != 0);
  }
  private volatile Object strokeColor_ = "";
  public String getStrokeColor() {
    Object ref = strokeColor_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      strokeColor_ = s;
      return s;
    }
  }
  public ByteString getStrokeColorBytes() {
    Object ref = strokeColor_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      strokeColor_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 11, a string with bit 0x400 and wire tag 90.
   */
  public static final int CAP_FIELD_NUMBER = 11;
  public boolean hasCap() {
    return ((bitField0_ & 0x00000400) != 0);
  }
  private volatile Object cap_ = "";
  public String getCap() {
    Object ref = cap_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      cap_ = s;
      return s;
    }
  }
  public ByteString getCapBytes() {
    Object ref = cap_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      cap_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 12, a string with bit 0x800 and wire tag 98.
   */
  public static final int JOIN_FIELD_NUMBER = 12;
  public boolean hasJoin() {
    return ((bitField0_ & 0x00000800) != 0);
  }
  private volatile Object join_ = "";
  public String getJoin() {
    Object ref = join_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      join_ = s;
      return s;
    }
  }
  public ByteString getJoinBytes() {
    Object ref = join_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      join_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 13, an int32 with bit 0x1000 and wire tag 104.
   */
  public static final int LINEWIDTH_FIELD_NUMBER = 13;
  public boolean hasLineWidth() {
    return ((bitField0_ & 0x00001000) != 0);
  }
  private int lineWidth_ = 0;
  public int getLineWidth() {
    return lineWidth_;
  }
  /**
   * Field 14, a string with bit 0x2000 and wire tag 114.
   */
  public static final int TEXT_FIELD_NUMBER = 14;
  public boolean hasText() {
    return ((bitField0_ & 0x00002000) != 0);
  }
  private volatile Object text_ = "";
  /**
   * Each call may swap text_ between its String and ByteString forms. Callers only ever see the
   * view they asked for, and the encoded bytes stay the same.
   */
  public String getText() {
    Object ref = text_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      text_ = s;
      return s;
    }
  }
  public ByteString getTextBytes() {
    Object ref = text_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      text_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 15, a string with bit 0x4000 and wire tag 122. It is the last field whose tag fits in a
   * single varint byte (122 < 128).
   */
  public static final int FONTWEIGHT_FIELD_NUMBER = 15;
  public boolean hasFontWeight() {
    return ((bitField0_ & 0x00004000) != 0);
  }
  private volatile Object fontWeight_ = "";
  public String getFontWeight() {
    Object ref = fontWeight_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      fontWeight_ = s;
      return s;
    }
  }
  public ByteString getFontWeightBytes() {
    Object ref = fontWeight_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      fontWeight_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 16, a string with bit 0x8000 and wire tag 16 << 3 | 2 = 130. Because 130 exceeds 127,
   * this field and every later one spend two bytes on the tag.
   */
  public static final int FONTNAME_FIELD_NUMBER = 16;
  public boolean hasFontName() {
    return ((bitField0_ & 0x00008000) != 0);
  }
  private volatile Object fontName_ = "";
  public String getFontName() {
    Object ref = fontName_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      fontName_ = s;
      return s;
    }
  }
  public ByteString getFontNameBytes() {
    Object ref = fontName_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      fontName_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 17, a string with bit 0x10000 and wire tag 138.
   */
  public static final int FILLCOLOR_FIELD_NUMBER = 17;
  public boolean hasFillColor() {
    return ((bitField0_ & 0x00010000) != 0);
  }
  private volatile Object fillColor_ = "";
  public String getFillColor() {
    Object ref = fillColor_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      fillColor_ = s;
      return s;
    }
  }
  public ByteString getFillColorBytes() {
    Object ref = fillColor_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      fillColor_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 18, a string with bit 0x20000 and wire tag 146. It is held as one string; nothing in
   * this class splits it or checks its contents.
   */
  public static final int POINTS_FIELD_NUMBER = 18;
  public boolean hasPoints() {
    return ((bitField0_ & 0x00020000) != 0);
  }
  private volatile Object points_ = "";
  public String getPoints() {
    Object ref = points_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      points_ = s;
      return s;
    }
  }
  public ByteString getPointsBytes() {
    Object ref = points_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      points_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 19, an int32 with bit 0x40000 and wire tag 152.
   */
  public static final int ARCWIDTH_FIELD_NUMBER = 19;
  public boolean hasArcWidth() {
    return ((bitField0_ & 0x00040000) != 0);
  }
  private int arcWidth_ = 0;
  public int getArcWidth() {
    return arcWidth_;
  }
  /**
   * Field 20, an int32 with bit 0x80000 and wire tag 160.
   */
  public static final int ARCHEIGHT_FIELD_NUMBER = 20;
  public boolean hasArcHeight() {
    return ((bitField0_ & 0x00080000) != 0);
  }
  private int arcHeight_ = 0;
  public int getArcHeight() {
    return arcHeight_;
  }
  /**
   * Field 21, a string with bit 0x100000 and wire tag 170.
   */
  public static final int LINESTYLE_FIELD_NUMBER = 21;
  public boolean hasLineStyle() {
    return ((bitField0_ & 0x00100000) != 0);
  }
  private volatile Object lineStyle_ = "";
  public String getLineStyle() {
    Object ref = lineStyle_;
    if (ref instanceof String) {
      return (String)ref;
    }
    else {
      ByteString bs = (ByteString)ref;
      String s = bs.toStringUtf8();
      lineStyle_ = s;
      return s;
    }
  }
  public ByteString getLineStyleBytes() {
    Object ref = lineStyle_;
    if (ref instanceof String) {
      ByteString b = ByteString.copyFromUtf8((String)ref);
      lineStyle_ = b;
      return b;
    }
    else {
      return (ByteString)ref;
    }
  }
  /**
   * Field 22, an int32 with bit 0x200000 and wire tag 176. No range or unit check is applied
   * anywhere in this class.
   */
  public static final int STARTANGLE_FIELD_NUMBER = 22;
  public boolean hasStartAngle() {
    return ((bitField0_ & 0x00200000) != 0);
  }
  private int startAngle_ = 0;
  public int getStartAngle() {
    return startAngle_;
  }
  /**
   * Field 23, an int32 with bit 0x400000 and wire tag 184.
   */
  public static final int ARCANGLE_FIELD_NUMBER = 23;
  public boolean hasArcAngle() {
    return ((bitField0_ & 0x00400000) != 0);
  }
  private int arcAngle_ = 0;
  public int getArcAngle() {
    return arcAngle_;
  }
  /**
   * Field 24, an int32 with bit 0x800000 and wire tag 192. Nothing here relates it to field 25.
   */
  public static final int INSTRUCTIONSTARTINDEX_FIELD_NUMBER = 24;
  public boolean hasInstructionStartIndex() {
    return ((bitField0_ & 0x00800000) != 0);
  }
  private int instructionStartIndex_ = 0;
  public int getInstructionStartIndex() {
    return instructionStartIndex_;
  }
  /**
   * Field 25, an int32 with bit 0x1000000 and wire tag 200.
   */
  public static final int INSTRUCTIONENDINDEX_FIELD_NUMBER = 25;
  public boolean hasInstructionEndIndex() {
    return ((bitField0_ & 0x01000000) != 0);
  }
  private int instructionEndIndex_ = 0;
  public int getInstructionEndIndex() {
    return instructionEndIndex_;
  }
  /**
   * Field 26, an int32 with wire tag 208. Its bit 0x2000000 is the highest one any code here sets.
   */
  public static final int WAVEOFFSET_FIELD_NUMBER = 26;
  public boolean hasWaveOffset() {
    return ((bitField0_ & 0x02000000) != 0);
  }
  private int waveOffset_ = 0;
  public int getWaveOffset() {
    return waveOffset_;
  }

  /**
   * Cache for isInitialized: -1 means not yet checked and 1 means checked. The code shown only
   * ever stores 1.
   */
  private byte memoizedIsInitialized = -1;
  /**
   * No field is checked, so the first call records 1 and every call returns true. As a result
   * Builder.build never reaches its uninitialized-message exception for this type.
   */
  public final boolean isInitialized() {
    byte isInitialized = memoizedIsInitialized;
    if (isInitialized == 1) {
      return true;
    }
    if (isInitialized == 0) {
      return false;
    }
    memoizedIsInitialized = 1;
    return true;
  }

  /**
   * Writes the present fields in ascending field-number order, then any unknown fields kept from
   * parsing. A field set to 0 or to an empty string is still written because only the presence bit
   * decides. For the same state, the bytes written add up to getSerializedSize.
   */
  public void writeTo(CodedOutputStream output)
                      throws IOException {
    if (((bitField0_ & 0x00000001) != 0)) {
      // writeString accepts the stored Object, whether String or ByteString, so serializing never
      // forces the getter's conversion.
      GeneratedMessage.writeString(output, 1, instruction_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      // int32 values are written as varints. A negative value such as -1 is sign-extended to 64
      // bits and takes ten bytes after its one-byte tag.
      output.writeInt32(2, x_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      output.writeInt32(3, y_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      output.writeInt32(4, width_);
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      output.writeInt32(5, height_);
    }
    if (((bitField0_ & 0x00000020) != 0)) {
      output.writeInt32(6, x1_);
    }
    if (((bitField0_ & 0x00000040) != 0)) {
      output.writeInt32(7, y1_);
    }
    if (((bitField0_ & 0x00000080) != 0)) {
      output.writeInt32(8, x2_);
    }
    if (((bitField0_ & 0x00000100) != 0)) {
      output.writeInt32(9, y2_);
    }
    if (((bitField0_ & 0x00000200) != 0)) {
      GeneratedMessage.writeString(output, 10, strokeColor_);
    }
    if (((bitField0_ & 0x00000400) != 0)) {
      GeneratedMessage.writeString(output, 11, cap_);
    }
    if (((bitField0_ & 0x00000800) != 0)) {
      GeneratedMessage.writeString(output, 12, join_);
    }
    if (((bitField0_ & 0x00001000) != 0)) {
      output.writeInt32(13, lineWidth_);
    }
    if (((bitField0_ & 0x00002000) != 0)) {
      GeneratedMessage.writeString(output, 14, text_);
    }
    if (((bitField0_ & 0x00004000) != 0)) {
      GeneratedMessage.writeString(output, 15, fontWeight_);
    }
    if (((bitField0_ & 0x00008000) != 0)) {
      GeneratedMessage.writeString(output, 16, fontName_);
    }
    if (((bitField0_ & 0x00010000) != 0)) {
      GeneratedMessage.writeString(output, 17, fillColor_);
    }
    if (((bitField0_ & 0x00020000) != 0)) {
      GeneratedMessage.writeString(output, 18, points_);
    }
    if (((bitField0_ & 0x00040000) != 0)) {
      output.writeInt32(19, arcWidth_);
    }
    if (((bitField0_ & 0x00080000) != 0)) {
      output.writeInt32(20, arcHeight_);
    }
    if (((bitField0_ & 0x00100000) != 0)) {
      GeneratedMessage.writeString(output, 21, lineStyle_);
    }
    if (((bitField0_ & 0x00200000) != 0)) {
      output.writeInt32(22, startAngle_);
    }
    if (((bitField0_ & 0x00400000) != 0)) {
      output.writeInt32(23, arcAngle_);
    }
    if (((bitField0_ & 0x00800000) != 0)) {
      output.writeInt32(24, instructionStartIndex_);
    }
    if (((bitField0_ & 0x01000000) != 0)) {
      output.writeInt32(25, instructionEndIndex_);
    }
    if (((bitField0_ & 0x02000000) != 0)) {
      output.writeInt32(26, waveOffset_);
    }
    // Unknown fields go last. Fields this class does not recognize therefore survive a
    // parse-then-write round trip.
    getUnknownFields().writeTo(output);
  }

  /**
   * The result is cached in memoizedSize, where -1 means not yet computed. The cache stays valid
   * because a message's present fields do not change after it is built.
   */
  public int getSerializedSize() {
    int size = memoizedSize;
    if (size != -1) {
      return size;
    }

    size = 0;
    if (((bitField0_ & 0x00000001) != 0)) {
      // Example: with instruction present and holding three ASCII characters, this adds 1 tag byte
      // + 1 length byte + 3 data bytes = 5.
      size += GeneratedMessage.computeStringSize(1, instruction_);
    }
    if (((bitField0_ & 0x00000002) != 0)) {
      // computeInt32Size counts the tag plus the varint. x = 5 gives 1 + 1 = 2 bytes, x = 300
      // gives 1 + 2 = 3, and x = -1 gives 1 + 10 = 11.
      size += CodedOutputStream
        .computeInt32Size(2, x_);
    }
    if (((bitField0_ & 0x00000004) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(3, y_);
    }
    if (((bitField0_ & 0x00000008) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(4, width_);
    }
    if (((bitField0_ & 0x00000010) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(5, height_);
    }
    if (((bitField0_ & 0x00000020) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(6, x1_);
    }
    if (((bitField0_ & 0x00000040) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(7, y1_);
    }
    if (((bitField0_ & 0x00000080) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(8, x2_);
    }
    if (((bitField0_ & 0x00000100) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(9, y2_);
    }
    if (((bitField0_ & 0x00000200) != 0)) {
      size += GeneratedMessage.computeStringSize(10, strokeColor_);
    }
    if (((bitField0_ & 0x00000400) != 0)) {
      size += GeneratedMessage.computeStringSize(11, cap_);
    }
    if (((bitField0_ & 0x00000800) != 0)) {
      size += GeneratedMessage.computeStringSize(12, join_);
    }
    if (((bitField0_ & 0x00001000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(13, lineWidth_);
    }
    if (((bitField0_ & 0x00002000) != 0)) {
      size += GeneratedMessage.computeStringSize(14, text_);
    }
    if (((bitField0_ & 0x00004000) != 0)) {
      size += GeneratedMessage.computeStringSize(15, fontWeight_);
    }
    if (((bitField0_ & 0x00008000) != 0)) {
      // Fields from 16 upward carry a two-byte tag, so fontName holding three ASCII characters
      // adds 2 + 1 + 3 = 6.
      size += GeneratedMessage.computeStringSize(16, fontName_);
    }
    if (((bitField0_ & 0x00010000) != 0)) {
      size += GeneratedMessage.computeStringSize(17, fillColor_);
    }
    if (((bitField0_ & 0x00020000) != 0)) {
      size += GeneratedMessage.computeStringSize(18, points_);
    }
    if (((bitField0_ & 0x00040000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(19, arcWidth_);
    }
    if (((bitField0_ & 0x00080000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(20, arcHeight_);
    }
    if (((bitField0_ & 0x00100000) != 0)) {
      size += GeneratedMessage.computeStringSize(21, lineStyle_);
    }
    if (((bitField0_ & 0x00200000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(22, startAngle_);
    }
    if (((bitField0_ & 0x00400000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(23, arcAngle_);
    }
    if (((bitField0_ & 0x00800000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(24, instructionStartIndex_);
    }
    if (((bitField0_ & 0x01000000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(25, instructionEndIndex_);
    }
    if (((bitField0_ & 0x02000000) != 0)) {
      size += CodedOutputStream
        .computeInt32Size(26, waveOffset_);
    }
    // Unknown fields are counted here as well, matching the last step of writeTo.
    size += getUnknownFields().getSerializedSize();
    memoizedSize = size;
    return size;
  }

  /**
   * Compares presence first and then value, field by field in number order, so a field set to 0
   * differs from an unset one. Strings are compared as decoded Strings, which may convert and
   * cache the ByteString of either side.
   */
  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof Instruction)) {
      // Any other object, including another message type, is handed to the superclass comparison.
      return super.equals(obj);
    }
    Instruction other = (Instruction) obj;

    // If exactly one side has the field, the messages differ regardless of values; when neither
    // has it, the stored values are ignored.
    if (hasInstruction() != other.hasInstruction()) {
      return false;
    }
    if (hasInstruction()) {
      if (!getInstruction()
            .equals(other.getInstruction())) {
        return false;
      }
    }
    if (hasX() != other.hasX()) {
      return false;
    }
    if (hasX()) {
      if (getX()
            != other.getX()) {
        return false;
      }
    }
    if (hasY() != other.hasY()) {
      return false;
    }
    if (hasY()) {
      if (getY()
            != other.getY()) {
        return false;
      }
    }
    if (hasWidth() != other.hasWidth()) {
      return false;
    }
    if (hasWidth()) {
      if (getWidth()
            != other.getWidth()) {
        return false;
      }
    }
    if (hasHeight() != other.hasHeight()) {
      return false;
    }
    if (hasHeight()) {
      if (getHeight()
            != other.getHeight()) {
        return false;
      }
    }
    if (hasX1() != other.hasX1()) {
      return false;
    }
    if (hasX1()) {
      if (getX1()
            != other.getX1()) {
        return false;
      }
    }
    if (hasY1() != other.hasY1()) {
      return false;
    }
    if (hasY1()) {
      if (getY1()
            != other.getY1()) {
        return false;
      }
    }
    if (hasX2() != other.hasX2()) {
      return false;
    }
    if (hasX2()) {
      if (getX2()
            != other.getX2()) {
        return false;
      }
    }
    if (hasY2() != other.hasY2()) {
      return false;
    }
    if (hasY2()) {
      if (getY2()
            != other.getY2()) {
        return false;
      }
    }
    if (hasStrokeColor() != other.hasStrokeColor()) {
      return false;
    }
    if (hasStrokeColor()) {
      if (!getStrokeColor()
            .equals(other.getStrokeColor())) {
        return false;
      }
    }
    if (hasCap() != other.hasCap()) {
      return false;
    }
    if (hasCap()) {
      if (!getCap()
            .equals(other.getCap())) {
        return false;
      }
    }
    if (hasJoin() != other.hasJoin()) {
      return false;
    }
    if (hasJoin()) {
      if (!getJoin()
            .equals(other.getJoin())) {
        return false;
      }
    }
    if (hasLineWidth() != other.hasLineWidth()) {
      return false;
    }
    if (hasLineWidth()) {
      if (getLineWidth()
            != other.getLineWidth()) {
        return false;
      }
    }
    if (hasText() != other.hasText()) {
      return false;
    }
    if (hasText()) {
      if (!getText()
            .equals(other.getText())) {
        return false;
      }
    }
    if (hasFontWeight() != other.hasFontWeight()) {
      return false;
    }
    if (hasFontWeight()) {
      if (!getFontWeight()
            .equals(other.getFontWeight())) {
        return false;
      }
    }
    if (hasFontName() != other.hasFontName()) {
      return false;
    }
    if (hasFontName()) {
      if (!getFontName()
            .equals(other.getFontName())) {
        return false;
      }
    }
    if (hasFillColor() != other.hasFillColor()) {
      return false;
    }
    if (hasFillColor()) {
      if (!getFillColor()
            .equals(other.getFillColor())) {
        return false;
      }
    }
    if (hasPoints() != other.hasPoints()) {
      return false;
    }
    if (hasPoints()) {
      if (!getPoints()
            .equals(other.getPoints())) {
        return false;
      }
    }
    if (hasArcWidth() != other.hasArcWidth()) {
      return false;
    }
    if (hasArcWidth()) {
      if (getArcWidth()
            != other.getArcWidth()) {
        return false;
      }
    }
    if (hasArcHeight() != other.hasArcHeight()) {
      return false;
    }
    if (hasArcHeight()) {
      if (getArcHeight()
            != other.getArcHeight()) {
        return false;
      }
    }
    if (hasLineStyle() != other.hasLineStyle()) {
      return false;
    }
    if (hasLineStyle()) {
      if (!getLineStyle()
            .equals(other.getLineStyle())) {
        return false;
      }
    }
    if (hasStartAngle() != other.hasStartAngle()) {
      return false;
    }
    if (hasStartAngle()) {
      if (getStartAngle()
            != other.getStartAngle()) {
        return false;
      }
    }
    if (hasArcAngle() != other.hasArcAngle()) {
      return false;
    }
    if (hasArcAngle()) {
      if (getArcAngle()
            != other.getArcAngle()) {
        return false;
      }
    }
    if (hasInstructionStartIndex() != other.hasInstructionStartIndex()) {
      return false;
    }
    if (hasInstructionStartIndex()) {
      if (getInstructionStartIndex()
            != other.getInstructionStartIndex()) {
        return false;
      }
    }
    if (hasInstructionEndIndex() != other.hasInstructionEndIndex()) {
      return false;
    }
    if (hasInstructionEndIndex()) {
      if (getInstructionEndIndex()
            != other.getInstructionEndIndex()) {
        return false;
      }
    }
    if (hasWaveOffset() != other.hasWaveOffset()) {
      return false;
    }
    if (hasWaveOffset()) {
      if (getWaveOffset()
            != other.getWaveOffset()) {
        return false;
      }
    }
    // Unknown fields must match too, so two messages parsed from inputs with different
    // unrecognized fields are not equal.
    if (!getUnknownFields().equals(other.getUnknownFields())) {
      return false;
    }
    return true;
  }

  /**
   * The hash is cached in memoizedHashCode, where 0 means not computed. A hash that comes out as
   * exactly 0 is therefore recomputed on every call.
   */
  @Override
  public int hashCode() {
    if (memoizedHashCode != 0) {
      return memoizedHashCode;
    }
    // Starts at 41 and folds in the descriptor with 19. Each present field then mixes in its
    // number with 37 and its value with 53, and unknown fields are mixed in last with 29. Unset
    // fields add nothing, which keeps hashCode consistent with equals.
    int hash = 41;
    hash = (19 * hash) + getDescriptor().hashCode();
    if (hasInstruction()) {
      hash = (37 * hash) + INSTRUCTION_FIELD_NUMBER;
      hash = (53 * hash) + getInstruction().hashCode();
    }
    if (hasX()) {
      // Example with x = 7: if h is the running value, this step gives 37h + 2 and the next gives
      // 53(37h + 2) + 7. Overflow wraps silently in int arithmetic.
      hash = (37 * hash) + X_FIELD_NUMBER;
      hash = (53 * hash) + getX();
    }
    if (hasY()) {
      hash = (37 * hash) + Y_FIELD_NUMBER;
      hash = (53 * hash) + getY();
    }
    if (hasWidth()) {
      hash = (37 * hash) + WIDTH_FIELD_NUMBER;
      hash = (53 * hash) + getWidth();
    }
    if (hasHeight()) {
      hash = (37 * hash) + HEIGHT_FIELD_NUMBER;
      hash = (53 * hash) + getHeight();
    }
    if (hasX1()) {
      hash = (37 * hash) + X1_FIELD_NUMBER;
      hash = (53 * hash) + getX1();
    }
    if (hasY1()) {
      hash = (37 * hash) + Y1_FIELD_NUMBER;
      hash = (53 * hash) + getY1();
    }
    if (hasX2()) {
      hash = (37 * hash) + X2_FIELD_NUMBER;
      hash = (53 * hash) + getX2();
    }
    if (hasY2()) {
      hash = (37 * hash) + Y2_FIELD_NUMBER;
      hash = (53 * hash) + getY2();
    }
    if (hasStrokeColor()) {
      hash = (37 * hash) + STROKECOLOR_FIELD_NUMBER;
      hash = (53 * hash) + getStrokeColor().hashCode();
    }
    if (hasCap()) {
      hash = (37 * hash) + CAP_FIELD_NUMBER;
      hash = (53 * hash) + getCap().hashCode();
    }
    if (hasJoin()) {
      hash = (37 * hash) + JOIN_FIELD_NUMBER;
      hash = (53 * hash) + getJoin().hashCode();
    }
    if (hasLineWidth()) {
      hash = (37 * hash) + LINEWIDTH_FIELD_NUMBER;
      hash = (53 * hash) + getLineWidth();
    }
    if (hasText()) {
      hash = (37 * hash) + TEXT_FIELD_NUMBER;
      hash = (53 * hash) + getText().hashCode();
    }
    if (hasFontWeight()) {
      hash = (37 * hash) + FONTWEIGHT_FIELD_NUMBER;
      hash = (53 * hash) + getFontWeight().hashCode();
    }
    if (hasFontName()) {
      hash = (37 * hash) + FONTNAME_FIELD_NUMBER;
      hash = (53 * hash) + getFontName().hashCode();
    }
    if (hasFillColor()) {
      hash = (37 * hash) + FILLCOLOR_FIELD_NUMBER;
      hash = (53 * hash) + getFillColor().hashCode();
    }
    if (hasPoints()) {
      hash = (37 * hash) + POINTS_FIELD_NUMBER;
      hash = (53 * hash) + getPoints().hashCode();
    }
    if (hasArcWidth()) {
      hash = (37 * hash) + ARCWIDTH_FIELD_NUMBER;
      hash = (53 * hash) + getArcWidth();
    }
    if (hasArcHeight()) {
      hash = (37 * hash) + ARCHEIGHT_FIELD_NUMBER;
      hash = (53 * hash) + getArcHeight();
    }
    if (hasLineStyle()) {
      hash = (37 * hash) + LINESTYLE_FIELD_NUMBER;
      hash = (53 * hash) + getLineStyle().hashCode();
    }
    if (hasStartAngle()) {
      hash = (37 * hash) + STARTANGLE_FIELD_NUMBER;
      hash = (53 * hash) + getStartAngle();
    }
    if (hasArcAngle()) {
      hash = (37 * hash) + ARCANGLE_FIELD_NUMBER;
      hash = (53 * hash) + getArcAngle();
    }
    if (hasInstructionStartIndex()) {
      hash = (37 * hash) + INSTRUCTIONSTARTINDEX_FIELD_NUMBER;
      hash = (53 * hash) + getInstructionStartIndex();
    }
    if (hasInstructionEndIndex()) {
      hash = (37 * hash) + INSTRUCTIONENDINDEX_FIELD_NUMBER;
      hash = (53 * hash) + getInstructionEndIndex();
    }
    if (hasWaveOffset()) {
      hash = (37 * hash) + WAVEOFFSET_FIELD_NUMBER;
      hash = (53 * hash) + getWaveOffset();
    }
    hash = (29 * hash) + getUnknownFields().hashCode();
    memoizedHashCode = hash;
    return hash;
  }

  /**
   * Each parseFrom overload hands the raw input to PARSER. Malformed bytes surface as
   * InvalidProtocolBufferException.
   */
  public static Instruction parseFrom(
      ByteBuffer data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  /**
   * Same as the overload above, with the extension registry passed on to PARSER.
   */
  public static Instruction parseFrom(
      ByteBuffer data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Instruction parseFrom(ByteString data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Instruction parseFrom(
      ByteString data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  public static Instruction parseFrom(byte[] data)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data);
  }
  public static Instruction parseFrom(
      byte[] data,
      ExtensionRegistryLite extensionRegistry)
      throws InvalidProtocolBufferException {
    return PARSER.parseFrom(data, extensionRegistry);
  }
  /**
   * Stream overloads go through parseWithIOException so that an IOException from the stream
   * reaches the caller as such rather than wrapped.
   */
  public static Instruction parseFrom(InputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static Instruction parseFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Reads a varint length prefix and then exactly that many bytes, so several messages can be read
   * one after another from one stream. Returns null when the stream is already at its end.
   */
  public static Instruction parseDelimitedFrom(InputStream input)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input);
  }

  public static Instruction parseDelimitedFrom(
      InputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseDelimitedWithIOException(PARSER, input, extensionRegistry);
  }
  /**
   * Parsing stops at a zero tag, which readTag returns at the end of input or at the stream's
   * current limit.
   */
  public static Instruction parseFrom(CodedInputStream input)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input);
  }
  public static Instruction parseFrom(
      CodedInputStream input,
      ExtensionRegistryLite extensionRegistry)
      throws IOException {
    return GeneratedMessage.parseWithIOException(PARSER, input, extensionRegistry);
  }

  /**
   * Every new builder comes from DEFAULT_INSTANCE.toBuilder(), which yields an empty Builder.
   */
  public Builder newBuilderForType() { return newBuilder(); }
  public static Builder newBuilder() {
    return DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Starts from an empty builder and copies each present field and the unknown fields of
   * prototype.
   */
  public static Builder newBuilder(Instruction prototype) {
    return DEFAULT_INSTANCE.toBuilder().mergeFrom(prototype);
  }
  /**
   * The default instance has nothing to copy, so a blank Builder is returned directly. Otherwise
   * mergeFrom copies the present fields and the unknown fields.
   */
  public Builder toBuilder() {
    return this == DEFAULT_INSTANCE
        ? new Builder() : new Builder().mergeFrom(this);
  }

  /**
   * Builder tied to a parent, which is notified through onChanged when this builder sits inside
   * another message's builder.
   */
  @Override
  protected Builder newBuilderForType(
      BuilderParent parent) {
    Builder builder = new Builder(parent);
    return builder;
  }
  /**
   * Mutable staging area with its own bitField0_ and field copies. Setters set the bit and call
   * onChanged, clear methods drop the bit, and buildPartial copies the set fields into a new
   * message. Changing the builder after a build does not affect the message already built.
   */
  public static final class Builder extends
      GeneratedMessage.Builder<Builder> implements
      InstructionOrBuilder {
    public static final Descriptors.Descriptor
        getDescriptor() {
      return InstructionsProto.internal_static_waveviewer_Instruction_descriptor;
    }

    protected FieldAccessorTable
        internalGetFieldAccessorTable() {
      return InstructionsProto.internal_static_waveviewer_Instruction_fieldAccessorTable
          .ensureFieldAccessorsInitialized(
              Instruction.class, Builder.class);
    }

    // Construct using ro.evvono.dvt.draw.render.canvas.Instruction.newBuilder()
    private Builder() {

    }

    /**
     * Constructor for nested use; the parent receives change notifications.
     */
    private Builder(
        BuilderParent parent) {
      super(parent);

    }
    /**
     * Resets every field and every presence bit after super.clear() drops the unknown fields.
     * Messages built earlier keep their values, because buildPartial copied them out.
     */
    @Override
    public Builder clear() {
      super.clear();
      bitField0_ = 0;
      instruction_ = "";
      x_ = 0;
      y_ = 0;
      width_ = 0;
      height_ = 0;
      x1_ = 0;
      y1_ = 0;
      x2_ = 0;
      y2_ = 0;
      strokeColor_ = "";
      cap_ = "";
      join_ = "";
      lineWidth_ = 0;
      text_ = "";
      fontWeight_ = "";
      fontName_ = "";
      fillColor_ = "";
      points_ = "";
      arcWidth_ = 0;
      arcHeight_ = 0;
      lineStyle_ = "";
      startAngle_ = 0;
      arcAngle_ = 0;
      instructionStartIndex_ = 0;
      instructionEndIndex_ = 0;
      waveOffset_ = 0;
      return this;
    }

    @Override
    public Descriptors.Descriptor
        getDescriptorForType() {
      return InstructionsProto.internal_static_waveviewer_Instruction_descriptor;
    }

    /**
     * The default instance returned here is the same object that mergeFrom(Instruction) tests
     * against by reference.
     */
    @Override
    public Instruction getDefaultInstanceForType() {
      return Instruction.getDefaultInstance();
    }

    /**
     * buildPartial plus the initialization check, which this type always passes.
     */
    @Override
    public Instruction build() {
      Instruction result = buildPartial();
      if (!result.isInitialized()) {
        throw newUninitializedMessageException(result);
      }
      return result;
    }

    @Override
    public Instruction buildPartial() {
      Instruction result = new Instruction(this);
      // Skips the copy entirely for an empty builder; the result then equals the default instance
      // in content.
      if (bitField0_ != 0) { buildPartial0(result); }
      onBuilt();
      return result;
    }

    /**
     * Copies each field whose bit is set in the builder and collects the same bits, then ORs them
     * into the result. Example: a builder with x and text set has bits 0x2 | 0x2000 = 0x2002, so
     * only x_ and text_ are copied, and the result's hasX and hasText return true.
     */
    private void buildPartial0(Instruction result) {
      int from_bitField0_ = bitField0_;
      int to_bitField0_ = 0;
      if (((from_bitField0_ & 0x00000001) != 0)) {
        // String fields pass the stored object along unchanged, String or ByteString, so no
        // conversion happens at build time.
        result.instruction_ = instruction_;
        to_bitField0_ |= 0x00000001;
      }
      if (((from_bitField0_ & 0x00000002) != 0)) {
        result.x_ = x_;
        to_bitField0_ |= 0x00000002;
      }
      if (((from_bitField0_ & 0x00000004) != 0)) {
        result.y_ = y_;
        to_bitField0_ |= 0x00000004;
      }
      if (((from_bitField0_ & 0x00000008) != 0)) {
        result.width_ = width_;
        to_bitField0_ |= 0x00000008;
      }
      if (((from_bitField0_ & 0x00000010) != 0)) {
        result.height_ = height_;
        to_bitField0_ |= 0x00000010;
      }
      if (((from_bitField0_ & 0x00000020) != 0)) {
        result.x1_ = x1_;
        to_bitField0_ |= 0x00000020;
      }
      if (((from_bitField0_ & 0x00000040) != 0)) {
        result.y1_ = y1_;
        to_bitField0_ |= 0x00000040;
      }
      if (((from_bitField0_ & 0x00000080) != 0)) {
        result.x2_ = x2_;
        to_bitField0_ |= 0x00000080;
      }
      if (((from_bitField0_ & 0x00000100) != 0)) {
        result.y2_ = y2_;
        to_bitField0_ |= 0x00000100;
      }
      if (((from_bitField0_ & 0x00000200) != 0)) {
        result.strokeColor_ = strokeColor_;
        to_bitField0_ |= 0x00000200;
      }
      if (((from_bitField0_ & 0x00000400) != 0)) {
        result.cap_ = cap_;
        to_bitField0_ |= 0x00000400;
      }
      if (((from_bitField0_ & 0x00000800) != 0)) {
        result.join_ = join_;
        to_bitField0_ |= 0x00000800;
      }
      if (((from_bitField0_ & 0x00001000) != 0)) {
        result.lineWidth_ = lineWidth_;
        to_bitField0_ |= 0x00001000;
      }
      if (((from_bitField0_ & 0x00002000) != 0)) {
        result.text_ = text_;
        to_bitField0_ |= 0x00002000;
      }
      if (((from_bitField0_ & 0x00004000) != 0)) {
        result.fontWeight_ = fontWeight_;
        to_bitField0_ |= 0x00004000;
      }
      if (((from_bitField0_ & 0x00008000) != 0)) {
        result.fontName_ = fontName_;
        to_bitField0_ |= 0x00008000;
      }
      if (((from_bitField0_ & 0x00010000) != 0)) {
        result.fillColor_ = fillColor_;
        to_bitField0_ |= 0x00010000;
      }
      if (((from_bitField0_ & 0x00020000) != 0)) {
        result.points_ = points_;
        to_bitField0_ |= 0x00020000;
      }
      if (((from_bitField0_ & 0x00040000) != 0)) {
        result.arcWidth_ = arcWidth_;
        to_bitField0_ |= 0x00040000;
      }
      if (((from_bitField0_ & 0x00080000) != 0)) {
        result.arcHeight_ = arcHeight_;
        to_bitField0_ |= 0x00080000;
      }
      if (((from_bitField0_ & 0x00100000) != 0)) {
        result.lineStyle_ = lineStyle_;
        to_bitField0_ |= 0x00100000;
      }
      if (((from_bitField0_ & 0x00200000) != 0)) {
        result.startAngle_ = startAngle_;
        to_bitField0_ |= 0x00200000;
      }
      if (((from_bitField0_ & 0x00400000) != 0)) {
        result.arcAngle_ = arcAngle_;
        to_bitField0_ |= 0x00400000;
      }
      if (((from_bitField0_ & 0x00800000) != 0)) {
        result.instructionStartIndex_ = instructionStartIndex_;
        to_bitField0_ |= 0x00800000;
      }
      if (((from_bitField0_ & 0x01000000) != 0)) {
        result.instructionEndIndex_ = instructionEndIndex_;
        to_bitField0_ |= 0x01000000;
      }
      if (((from_bitField0_ & 0x02000000) != 0)) {
        result.waveOffset_ = waveOffset_;
        to_bitField0_ |= 0x02000000;
      }
      // OR rather than assignment keeps any bits already on the result. Here the result starts
      // with zero bits.
      result.bitField0_ |= to_bitField0_;
    }

    /**
     * Fast path for another Instruction. Any other Message type goes through the superclass's
     * descriptor-based merge.
     */
    @Override
    public Builder mergeFrom(Message other) {
      if (other instanceof Instruction) {
        return mergeFrom((Instruction)other);
      } else {
        super.mergeFrom(other);
        return this;
      }
    }

    /**
     * Overwrites this builder's value for each field present in other and leaves the fields absent
     * from other untouched; unknown fields are merged as well. Returning early for the default
     * instance is correct because it has no bits set.
     */
    public Builder mergeFrom(Instruction other) {
      if (other == Instruction.getDefaultInstance()) return this;
      if (other.hasInstruction()) {
        // Copies the raw String or ByteString and sets the bit directly. This skips
        // setInstruction's null check and the UTF-8 recheck of setInstructionBytes, since other's
        // value already passed those when it was stored.
        instruction_ = other.instruction_;
        bitField0_ |= 0x00000001;
        onChanged();
      }
      if (other.hasX()) {
        // Int fields go through their setters, which set the presence bit and call onChanged.
        setX(other.getX());
      }
      if (other.hasY()) {
        setY(other.getY());
      }
      if (other.hasWidth()) {
        setWidth(other.getWidth());
      }
      if (other.hasHeight()) {
        setHeight(other.getHeight());
      }
      if (other.hasX1()) {
        setX1(other.getX1());
      }
      if (other.hasY1()) {
        setY1(other.getY1());
      }
      if (other.hasX2()) {
        setX2(other.getX2());
      }
      if (other.hasY2()) {
        setY2(other.getY2());
      }
      if (other.hasStrokeColor()) {
        // Like instruction, the raw object is shared with other without conversion.
        strokeColor_ = other.strokeColor_;
        bitField0_ |= 0x00000200;
        onChanged();
      }
      if (other.hasCap()) {
        cap_ = other.cap_;
        bitField0_ |= 0x00000400;
        onChanged();
      }
      if (other.hasJoin()) {
        join_ = other.join_;
        bitField0_ |= 0x00000800;
        onChanged();
      }
      if (other.hasLineWidth()) {
        setLineWidth(other.getLineWidth());
      }
      if (other.hasText()) {
        text_ = other.text_;
        bitField0_ |= 0x00002000;
        onChanged();
      }
      if (other.hasFontWeight()) {
        fontWeight_ = other.fontWeight_;
        bitField0_ |= 0x00004000;
        onChanged();
      }
      if (other.hasFontName()) {
        fontName_ = other.fontName_;
        bitField0_ |= 0x00008000;
        onChanged();
      }
      if (other.hasFillColor()) {
        fillColor_ = other.fillColor_;
        bitField0_ |= 0x00010000;
        onChanged();
      }
      if (other.hasPoints()) {
        points_ = other.points_;
        bitField0_ |= 0x00020000;
        onChanged();
      }
      if (other.hasArcWidth()) {
        setArcWidth(other.getArcWidth());
      }
      if (other.hasArcHeight()) {
        setArcHeight(other.getArcHeight());
      }
      if (other.hasLineStyle()) {
        lineStyle_ = other.lineStyle_;
        bitField0_ |= 0x00100000;
        onChanged();
      }
      if (other.hasStartAngle()) {
        setStartAngle(other.getStartAngle());
      }
      if (other.hasArcAngle()) {
        setArcAngle(other.getArcAngle());
      }
      if (other.hasInstructionStartIndex()) {
        setInstructionStartIndex(other.getInstructionStartIndex());
      }
      if (other.hasInstructionEndIndex()) {
        setInstructionEndIndex(other.getInstructionEndIndex());
      }
      if (other.hasWaveOffset()) {
        setWaveOffset(other.getWaveOffset());
      }
      this.mergeUnknownFields(other.getUnknownFields());
      // One final notification covers the unknown-field merge even when other had no fields
      // present.
      onChanged();
      return this;
    }

    /**
     * The builder also reports initialized, since no field is checked.
     */
    @Override
    public final boolean isInitialized() {
      return true;
    }

    /**
     * Reads tag after tag and stores each recognized field, setting its bit. A field that appears
     * more than once keeps the last value read, and fields absent from the input keep their
     * current builder values, so parsing into a non-empty builder merges.
     */
    @Override
    public Builder mergeFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws IOException {
      // A registry is required even though it is only used when handling unknown fields.
      if (extensionRegistry == null) {
        throw new NullPointerException();
      }
      try {
        boolean done = false;
        while (!done) {
          // Each tag is the field number shifted left by three, ORed with the wire type: 0 for the
          // varint int fields and 2 for the length-delimited strings.
          int tag = input.readTag();
          switch (tag) {
            // readTag returns 0 at the end of input or at the stream's current limit, which ends
            // the loop normally.
            case 0:
              done = true;
              break;
            case 10: {
              // readStringRequireUtf8 throws InvalidProtocolBufferException on invalid UTF-8, so
              // only valid text reaches the String fields.
              instruction_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000001;
              break;
            } // case 10
            case 16: {
              // Tag 16 is 2 << 3 | 0. The varint is read and truncated to 32 bits.
              x_ = input.readInt32();
              bitField0_ |= 0x00000002;
              break;
            } // case 16
            case 24: {
              y_ = input.readInt32();
              bitField0_ |= 0x00000004;
              break;
            } // case 24
            case 32: {
              width_ = input.readInt32();
              bitField0_ |= 0x00000008;
              break;
            } // case 32
            case 40: {
              height_ = input.readInt32();
              bitField0_ |= 0x00000010;
              break;
            } // case 40
            case 48: {
              x1_ = input.readInt32();
              bitField0_ |= 0x00000020;
              break;
            } // case 48
            case 56: {
              y1_ = input.readInt32();
              bitField0_ |= 0x00000040;
              break;
            } // case 56
            case 64: {
              x2_ = input.readInt32();
              bitField0_ |= 0x00000080;
              break;
            } // case 64
            case 72: {
              y2_ = input.readInt32();
              bitField0_ |= 0x00000100;
              break;
            } // case 72
            case 82: {
              strokeColor_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000200;
              break;
            } // case 82
            case 90: {
              cap_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000400;
              break;
            } // case 90
            case 98: {
              join_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00000800;
              break;
            } // case 98
            case 104: {
              lineWidth_ = input.readInt32();
              bitField0_ |= 0x00001000;
              break;
            } // case 104
            case 114: {
              text_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00002000;
              break;
            } // case 114
            case 122: {
              fontWeight_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00004000;
              break;
            } // case 122
            // Tag 130 = 16 << 3 | 2 takes two bytes on the wire, but readTag returns the decoded
            // int, so the case compares against 130.
            case 130: {
              fontName_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00008000;
              break;
            } // case 130
            case 138: {
              fillColor_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00010000;
              break;
            } // case 138
            case 146: {
              points_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00020000;
              break;
            } // case 146
            case 152: {
              arcWidth_ = input.readInt32();
              bitField0_ |= 0x00040000;
              break;
            } // case 152
            case 160: {
              arcHeight_ = input.readInt32();
              bitField0_ |= 0x00080000;
              break;
            } // case 160
            case 170: {
              lineStyle_ = input.readStringRequireUtf8();
              bitField0_ |= 0x00100000;
              break;
            } // case 170
            case 176: {
              startAngle_ = input.readInt32();
              bitField0_ |= 0x00200000;
              break;
            } // case 176
            case 184: {
              arcAngle_ = input.readInt32();
              bitField0_ |= 0x00400000;
              break;
            } // case 184
            case 192: {
              instructionStartIndex_ = input.readInt32();
              bitField0_ |= 0x00800000;
              break;
            } // case 192
            case 200: {
              instructionEndIndex_ = input.readInt32();
              bitField0_ |= 0x01000000;
              break;
            } // case 200
            case 208: {
              waveOffset_ = input.readInt32();
              bitField0_ |= 0x02000000;
              break;
            } // case 208
            // Unrecognized tags are stored as unknown fields. This includes a known field number
            // with an unexpected wire type, such as x sent as tag 2 << 3 | 2 = 18. A false return
            // means an end-group tag closed the message.
            default: {
              if (!super.parseUnknownField(input, extensionRegistry, tag)) {
                done = true; // was an endgroup tag
              }
              break;
            } // default:
          } // switch (tag)
        } // while (!done)
      } catch (InvalidProtocolBufferException e) {
        // unwrapIOException rethrows the underlying IOException when the parse error wrapped one,
        // and otherwise the parse error itself.
        throw e.unwrapIOException();
      } finally {
        // Runs even on failure, so a parent builder learns of fields already stored before the
        // error.
        onChanged();
      } // finally
      return this;
    }
    /**
     * The builder's presence bits, laid out like the message's: field n uses bit 1 << (n - 1).
     */
    private int bitField0_;

    /**
     * Not volatile, unlike the message's field, so the builder's lazy conversions carry no
     * cross-thread visibility guarantee.
     */
    private Object instruction_ = "";
    public boolean hasInstruction() {
      return ((bitField0_ & 0x00000001) != 0);
    }
    /**
     * Converts and caches like the message getter, but reads the builder's current value, which
     * later setters can replace.
     */
    public String getInstruction() {
      Object ref = instruction_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        instruction_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getInstructionBytes() {
      Object ref = instruction_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        instruction_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * Rejects null with NullPointerException. Any non-null String marks the field present.
     */
    public Builder setInstruction(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      instruction_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }
    /**
     * Restores the default instance's value and drops the bit, so hasInstruction becomes false and
     * writeTo skips the field.
     */
    public Builder clearInstruction() {
      instruction_ = getDefaultInstance().getInstruction();
      bitField0_ = (bitField0_ & ~0x00000001);
      onChanged();
      return this;
    }
    /**
     * Rejects null and bytes that are not valid UTF-8 before storing the ByteString, so the later
     * toStringUtf8 decode gives back exactly the stored text.
     */
    public Builder setInstructionBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      instruction_ = value;
      bitField0_ |= 0x00000001;
      onChanged();
      return this;
    }

    private int x_ ;
    public boolean hasX() {
      return ((bitField0_ & 0x00000002) != 0);
    }
    public int getX() {
      return x_;
    }
    /**
     * No range check: any int, negative ones included, is stored and marked present.
     */
    public Builder setX(int value) {

      x_ = value;
      bitField0_ |= 0x00000002;
      onChanged();
      return this;
    }
    /**
     * Clears the bit and zeroes the value, so afterwards hasX is false and getX returns 0.
     */
    public Builder clearX() {
      bitField0_ = (bitField0_ & ~0x00000002);
      x_ = 0;
      onChanged();
      return this;
    }

    /**
     * Builder copy of field 3: setY ORs in 0x4 and clearY masks it out with ~0x4.
     */
    private int y_ ;
    public boolean hasY() {
      return ((bitField0_ & 0x00000004) != 0);
    }
    public int getY() {
      return y_;
    }
    public Builder setY(int value) {

      y_ = value;
      bitField0_ |= 0x00000004;
      onChanged();
      return this;
    }
    public Builder clearY() {
      bitField0_ = (bitField0_ & ~0x00000004);
      y_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 4. A width set to 0 is still serialized, as tag 32 followed by one zero byte, two
     * bytes in all.
     */
    private int width_ ;
    public boolean hasWidth() {
      return ((bitField0_ & 0x00000008) != 0);
    }
    public int getWidth() {
      return width_;
    }
    public Builder setWidth(int value) {

      width_ = value;
      bitField0_ |= 0x00000008;
      onChanged();
      return this;
    }
    public Builder clearWidth() {
      bitField0_ = (bitField0_ & ~0x00000008);
      width_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 5. mergeFrom(Instruction) calls setHeight only when the source has bit 0x10.
     */
    private int height_ ;
    public boolean hasHeight() {
      return ((bitField0_ & 0x00000010) != 0);
    }
    public int getHeight() {
      return height_;
    }
    public Builder setHeight(int value) {

      height_ = value;
      bitField0_ |= 0x00000010;
      onChanged();
      return this;
    }
    public Builder clearHeight() {
      bitField0_ = (bitField0_ & ~0x00000010);
      height_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 6, bit 0x20. The stream parser assigns it directly on tag 48 without calling setX1, so
     * onChanged fires once, at the end of parsing.
     */
    private int x1_ ;
    public boolean hasX1() {
      return ((bitField0_ & 0x00000020) != 0);
    }
    public int getX1() {
      return x1_;
    }
    public Builder setX1(int value) {

      x1_ = value;
      bitField0_ |= 0x00000020;
      onChanged();
      return this;
    }
    public Builder clearX1() {
      bitField0_ = (bitField0_ & ~0x00000020);
      x1_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 7, bit 0x40. clearY1 leaves the other bits alone; for example 0x60 becomes 0x20.
     */
    private int y1_ ;
    public boolean hasY1() {
      return ((bitField0_ & 0x00000040) != 0);
    }
    public int getY1() {
      return y1_;
    }
    public Builder setY1(int value) {

      y1_ = value;
      bitField0_ |= 0x00000040;
      onChanged();
      return this;
    }
    public Builder clearY1() {
      bitField0_ = (bitField0_ & ~0x00000040);
      y1_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 8, bit 0x80.
     */
    private int x2_ ;
    public boolean hasX2() {
      return ((bitField0_ & 0x00000080) != 0);
    }
    public int getX2() {
      return x2_;
    }
    public Builder setX2(int value) {

      x2_ = value;
      bitField0_ |= 0x00000080;
      onChanged();
      return this;
    }
    public Builder clearX2() {
      bitField0_ = (bitField0_ & ~0x00000080);
      x2_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 9, bit 0x100, the last int field before the run of string fields.
     */
    private int y2_ ;
    public boolean hasY2() {
      return ((bitField0_ & 0x00000100) != 0);
    }
    public int getY2() {
      return y2_;
    }
    public Builder setY2(int value) {

      y2_ = value;
      bitField0_ |= 0x00000100;
      onChanged();
      return this;
    }
    public Builder clearY2() {
      bitField0_ = (bitField0_ & ~0x00000100);
      y2_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 10 in the builder. setStrokeColorBytes stores a checked ByteString that getStrokeColor
     * decodes on demand.
     */
    private Object strokeColor_ = "";
    public boolean hasStrokeColor() {
      return ((bitField0_ & 0x00000200) != 0);
    }
    public String getStrokeColor() {
      Object ref = strokeColor_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        strokeColor_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getStrokeColorBytes() {
      Object ref = strokeColor_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        strokeColor_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    /**
     * Replaces any earlier value, String or ByteString, with the given String.
     */
    public Builder setStrokeColor(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      strokeColor_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }
    /**
     * Takes the default instance's value rather than keeping the old text, then drops bit 0x200.
     */
    public Builder clearStrokeColor() {
      strokeColor_ = getDefaultInstance().getStrokeColor();
      bitField0_ = (bitField0_ & ~0x00000200);
      onChanged();
      return this;
    }
    public Builder setStrokeColorBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      strokeColor_ = value;
      bitField0_ |= 0x00000200;
      onChanged();
      return this;
    }

    /**
     * Field 11, bit 0x400. Its setters and clear method follow the strokeColor pattern.
     */
    private Object cap_ = "";
    public boolean hasCap() {
      return ((bitField0_ & 0x00000400) != 0);
    }
    public String getCap() {
      Object ref = cap_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        cap_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getCapBytes() {
      Object ref = cap_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        cap_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setCap(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      cap_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }
    public Builder clearCap() {
      cap_ = getDefaultInstance().getCap();
      bitField0_ = (bitField0_ & ~0x00000400);
      onChanged();
      return this;
    }
    public Builder setCapBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      cap_ = value;
      bitField0_ |= 0x00000400;
      onChanged();
      return this;
    }

    /**
     * Field 12, bit 0x800.
     */
    private Object join_ = "";
    public boolean hasJoin() {
      return ((bitField0_ & 0x00000800) != 0);
    }
    public String getJoin() {
      Object ref = join_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        join_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getJoinBytes() {
      Object ref = join_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        join_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setJoin(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      join_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }
    public Builder clearJoin() {
      join_ = getDefaultInstance().getJoin();
      bitField0_ = (bitField0_ & ~0x00000800);
      onChanged();
      return this;
    }
    public Builder setJoinBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      join_ = value;
      bitField0_ |= 0x00000800;
      onChanged();
      return this;
    }

    /**
     * Field 13, bit 0x1000. The parser fills it on tag 104.
     */
    private int lineWidth_ ;
    public boolean hasLineWidth() {
      return ((bitField0_ & 0x00001000) != 0);
    }
    public int getLineWidth() {
      return lineWidth_;
    }
    public Builder setLineWidth(int value) {

      lineWidth_ = value;
      bitField0_ |= 0x00001000;
      onChanged();
      return this;
    }
    public Builder clearLineWidth() {
      bitField0_ = (bitField0_ & ~0x00001000);
      lineWidth_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 14, bit 0x2000. The parser fills it on tag 114.
     */
    private Object text_ = "";
    public boolean hasText() {
      return ((bitField0_ & 0x00002000) != 0);
    }
    public String getText() {
      Object ref = text_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        text_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getTextBytes() {
      Object ref = text_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        text_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setText(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      text_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }
    public Builder clearText() {
      text_ = getDefaultInstance().getText();
      bitField0_ = (bitField0_ & ~0x00002000);
      onChanged();
      return this;
    }
    public Builder setTextBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      text_ = value;
      bitField0_ |= 0x00002000;
      onChanged();
      return this;
    }

    /**
     * Field 15, bit 0x4000, the last field with a one-byte tag.
     */
    private Object fontWeight_ = "";
    public boolean hasFontWeight() {
      return ((bitField0_ & 0x00004000) != 0);
    }
    public String getFontWeight() {
      Object ref = fontWeight_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        fontWeight_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getFontWeightBytes() {
      Object ref = fontWeight_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        fontWeight_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setFontWeight(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      fontWeight_ = value;
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }
    public Builder clearFontWeight() {
      fontWeight_ = getDefaultInstance().getFontWeight();
      bitField0_ = (bitField0_ & ~0x00004000);
      onChanged();
      return this;
    }
    public Builder setFontWeightBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      fontWeight_ = value;
      bitField0_ |= 0x00004000;
      onChanged();
      return this;
    }

    /**
     * Field 16, bit 0x8000, the first field with a two-byte tag.
     */
    private Object fontName_ = "";
    public boolean hasFontName() {
      return ((bitField0_ & 0x00008000) != 0);
    }
    public String getFontName() {
      Object ref = fontName_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        fontName_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getFontNameBytes() {
      Object ref = fontName_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        fontName_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setFontName(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      fontName_ = value;
      bitField0_ |= 0x00008000;
      onChanged();
      return this;
    }
    public Builder clearFontName() {
      fontName_ = getDefaultInstance().getFontName();
      bitField0_ = (bitField0_ & ~0x00008000);
      onChanged();
      return this;
    }
    public Builder setFontNameBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      fontName_ = value;
      bitField0_ |= 0x00008000;
      onChanged();
      return this;
    }

    /**
     * Field 17, bit 0x10000.
     */
    private Object fillColor_ = "";
    public boolean hasFillColor() {
      return ((bitField0_ & 0x00010000) != 0);
    }
    public String getFillColor() {
      Object ref = fillColor_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        fillColor_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getFillColorBytes() {
      Object ref = fillColor_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        fillColor_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setFillColor(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      fillColor_ = value;
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }
    public Builder clearFillColor() {
      fillColor_ = getDefaultInstance().getFillColor();
      bitField0_ = (bitField0_ & ~0x00010000);
      onChanged();
      return this;
    }
    public Builder setFillColorBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      fillColor_ = value;
      bitField0_ |= 0x00010000;
      onChanged();
      return this;
    }

    /**
     * Field 18, bit 0x20000. setPoints stores the whole string as given.
     */
    private Object points_ = "";
    public boolean hasPoints() {
      return ((bitField0_ & 0x00020000) != 0);
    }
    public String getPoints() {
      Object ref = points_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        points_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getPointsBytes() {
      Object ref = points_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        points_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setPoints(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      points_ = value;
      bitField0_ |= 0x00020000;
      onChanged();
      return this;
    }
    public Builder clearPoints() {
      points_ = getDefaultInstance().getPoints();
      bitField0_ = (bitField0_ & ~0x00020000);
      onChanged();
      return this;
    }
    public Builder setPointsBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      points_ = value;
      bitField0_ |= 0x00020000;
      onChanged();
      return this;
    }

    /**
     * Field 19, bit 0x40000. The parser fills it on tag 152.
     */
    private int arcWidth_ ;
    public boolean hasArcWidth() {
      return ((bitField0_ & 0x00040000) != 0);
    }
    public int getArcWidth() {
      return arcWidth_;
    }
    public Builder setArcWidth(int value) {

      arcWidth_ = value;
      bitField0_ |= 0x00040000;
      onChanged();
      return this;
    }
    public Builder clearArcWidth() {
      bitField0_ = (bitField0_ & ~0x00040000);
      arcWidth_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 20, bit 0x80000. The parser fills it on tag 160.
     */
    private int arcHeight_ ;
    public boolean hasArcHeight() {
      return ((bitField0_ & 0x00080000) != 0);
    }
    public int getArcHeight() {
      return arcHeight_;
    }
    public Builder setArcHeight(int value) {

      arcHeight_ = value;
      bitField0_ |= 0x00080000;
      onChanged();
      return this;
    }
    public Builder clearArcHeight() {
      bitField0_ = (bitField0_ & ~0x00080000);
      arcHeight_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 21, bit 0x100000. The parser fills it on tag 170.
     */
    private Object lineStyle_ = "";
    public boolean hasLineStyle() {
      return ((bitField0_ & 0x00100000) != 0);
    }
    public String getLineStyle() {
      Object ref = lineStyle_;
      if (!(ref instanceof String)) {
        ByteString bs = (ByteString) ref;
        String s = bs.toStringUtf8();
        lineStyle_ = s;
        return s;
      } else {
        return (String) ref;
      }
    }
    public ByteString getLineStyleBytes() {
      Object ref = lineStyle_;
      if (ref instanceof String) {
        ByteString b = ByteString.copyFromUtf8(
            (String) ref);
        lineStyle_ = b;
        return b;
      } else {
        return (ByteString) ref;
      }
    }
    public Builder setLineStyle(
        String value) {
      if (value == null) { throw new NullPointerException(); }
      lineStyle_ = value;
      bitField0_ |= 0x00100000;
      onChanged();
      return this;
    }
    public Builder clearLineStyle() {
      lineStyle_ = getDefaultInstance().getLineStyle();
      bitField0_ = (bitField0_ & ~0x00100000);
      onChanged();
      return this;
    }
    public Builder setLineStyleBytes(
        ByteString value) {
      if (value == null) { throw new NullPointerException(); }
      checkByteStringIsUtf8(value);
      lineStyle_ = value;
      bitField0_ |= 0x00100000;
      onChanged();
      return this;
    }

    /**
     * Field 22, bit 0x200000. setStartAngle accepts any int without a range or unit check.
     */
    private int startAngle_ ;
    public boolean hasStartAngle() {
      return ((bitField0_ & 0x00200000) != 0);
    }
    public int getStartAngle() {
      return startAngle_;
    }
    public Builder setStartAngle(int value) {

      startAngle_ = value;
      bitField0_ |= 0x00200000;
      onChanged();
      return this;
    }
    public Builder clearStartAngle() {
      bitField0_ = (bitField0_ & ~0x00200000);
      startAngle_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 23, bit 0x400000. The parser fills it on tag 184.
     */
    private int arcAngle_ ;
    public boolean hasArcAngle() {
      return ((bitField0_ & 0x00400000) != 0);
    }
    public int getArcAngle() {
      return arcAngle_;
    }
    public Builder setArcAngle(int value) {

      arcAngle_ = value;
      bitField0_ |= 0x00400000;
      onChanged();
      return this;
    }
    public Builder clearArcAngle() {
      bitField0_ = (bitField0_ & ~0x00400000);
      arcAngle_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 24, bit 0x800000. Nothing in the builder compares it with instructionEndIndex, so any
     * ordering of the two is accepted.
     */
    private int instructionStartIndex_ ;
    public boolean hasInstructionStartIndex() {
      return ((bitField0_ & 0x00800000) != 0);
    }
    public int getInstructionStartIndex() {
      return instructionStartIndex_;
    }
    public Builder setInstructionStartIndex(int value) {

      instructionStartIndex_ = value;
      bitField0_ |= 0x00800000;
      onChanged();
      return this;
    }
    public Builder clearInstructionStartIndex() {
      bitField0_ = (bitField0_ & ~0x00800000);
      instructionStartIndex_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 25, bit 0x1000000. The parser fills it on tag 200.
     */
    private int instructionEndIndex_ ;
    public boolean hasInstructionEndIndex() {
      return ((bitField0_ & 0x01000000) != 0);
    }
    public int getInstructionEndIndex() {
      return instructionEndIndex_;
    }
    public Builder setInstructionEndIndex(int value) {

      instructionEndIndex_ = value;
      bitField0_ |= 0x01000000;
      onChanged();
      return this;
    }
    public Builder clearInstructionEndIndex() {
      bitField0_ = (bitField0_ & ~0x01000000);
      instructionEndIndex_ = 0;
      onChanged();
      return this;
    }

    /**
     * Field 26, bit 0x2000000, the highest bit the builder sets.
     */
    private int waveOffset_ ;
    public boolean hasWaveOffset() {
      return ((bitField0_ & 0x02000000) != 0);
    }
    public int getWaveOffset() {
      return waveOffset_;
    }
    public Builder setWaveOffset(int value) {

      waveOffset_ = value;
      bitField0_ |= 0x02000000;
      onChanged();
      return this;
    }
    public Builder clearWaveOffset() {
      bitField0_ = (bitField0_ & ~0x02000000);
      waveOffset_ = 0;
      onChanged();
      return this;
    }
  }

  /**
   * Shared empty message. toBuilder and mergeFrom(Instruction) compare against it by reference,
   * and getDefaultInstanceForType returns it.
   */
  private static final Instruction DEFAULT_INSTANCE;
  static {
    // Checks that the protobuf runtime on the classpath accepts the version given by these
    // arguments. On a mismatch, class initialization fails before the default instance is created.
    RuntimeVersion.validateProtobufGencodeVersion(
        RuntimeVersion.RuntimeDomain.PUBLIC, 4, 31, 1, "",
        Instruction.class.getName());
    DEFAULT_INSTANCE = new Instruction();
  }

  public static Instruction getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Stateless parser shared by every parseFrom overload, parser() and getParserForType.
   */
  private static final Parser<Instruction>
      PARSER = new AbstractParser<Instruction>() {
    @Override
    public Instruction parsePartialFrom(
        CodedInputStream input,
        ExtensionRegistryLite extensionRegistry)
        throws InvalidProtocolBufferException {
      // Each parse starts from a fresh empty builder, so no state carries over between calls.
      Builder builder = newBuilder();
      try {
        builder.mergeFrom(input, extensionRegistry);
      } catch (InvalidProtocolBufferException e) {
        // On malformed input the thrown exception carries whatever fields were read before the
        // failure, as a partial message.
        throw e.setUnfinishedMessage(builder.buildPartial());
      } catch (UninitializedMessageException e) {
        // Turns an initialization failure into a parse error that also carries the partial
        // message.
        throw e.asInvalidProtocolBufferException().setUnfinishedMessage(builder.buildPartial());
      } catch (IOException e) {
        // Wraps any other I/O failure, so callers of this method only ever see
        // InvalidProtocolBufferException, still with the partial message attached.
        throw new InvalidProtocolBufferException(e)
            .setUnfinishedMessage(builder.buildPartial());
      }
      // Returns without the initialization check, which this type would pass anyway.
      return builder.buildPartial();
    }
  };

  /**
   * Gives callers the same shared parser that the static parseFrom methods use.
   */
  public static Parser<Instruction> parser() {
    return PARSER;
  }

  @Override
  public Parser<Instruction> getParserForType() {
    return PARSER;
  }

  @Override
  public Instruction getDefaultInstanceForType() {
    return DEFAULT_INSTANCE;
  }

}
