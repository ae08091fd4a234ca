/*
 * Holds the unlock threshold and the image and text key of one achievement, both set once in the
 * constructor and read through public fields.
 */
package achievements;

/**
 * An achievement unlocked once the goal has been reached value times; key names its image and
 * text (e.g. "achievement1").
 */
public class Achievement {

    public int value;
    public String key;

    public Achievement(int value, String key) {
        this.value = value;
        this.key = key;
    }
}
