/*
 * Gives each PlayerState a fixed switch case number, filled once when the class loads: ENDED 1,
 * PAUSED 2, PLAYING 3. Any other state keeps 0, the array's default.
 */
package app.player;

import youtube.model.PlayerState;

public final class PlayerStateMap {
    // Case index of each player state for switch statements
    public static final int[] $SwitchMap$playback$PlayerState = new int[PlayerState.values().length];

    static {
        $SwitchMap$playback$PlayerState[PlayerState.ENDED.ordinal()] = 1;
        $SwitchMap$playback$PlayerState[PlayerState.PAUSED.ordinal()] = 2;
        $SwitchMap$playback$PlayerState[PlayerState.PLAYING.ordinal()] = 3;
    }

    public PlayerStateMap() {
    }
}
