/*
 * Maps a navigation instruction, given as an ordinal of NavigationInfo.Instruction, to a drawable
 * resource for its manoeuvre icon, and tells whether an instruction is a roundabout entry or exit.
 * Callers must pass ordinal() of that same enum, since every branch compares against ordinals.
 * Roundabout and U-turn icons have separate UK-edition drawables chosen by the isUkEdition flag.
 */
package com.torlelor.uconnectmobile.waze;

import com.torlelor.uconnectmobile.R;

import navigation.sdk.info.NavigationInfo;

public class WazeInstructionIcons {

    /**
     * True only for ROUNDABOUT_ENTER and ROUNDABOUT_EXIT; directional roundabout instructions such
     * as ROUNDABOUT_LEFT return false here.
     */
    public static boolean isRoundaboutInstruction(int instruction) {
        return NavigationInfo.Instruction.ROUNDABOUT_ENTER.ordinal() == instruction
                || NavigationInfo.Instruction.ROUNDABOUT_EXIT.ordinal() == instruction;
    }

    /**
     * Branches are tested in order and the first match wins. The keep and exit instructions share
     * one icon per side. For example, ROUNDABOUT_EXIT_RIGHT with isUkEdition true returns
     * d_roundabout_r_uk. Any unmatched value, including an int outside the enum's range, falls
     * through to d_stop.
     */
    public static int getIconResource(int instruction, boolean isUkEdition) {
        if (NavigationInfo.Instruction.TURN_LEFT.ordinal() == instruction) {
            return R.drawable.d_left;
        } else if (NavigationInfo.Instruction.TURN_RIGHT.ordinal() == instruction) {
            return R.drawable.d_right;
        } else if (NavigationInfo.Instruction.KEEP_LEFT.ordinal() == instruction
                || NavigationInfo.Instruction.EXIT_LEFT.ordinal() == instruction) {
            return R.drawable.d_exitleft;
        } else if (NavigationInfo.Instruction.KEEP_RIGHT.ordinal() == instruction
                || NavigationInfo.Instruction.EXIT_RIGHT.ordinal() == instruction) {
            return R.drawable.d_exitright;
        } else if (NavigationInfo.Instruction.CONTINUE_STRAIGHT.ordinal() == instruction) {
            return R.drawable.d_forward;
        } else if (NavigationInfo.Instruction.ROUNDABOUT_ENTER.ordinal() == instruction
                || NavigationInfo.Instruction.ROUNDABOUT_EXIT.ordinal() == instruction) {
            return isUkEdition ? R.drawable.d_roundabout_uk : R.drawable.d_roundabout;
        } else if (NavigationInfo.Instruction.ROUNDABOUT_LEFT.ordinal() == instruction
                || NavigationInfo.Instruction.ROUNDABOUT_EXIT_LEFT.ordinal() == instruction) {
            return isUkEdition ? R.drawable.d_roundabout_l_uk : R.drawable.d_roundabout_l;
        } else if (NavigationInfo.Instruction.ROUNDABOUT_STRAIGHT.ordinal() == instruction
                || NavigationInfo.Instruction.ROUNDABOUT_EXIT_STRAIGHT.ordinal() == instruction) {
            return isUkEdition ? R.drawable.d_roundabout_s_uk : R.drawable.d_roundabout_s;
        } else if (NavigationInfo.Instruction.ROUNDABOUT_RIGHT.ordinal() == instruction
                || NavigationInfo.Instruction.ROUNDABOUT_EXIT_RIGHT.ordinal() == instruction) {
            return isUkEdition ? R.drawable.d_roundabout_r_uk : R.drawable.d_roundabout_r;
        } else if (NavigationInfo.Instruction.ROUNDABOUT_U.ordinal() == instruction
                || NavigationInfo.Instruction.ROUNDABOUT_EXIT_U.ordinal() == instruction) {
            return isUkEdition ? R.drawable.d_roundabout_u_uk : R.drawable.d_roundabout_u;
        } else if (NavigationInfo.Instruction.APPROACHING_DESTINATION.ordinal() == instruction
                || NavigationInfo.Instruction.NAV_INSTR_NONE.ordinal() == instruction) {
            return R.drawable.d_end;
        } else if (NavigationInfo.Instruction.U_TURN.ordinal() == instruction) {
            return isUkEdition ? R.drawable.d_uturn_uk : R.drawable.d_uturn;
        } else {
            return R.drawable.d_stop;
        }
    }

}
