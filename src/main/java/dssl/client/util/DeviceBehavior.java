package dssl.client.util;

/** Which layout the app takes: chosen by the screen size, or forced to tablet or phone. */
public enum DeviceBehavior {
    AUTO, TABLET, PHONE;

    /** Reads a stored name in any case; an unknown or missing one gives AUTO. */
    public static DeviceBehavior getBehaviorFromString(String name) {
        for (DeviceBehavior behavior : values()) {
            if (behavior.name().equalsIgnoreCase(name)) return behavior;
        }
        return AUTO;
    }
}
