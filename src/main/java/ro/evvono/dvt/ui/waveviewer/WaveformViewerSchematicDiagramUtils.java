/*
 * Static helpers that give schematic-diagram ports the value of a waveform signal at a given time,
 * as a short bracketed lowercase string, or "[N/A]" when any step yields nothing. Plain signals go
 * from raw value to converted value to formatted text. Struct members also take a step that finds
 * the member's metadata from a hierarchical access path, so only that member's slice is converted,
 * using the member's own bit width. The immutable action lists give the menu entries offered for
 * gates, single ports and port groups.
 */
package ro.evvono.dvt.ui.waveviewer;

import java.util.List;

import org.eclipse.core.resources.IProject;

import ro.evvono.dvt.diagrams.design.editor.actions.menu.DMenuActionKind;

public class WaveformViewerSchematicDiagramUtils {

    public static final String INFO_BAR_HELP_MESSAGE = "Set a Waveform Viewer and place the Primary Cursor to see the signals value.";
    /**
     * Holds three positional placeholders, {0}, {1} and {2}, that are filled in before display.
     */
    public static final String INFO_BAR_MESSAGE_TEMPLATE = "Signal values @ {0}{1} from {2}";
    public static final String PORT_VALUE_NOT_AVAILABLE_TEXT = "[N/A]";
    /**
     * Longest value shown before it is cut; see getFormatedSignalValue.
     */
    public static final int PORT_VALUE_MAX_LENGTH = 30;
    public static final List<DMenuActionKind> GATE_ACTIONS = List.of(DMenuActionKind.ADD_PORTS, DMenuActionKind.ADD_ALL_SIGNALS);
    public static final List<DMenuActionKind> PORT_ACTIONS = List.of(DMenuActionKind.ADD, DMenuActionKind.ADD_WITH_DRIVERS, DMenuActionKind.ADD_WITH_LOADS, DMenuActionKind.SEPARATOR, DMenuActionKind.REVEAL);
    public static final List<DMenuActionKind> PORTS_ACTIONS = List.of(DMenuActionKind.ADD);
    
    
    /**
     * Cuts first, then lowercases, so a 40-character value becomes its first 30 characters plus
     * "...", 33 characters in all, wrapped in brackets; a null value throws. The "[N/A]" text
     * never passes through here, so it keeps its upper case.
     */
    private static String getFormatedSignalValue(String signalValue) {
        if (signalValue.length() > PORT_VALUE_MAX_LENGTH) {
            signalValue = signalValue.substring(0, PORT_VALUE_MAX_LENGTH) + "...";
        }
        return "[" + signalValue.toLowerCase() + "]";
    }

    /**
     * Either an empty raw value or an empty conversion falls back to "[N/A]", so callers always
     * get displayable text.
     */
    public static String getSignalValueAtTime(DVTVCDSignalWrapper signalWrapper, long time) {
        String signalValueAtTime = DVTVCDUtilsCommon.getSignalValueAtTime(signalWrapper, time);
        if (signalValueAtTime == null || signalValueAtTime.isEmpty()) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }

        var convertedSignalValue = DVTVCDUtilsCommon.getConvertedSignalValue(signalValueAtTime, signalWrapper.getBitWidth(), signalWrapper.getType(), "16");
        if (convertedSignalValue == null || convertedSignalValue.isEmpty()) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }

        return getFormatedSignalValue(convertedSignalValue);
    }

    /**
     * The whole struct value is read at the given time, and the member's slice is then taken from
     * it using the member metadata that the access path selects.
     */
    public static String getStructChildSignalValueAtTime(String signalHierarchicalAccess, DVTVCDSignalWrapper structWrapper, long time, IProject project) {
        if (structWrapper == null) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }
        String signalValueAtTime = DVTVCDUtilsCommon.getSignalValueAtTime(structWrapper, time);
        if (signalValueAtTime == null || signalValueAtTime.isEmpty()) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }

        WMultiDimensionalMetadata childSignalMetadata = getStructChildMetadata(structWrapper.getMultiDimensionalMetadata(project), signalHierarchicalAccess);
        if (childSignalMetadata == null) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }
        String structChildValue = DVTVCDUtilsCommon.getMultiDimensionalChildValue(structWrapper, signalValueAtTime, childSignalMetadata);
        if (structChildValue == null || structChildValue.isEmpty()) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }
        // Conversion uses the member's own bit width but the struct wrapper's type.
        String convertedStructChildValue = DVTVCDUtilsCommon.getConvertedSignalValue(
                structChildValue, String.valueOf(childSignalMetadata.getBitWidth()), structWrapper.getType(), "16");
        if (convertedStructChildValue == null || convertedStructChildValue.isEmpty()) {
            return PORT_VALUE_NOT_AVAILABLE_TEXT;
        }
        return getFormatedSignalValue(convertedStructChildValue);
    }

    /**
     * Walks the struct metadata along an access path such as "s.inner.data": the first segment is
     * skipped, each middle segment ("inner") moves the search into the members of the member with
     * that name, and the last segment ("data") is looked up at the level reached. Paths with fewer
     * than two segments, or with an empty segment, give null.
     */
    public static WMultiDimensionalMetadata getStructChildMetadata(WMultiDimensionalMetadata wMultiDimensionalMetadata,
            String signalHierchicalAccess) {
        if (wMultiDimensionalMetadata == null) {
            return null;
        }
        if (signalHierchicalAccess == null || signalHierchicalAccess.isEmpty()) {
            return null;
        }
        String[] segments = DVTVCDUtilsCommon.DOT_SEPARATOR_PATTERN.split(signalHierchicalAccess);

        if (segments == null || segments.length < 2) {
            return null;
        }
        String signalName = segments[segments.length - 1];
        if (signalName == null || signalName.isEmpty()) {
            return null;
        }
        List<WMultiDimensionalMetadata> members = wMultiDimensionalMetadata.getMembers();
        for (int i = 1; i < segments.length - 1; i++) {
            if (members == null || members.isEmpty()) {
                return null;
            }
            String segment = segments[i];
            if (segment.isEmpty()) {
                return null;
            }
            for (WMultiDimensionalMetadata member : members) {
                if (segment.equals(member.getName())) {
                    members = member.getMembers();
                    break;
                }
            }
        }

        if (members == null || members.isEmpty()) {
            return null;
        }
        for (WMultiDimensionalMetadata member : members) {
            String memberName = member.getName();
            if (memberName == null || memberName.isEmpty()) {
                continue;
            }
            // Array members are matched by their dimension suffix: for member "data[7:0]" and name
            // "data", removing the name leaves "[7:0]", which starts with "[" and ends with "]"
            // and so matches.
            if (memberName.contains("[") && memberName.contains(signalName)) {
                String memberDimensions = memberName.replaceAll(signalName, "");
                if (memberDimensions != null && !memberDimensions.isEmpty() && memberDimensions.startsWith("[")
                        && memberDimensions.endsWith("]")) {
                    return member;
                }
                continue;
            }
            // Members with no brackets must equal the last segment exactly; if nothing matches,
            // the result is null.
            if (signalName.equals(memberName)) {
                return member;
            }
        }

        return null;
    }
}
