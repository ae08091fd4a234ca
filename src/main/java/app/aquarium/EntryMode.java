/*
 * Two ways a fish's swim path can begin and end, relative to the screen.
 */
package app.aquarium;

public enum EntryMode {
    START_AND_FINISH_BEHIND_OF_BORDERS_OF_SCREEN,
    START_AND_FINISH_ON_SCREEN,
}
