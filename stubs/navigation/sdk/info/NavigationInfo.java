/*
 * Stand-in for the Waze navigation SDK's guidance types (navigation.sdk.info.NavigationInfo), which
 * no registry serves. It holds the one turn-instruction enum; WazeClient inherits it, so
 * WazeClient.Instruction and NavigationInfo.Instruction are the same enum and their ordinals agree.
 */
package navigation.sdk.info;

public interface NavigationInfo {

    /**
     * Turn instructions, sent by ordinal. NAV_INSTR_NONE comes first, so 0 means no guidance.
     */
    enum Instruction {
        NAV_INSTR_NONE,
        TURN_LEFT,
        TURN_RIGHT,
        KEEP_LEFT,
        KEEP_RIGHT,
        EXIT_LEFT,
        EXIT_RIGHT,
        CONTINUE_STRAIGHT,
        ROUNDABOUT_ENTER,
        ROUNDABOUT_EXIT,
        ROUNDABOUT_LEFT,
        ROUNDABOUT_STRAIGHT,
        ROUNDABOUT_RIGHT,
        ROUNDABOUT_U,
        ROUNDABOUT_EXIT_LEFT,
        ROUNDABOUT_EXIT_STRAIGHT,
        ROUNDABOUT_EXIT_RIGHT,
        ROUNDABOUT_EXIT_U,
        U_TURN,
        APPROACHING_DESTINATION
    }
}
