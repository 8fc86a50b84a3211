/*
 * Callbacks for guidance updates: turn instruction code, exit text, turn side, distance, ETA and
 * connection state.
 */
package com.torlelor.uconnectmobile.waze;

public interface WazeListener {
    void onInstructionChanged(int instruction);
    void onInstructionExitChanged(String instruction_Exit);
    void onDirectionSideChanged(boolean onLeft);
    void onDistanceChanged(String distance);
    void onConnectionChanged(boolean connected);
    void onEtaChanged(String eta);
}
