package dssl.client.events;

import dssl.client.restful.Health;

/** The current title and health of one registrator row. */
public class RegistratorItemEvent {
    public String title;
    public Health health;
}
