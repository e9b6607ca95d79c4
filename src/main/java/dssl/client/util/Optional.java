package dssl.client.util;

/**
 * A value that may be absent, for streams that cannot carry null.
 */
public final class Optional<T> {
    private final T value;

    private Optional(T value) {
        this.value = value;
    }

    public static <T> Optional<T> from(T nullable) {
        return new Optional<>(nullable);
    }

    public T getValue() {
        return value;
    }
}
