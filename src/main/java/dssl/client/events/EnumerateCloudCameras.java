package dssl.client.events;

/** Event marker: carries no data, its type and tag say what happened. */
public class EnumerateCloudCameras {
}
