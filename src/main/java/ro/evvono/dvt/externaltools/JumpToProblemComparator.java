/*
 * Sorts document positions by ascending start offset; compare never reads the stored action.
 */
package ro.evvono.dvt.externaltools;

import java.util.Comparator;

import org.eclipse.jface.text.Position;

class JumpToProblemComparator implements Comparator<Position> {

        final ExternalToolsConsolePageParticipant.JumpToProblemAction action;

        JumpToProblemComparator(
                ExternalToolsConsolePageParticipant.JumpToProblemAction action) {
            this.action = action;
        }

        @Override
        public int compare(Position o1, Position o2) {
            // Offsets 10 and 25 give -15, so 10 sorts first.
            return o1.offset - o2.offset;
        }

    }
