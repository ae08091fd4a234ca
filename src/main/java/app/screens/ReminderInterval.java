/*
 * Reminder frequencies: three fixed hour spans and two goal milestones.
 */
package app.screens;

public enum ReminderInterval {
    EVERY_6_HOURS,
    EVERY_24_HOURS,
    EVERY_48_HOURS,
    HALF_DAY_GOAL_REACHED,
    DAY_GOAL_REACHED
}
