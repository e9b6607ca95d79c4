package dssl.client.restful;

/** A server reached directly at its address and ports. */
public class LocalTrassir extends Registrator {
}
