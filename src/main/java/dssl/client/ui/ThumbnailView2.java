/*
 * Shows the camera placeholder, then, for an online server holding the channel, loads the
 * thumbnail on an io thread and sets it on the main thread. Each setChannelId and each detach
 * disposes the load in flight, and a result is also dropped if the view has moved to another
 * channel. Any failure or non-success answer leaves the placeholder.
 */
package dssl.client.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import dssl.client.R;
import dssl.client.TrassirApp;
import dssl.client.restful.ChannelId;
import dssl.client.restful.Server;
import io.reactivex.Maybe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

/**
 * A channel's thumbnail, asked from the channel's server ("/thumbnail" with the session and the
 * channel), or a placeholder while there is none.
 */
public class ThumbnailView2 extends AppCompatImageView {

    private ChannelId channelId;
    private Disposable loading;

    public ThumbnailView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.CENTER_CROP);
        setImageResource(R.drawable.video_channel_camera);
    }

    @Nullable
    public ChannelId getChannelId() {
        return channelId;
    }

    public void setChannelId(@Nullable ChannelId channelId) {
        this.channelId = channelId;
        // Keeps an older request from putting its picture over the new channel's.
        if (loading != null)
            loading.dispose();
        setImageResource(R.drawable.video_channel_camera);
        if (channelId == null)
            return;
        Server server = TrassirApp.getInstance().getAppComponent().getSettings().getStrongConnection(channelId, true);
        if (server == null || !server.isOnline())
            return;
        // A null bitmap from load ends the Maybe without a value, so the placeholder stays.
        loading = Maybe.fromCallable(() -> load(server, channelId))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(bitmap -> {
                    if (channelId.equals(this.channelId))
                        setImageBitmap(bitmap);
                }, error -> { });
    }

    @Nullable
    private static Bitmap load(Server server, ChannelId channelId) throws Exception {
        String base = server.address.contains("://") ? server.address
                : "https://" + server.address + ":" + server.getSdkPort();
        HttpUrl url = HttpUrl.get(base + "/thumbnail").newBuilder()
                .addQueryParameter("sid", server.getCurrentSid())
                .addQueryParameter("channel", channelId.channel)
                .build();
        try (Response response = TrassirApp.getInstance().getAppComponent().getOkHttpClient()
                .newCall(new Request.Builder().url(url).build()).execute()) {
            // try-with-resources closes the response, also on this early return.
            if (!response.isSuccessful() || response.body() == null)
                return null;
            return BitmapFactory.decodeStream(response.body().byteStream());
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (loading != null)
            loading.dispose();
        super.onDetachedFromWindow();
    }
}
