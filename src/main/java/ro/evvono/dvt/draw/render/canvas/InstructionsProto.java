/*
 * Builds and holds the protobuf descriptor for a schema with two message types, Instruction and
 * Instructions, and exposes them through package-private static fields that other classes in this
 * package can reach. The static initializer runs once, when the class is first used. It checks the
 * protobuf runtime, then parses the serialized schema in descriptorData into a FileDescriptor. It
 * then takes the two message descriptors by position and pairs each with a FieldAccessorTable.
 * Going by its accessor names, Instruction carries drawing data: coordinates, sizes, colors,
 * stroke, text, font, arc and index fields, while Instructions has one field named Instruction.
 */
package ro.evvono.dvt.draw.render.canvas;

import com.google.protobuf.Descriptors;
import com.google.protobuf.ExtensionRegistry;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.RuntimeVersion;

public final class InstructionsProto {
  private InstructionsProto() {}
  /**
   * Adds nothing to the registry because the body is empty, so it can be called in any order; the
   * full-registry overload below funnels into it.
   */
  public static void registerAllExtensions(
      ExtensionRegistryLite registry) {
  }

  public static void registerAllExtensions(
      ExtensionRegistry registry) {
    registerAllExtensions(
        (ExtensionRegistryLite) registry);
  }

  /**
   * Assigned exactly once by the static initializer and never changed afterwards.
   */
  static final Descriptors.Descriptor
    internal_static_waveviewer_Instruction_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_waveviewer_Instruction_fieldAccessorTable;
  static final Descriptors.Descriptor
    internal_static_waveviewer_Instructions_descriptor;
  static final 
    com.google.protobuf.GeneratedMessage.FieldAccessorTable
      internal_static_waveviewer_Instructions_fieldAccessorTable;

