/*
 * Shows the smallest use from the host side. HostActivity builds one ad with a video, a cover
 * image, an impression tracker and a close tracker on a stub server, and in onCreate hands it,
 * with a printing listener, to RewardLauncher. showAd then does what Android would: it starts
 * PluginProxyActivity from the fired Intent, prepares and completes the video by hand, taps close,
 * and prints what the server received.
 */
package com.talmetec.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.widget.VideoView;

import com.talmetec.api2.core.ApiAdRequest;
import com.talmetec.api2.model.ApiAdResponse;
import com.talmetec.api2.model.ApiAdResponse.Ad;
import com.talmetec.api2.rewardvideo.RewardLauncher;
import com.talmetec.api2.rewardvideo.RewardListener;
import com.talmetec.sdk.plugin.PluginProxyActivity;
import com.talmetec.stubs.AdServerStub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Proxy;
import java.nio.file.*;
import java.util.List;

/** The start: a host app shows a reward video ad of the stand-in ad server; Robolectric plays Android. */
@RunWith(RobolectricTestRunner.class)
public class RewardExample {

    /**
     * The field is static because Robolectric creates HostActivity and it can reach the server
     * only this way, so showAd must set it before building the host.
     */
    static AdServerStub server;

    /** The host app's part: a request, the ad server's response and a listener that prints each call. */
    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            Ad.MetaGroupBean meta = new Ad.MetaGroupBean();
            meta.videoUrl = server.url("/video.mp4");
            meta.imageUrls = List.of(server.url("/cover.png"));
            meta.impressionTrackers = List.of(server.url("/track/impression"));
            Ad ad = new Ad(meta, List.of(new Ad.Tracking(2, List.of(server.url("/track/close")))));
            RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClassLoader(),
                    new Class<?>[]{RewardListener.class}, (proxy, method, args) -> {
                        if (method.getDeclaringClass() != Object.class)
                            System.out.println("listener: " + method.getName() + (args == null ? "" : " " + args[0]));
                        // Boolean methods answer true, and every other method, including toString,
                        // gets "listener"; the value is dropped for void methods.
                        return method.getReturnType() == boolean.class ? true : "listener";
                    });
            try {
                // Orientation 1 asks for a landscape screen. The launcher's checked exceptions are
                // rethrown unchecked, since onCreate cannot declare them.
                new RewardLauncher().launch(new ApiAdResponse(new ApiAdRequest(this, true, 1), List.of(ad)), listener);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    @Test
    public void showAd() throws Exception {
        server = new AdServerStub();
        server.serve("/video.mp4", "a video".getBytes());
        server.serve("/cover.png", Files.readAllBytes(Paths.get("src/main/res/drawable/jhsdk_rwv_volume_on.png")));
        Robolectric.buildActivity(HostActivity.class).setup();
        Activity ad = Robolectric.buildActivity(PluginProxyActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();

        VideoView video = ad.findViewById(2131492908);
        shadowOf(video).setDuration(15000);
        shadowOf(video).getOnPreparedListener().onPrepared(null);
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        ad.findViewById(2131492898).performClick();
        // Tracking is sent asynchronously, so a second of real time passes and the looper is
        // drained before the request log is printed.
        Thread.sleep(1000);
        ShadowLooper.idleMainLooper();
        System.out.println("ad server saw: " + server.requests);
        server.stop();
    }
}
