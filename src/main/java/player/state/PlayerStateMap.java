/*
 * Holds two int tables indexed by PlayerState ordinal that map states to small case numbers; both
 * are filled once in the static initializer. The first covers four states: ENDED 1, PAUSED 2,
 * PLAYING 3, UNSTARTED 4. The second covers seven states in another order, from PLAYING 1 to ENDED
 * 7. A state left out of a table maps to 0 there.
 */
package player.state;

import youtube.model.PlayerState;

/**
 * Ordinal lookup tables used by switches over PlayerState.
 */
public final class PlayerStateMap {
    public static final int[] $SwitchMap$playback$PlayerState = new int[PlayerState.values().length];
    /**
     * Declared final without an initializer, so the static block must assign it exactly once.
     */
    public static final int[] $SwitchMap$playback$PlayerState$;

    static {
        PlayerState ended = PlayerState.ENDED;
        $SwitchMap$playback$PlayerState[ended.ordinal()] = 1;
        PlayerState paused = PlayerState.PAUSED;
        $SwitchMap$playback$PlayerState[paused.ordinal()] = 2;
        PlayerState playing = PlayerState.PLAYING;
        $SwitchMap$playback$PlayerState[playing.ordinal()] = 3;
        PlayerState unstarted = PlayerState.UNSTARTED;
        $SwitchMap$playback$PlayerState[unstarted.ordinal()] = 4;
        $SwitchMap$playback$PlayerState$ = new int[PlayerState.values().length];
        $SwitchMap$playback$PlayerState$[playing.ordinal()] = 1;
        $SwitchMap$playback$PlayerState$[paused.ordinal()] = 2;
        $SwitchMap$playback$PlayerState$[PlayerState.VIDEO_CUED.ordinal()] = 3;
        $SwitchMap$playback$PlayerState$[PlayerState.BUFFERING.ordinal()] = 4;
        $SwitchMap$playback$PlayerState$[unstarted.ordinal()] = 5;
        $SwitchMap$playback$PlayerState$[PlayerState.UNKNOWN.ordinal()] = 6;
        $SwitchMap$playback$PlayerState$[ended.ordinal()] = 7;
    }
}