  /**
   * Returns the descriptor built in the static block; the initializer itself calls this only after
   * the descriptor has been assigned, so it never sees null there.
   */
  public static Descriptors.FileDescriptor
      getDescriptor() {
    return descriptor;
  }
  private static  Descriptors.FileDescriptor
      descriptor;
  static {
    // Throws during class initialization, before any parsing happens, when the protobuf runtime on
    // the classpath is not compatible with the version this class targets.
    RuntimeVersion.validateProtobufGencodeVersion(
      RuntimeVersion.RuntimeDomain.PUBLIC,
      4,
      31,
      1,
      "",
      InstructionsProto.class.getName());
    // The schema is a length-prefixed binary encoding split across several literals that the
    // parser joins, so changing any text shifts the encoded lengths and breaks parsing.
    java.lang.String[] descriptorData = {
      "\n\ntest.proto\022\nwaveviewer\"\221\007\n\013Instruction\022\030" +
      "\n\013instruction\030\001 \001(\tH\000\210\001\001\022\016\n\001x\030\002 \001(\005H\001\210\001\001" +
      "\022\016\n\001y\030\003 \001(\005H\002\210\001\001\022\022\n\005width\030\004 \001(\005H\003\210\001\001\022\023" +
      "\n\006height\030\005 \001(\005H\004\210\001\001\022\017\n\002x1\030\006 \001(\005H\005\210\001\001\022\017\n\002" +
      "y1\030\007 \001(\005H\006\210\001\001\022\017\n\002x2\030\010 \001(\005H\007\210\001\001\022\017\n\002y2\030\t" +
      " \001(\005H\010\210\001\001\022\030\n\013strokeColor\030\n \001(\tH\t\210\001\001\022\020\n" +
      "\003cap\030\013 \001(\tH\n\210\001\001\022\021\n\004join\030\014 \001(\tH\013\210\001\001\022\026\n\tl" +
      "ineWidth\030\r \001(\005H\014\210\001\001\022\021\n\004text\030\016 \001(\tH\r\210\001\001\022" +
      "\027\n\nfontWeight\030\017 \001(\tH\016\210\001\001\022\025\n\010fontName\030\020 \001" +
      "(\tH\017\210\001\001\022\026\n\tfillColor\030\021 \001(\tH\020\210\001\001\022\023\n\006poin" +
      "ts\030\022 \001(\tH\021\210\001\001\022\025\n\010arcWidth\030\023 \001(\005H\022\210\001\001\022\026\n\tar",
      "cHeight\030\024 \001(\005H\023\210\001\001\022\026\n\tlineStyle\030\025 \001(\tH\024" +
      "\210\001\001\022\027\n\nstartAngle\030\026 \001(\005H\025\210\001\001\022\025\n\010arcAngle\030" +
      "\027 \001(\005H\026\210\001\001\022\"\n\025instructionStartIndex\030\030 \001(\005" +
      "H\027\210\001\001\022 \n\023instructionEndIndex\030\031 \001(\005H\030\210\001\001\022" +
      "\027\n\nwaveOffset\030\032 \001(\005H\031\210\001\001B\016\n\014_instructionB" +
      "\004\n\002_xB\004\n\002_yB\010\n\006_widthB\t\n\007_heightB\005\n\003_x1B\005" +
      "\n\003_y1B\005\n\003_x2B\005\n\003_y2B\016\n\014_strokeColorB\006\n\004_c" +
      "apB\007\n\005_joinB\014\n\n_lineWidthB\007\n\005_textB\r\n\013_f" +
      "ontWeightB\013\n\t_fontNameB\014\n\n_fillColorB\t\n\007" +
      "_pointsB\013\n\t_arcWidthB\014\n\n_arcHeightB\014\n\n_l" +
      "ineStyleB\r\n\013_startAngleB\013\n\t_arcAngleB\030\n\026" +
      "_instructionStartIndexB\026\n\024_instructionEnd",
      "IndexB\r\n\013_waveOffset\"<\n\014Instructions\022,\n\013i" +
      "nstruction\030\001 \003(\0132\027.waveviewer.InstructionB5\n\036ro.amiq.dvt.draw.render.canvasB\021Instruct" +
      "ionsProtoP\001b\006proto3"
    };
    // The empty array means no other file descriptors are supplied as dependencies.
    descriptor = com.google.protobuf.Descriptors.FileDescriptor
      .internalBuildGeneratedFileFrom(descriptorData,
        new com.google.protobuf.Descriptors.FileDescriptor[] {
        });
    // Position 0 is Instruction and position 1 is Instructions, as the accessor tables below
    // assume; calling getDescriptor() here works only because the descriptor was assigned just
    // above.
    internal_static_waveviewer_Instruction_descriptor =
      getDescriptor().getMessageTypes().get(0);
    // Protobuf finds accessors such as getX or hasX by reflection from these names. Each name must
    // be the camel-case form of a field, with a leading capital, listed in field declaration
    // order. A missing or misordered name breaks reflective access for that field.
    internal_static_waveviewer_Instruction_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_waveviewer_Instruction_descriptor,
        new String[] { "Instruction", "X", "Y", "Width", "Height", "X1", "Y1", "X2", "Y2", "StrokeColor", "Cap", "Join", "LineWidth", "Text", "FontWeight", "FontName", "FillColor", "Points", "ArcWidth", "ArcHeight", "LineStyle", "StartAngle", "ArcAngle", "InstructionStartIndex", "InstructionEndIndex", "WaveOffset", });
    internal_static_waveviewer_Instructions_descriptor =
      getDescriptor().getMessageTypes().get(1);
    internal_static_waveviewer_Instructions_fieldAccessorTable = new
      com.google.protobuf.GeneratedMessage.FieldAccessorTable(
        internal_static_waveviewer_Instructions_descriptor,
        new String[] { "Instruction", });
    // Resolves the features of every descriptor in the file and makes them immutable, finishing
    // setup before any message uses the descriptors.
    descriptor.resolveAllFeaturesImmutable();
  }

  // @@protoc_insertion_point(outer_class_scope)
}
