/*
 * Provides two singleton thumbnail clients of the same type, one built with the cloud flag set and
 * one without. An injection point must name LOCAL or REMOTE to pick one, because the type alone
 * matches both.
 */
package dssl.client.di.modules;

import javax.inject.Named;
import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import dssl.client.restful.ThumbnailApi;

@Module
public class ApiModule {
    public static final String LOCAL = "local";
    public static final String REMOTE = "remote";

    /** Thumbnails fetched from the recorders directly. */
    @Provides
    @Singleton
    @Named(LOCAL)
    ThumbnailApi provideLocalThumbnailApi() {
        return new ThumbnailApi(false);
    }

    /** Thumbnails fetched through the cloud. */
    @Provides
    @Singleton
    @Named(REMOTE)
    ThumbnailApi provideRemoteThumbnailApi() {
        return new ThumbnailApi(true);
    }
}
