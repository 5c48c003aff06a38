/*
 * Drives the reward video flow end to end under Robolectric. Each test builds an ad response whose
 * URLs point at a local AdServerStub and launches it through RewardLauncher. It then builds
 * PluginProxyActivity from the Intent the launcher fired, since Robolectric does not start it. The
 * listener is a dynamic proxy that appends each call to calls, so assertions compare call order as
 * strings. Effects on the server are checked through sent(). Because tracking and downloads finish
 * asynchronously, those checks are polled with waitFor while the main looper is idled by hand.
 */
package com.talmetec.api2.rewardvideo;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.*;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.webkit.WebView;
import android.widget.*;

import com.talmetec.api2.common.ApiAdStore;
import com.talmetec.api2.core.ApiAdRequest;
import com.talmetec.api2.model.ApiAdResponse;
import com.talmetec.api2.model.ApiAdResponse.Ad;
import com.talmetec.sdk.R;
import com.talmetec.sdk.plugin.PluginProxyActivity;
import com.talmetec.stubs.AdServerStub;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RewardActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Holds one entry per listener call, in order, as the method name plus a space and the first
     * argument, e.g. "onAdShow" or "onAdClose". Tests remove or clear entries so they can index
     * later ones.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Every boolean listener method returns this value; the refusal test sets it to false and then
     * sees no download start.
     */
    private boolean allowDownload = true;
    private final RewardListener listener = (RewardListener) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[]{RewardListener.class}, (proxy, method, args) -> {
                // toString and other Object methods are answered without being logged, so touching
                // the listener itself adds nothing to calls.
                if (method.getDeclaringClass() == Object.class) return "listener";
                calls.add(method.getName() + (args == null ? "" : " " + args[0]));
                // Void methods get null, and boolean methods get allowDownload.
                return method.getReturnType() == boolean.class ? allowDownload : null;
            });
    private AdServerStub server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh server and an empty request log.
        server = new AdServerStub();
        server.serve("/video.mp4", "video".getBytes());
        server.serve("/app.apk", "apk".getBytes());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private List<String> track(String name) {
        // Builds a one-element tracker list for /track/<name>. The stub answers any /track path
        // with an empty 200, so sent() can find it by prefix.
        return List.of(server.url("/track/" + name));
    }

    private Ad.MetaGroupBean meta() {
        Ad.MetaGroupBean meta = new Ad.MetaGroupBean();
        meta.videoUrl = server.url("/video.mp4");
        return meta;
    }

    /**
     * Registers a tracker at /track/<code> for each of the seven event codes, so a test can check
     * that an event fired by looking at the path alone.
     */
    private ApiAdResponse response(Ad.MetaGroupBean meta, int orientation) {
        List<Ad.Tracking> trackings = new ArrayList<>();
        for (int event : new int[]{2, 101000, 101002, 101004, 101005, 101006, 101007}) {
            trackings.add(new Ad.Tracking(event, track("" + event)));
        }
        // ApiAdRequest takes a live Activity, so a throwaway one is built and set up.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        return new ApiAdResponse(new ApiAdRequest(host, true, orientation), List.of(new Ad(meta, trackings)));
    }

    private ActivityController<PluginProxyActivity> launch(ApiAdResponse response) throws Exception {
        new RewardLauncher().launch(response, listener);
        // setup() runs the screen through create, start and resume, so the video view already
        // exists on return.
        return Robolectric.buildActivity(PluginProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private VideoView video(Activity screen) {
        return screen.findViewById(2131492908);
    }

    /**
     * The shadow VideoView never prepares on its own. The duration is set to 15000 ms first, then
     * onPrepared is fired by hand; the tests expect onVideoStart and the countdown to follow.
     */
    private void prepare(Activity screen) {
        shadowOf(video(screen)).setDuration(15000);
        shadowOf(video(screen)).getOnPreparedListener().onPrepared(null);
    }

    /**
     * Matches by prefix on the path plus query, so a tracker whose query carries a varying value
     * still matches, e.g. /track/startDownload?c=click4 against /track/startDownload?c=click.
     */
    private boolean sent(String path) {
        return server.requests.stream().anyMatch(r -> r.startsWith(path));
    }

    private void waitFor(Callable<Boolean> condition) throws Exception {
        // Polls every 10 ms for up to 5 s of wall time, idling the main looper on each turn so
        // that callbacks posted by background work run. On timeout it fails, printing the call log
        // and the server log.
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
        }
        fail("timed out; calls " + calls + ", server saw " + server.requests);
    }

    private void back(Activity screen) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void launchAndScreenStart() throws Exception {
        // A meta without a video URL is rejected at launch: the listener gets error 50000 and no
        // Activity is started.
        new RewardLauncher().launch(response(new Ad.MetaGroupBean(), 0), listener);
        assertTrue(calls.remove(0).startsWith("onAdError ApiError{50000"));
        assertNull(shadowOf(app).getNextStartedActivity());

        // Orientation 1 gives a landscape screen. Only onAdShow has fired, because the video has
        // not been prepared.
        Activity screen = launch(response(meta(), 1)).get();
        assertEquals(server.url("/video.mp4"), shadowOf(video(screen)).getVideoURIString());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        assertEquals(List.of("onAdShow"), calls);

        // The screen is found through the requestId extra. The proxy finishes at once both without
        // the extra and with an id whose listener is stored but whose response is not. Error 50023
        // lands at calls[1], right after onAdShow, which shows the missing-extra case reported
        // nothing.
        Intent intent = new Intent(screen.getIntent());
        intent.removeExtra("requestId");
        assertTrue(Robolectric.buildActivity(PluginProxyActivity.class, intent).setup().get().isFinishing());
        ApiAdStore.getInstance().putRewardListener("unknown", listener);
        intent.putExtra("requestId", "unknown");
        assertTrue(Robolectric.buildActivity(PluginProxyActivity.class, intent).setup().get().isFinishing());
        assertTrue(calls.get(1).startsWith("onAdError ApiError{50023"));
    }

    @Test
    public void firstRunStreamsAndCachesThenTheCacheIsPlayedAndExpired() throws Exception {
        // Cache folder 71005 holds a 5-day-old and a 2-day-old file, and 71004 is a sibling
        // folder. The expected outcome is that the older file is deleted, the recent one kept, and
        // the other folder removed.
        File cache = new File(app.getFilesDir(), "reward_cache/71005");
        File old = new File(cache, "old.mp4");
        File recent = new File(cache, "recent.mp4");
        File otherDir = new File(cache.getParentFile(), "71004");
        otherDir.mkdirs();
        cache.mkdirs();
        assertTrue(old.createNewFile() && recent.createNewFile() && new File(otherDir, "x").createNewFile());
        old.setLastModified(System.currentTimeMillis() - Duration.ofDays(5).toMillis());
        recent.setLastModified(System.currentTimeMillis() - Duration.ofDays(2).toMillis());

        // The first launch streams the URL and saves it as video.mp4 in the background, named
        // after the URL's last segment. A second launch then plays that local path instead of the
        // URL.
        launch(response(meta(), 0));
        File cached = new File(cache, "video.mp4");
        waitFor(() -> cached.exists() && !old.exists());
        assertTrue(recent.exists() && !otherDir.exists());
        assertEquals(cached.getPath(), shadowOf(video(launch(response(meta(), 0)).get())).getVideoPath());
    }

    @Test
    public void playThroughToClose() throws Exception {
        // A real PNG is served so it can be decoded into a drawable; the wait below lasts until
        // the cover image is set.
        server.serve("/cover.png", Files.readAllBytes(new File("src/main/res/drawable/jhsdk_rwv_close.png").toPath()));
        Ad.MetaGroupBean meta = meta();
        meta.imageUrls = List.of(server.url("/cover.png"));
        meta.impressionTrackers = track("impression");
        ApiAdResponse response = response(meta, 0);
        var controller = launch(response);
        Activity screen = controller.get();
        ImageView cover = screen.findViewById(2131492899);
        waitFor(() -> cover.getDrawable() != null);

        // Preparing hides view 2131492910, and the listener sees show, exposure and video start,
        // in that order.
        prepare(screen);
        assertEquals(View.GONE, screen.findViewById(2131492910).getVisibility());
        assertEquals(List.of("onAdShow", "onAdExposure", "onVideoStart"), calls);
        // The countdown shows the remaining seconds: at position 0 of 15000 ms it reads 15. After
        // seeking to 5000 and letting 500 ms of looper time pass for the next tick, it reads
        // (15000 − 5000) / 1000 = 10.
        TextView countdown = screen.findViewById(2131492907);
        assertEquals("15", countdown.getText().toString());
        video(screen).seekTo(5000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("10", countdown.getText().toString());
        waitFor(() -> sent("/track/impression") && sent("/track/101000"));

        // Completion makes the video INVISIBLE, so it keeps its layout, and shows the cover.
        // onVideoComplete comes fourth, and trackers 101004 and 101002 follow.
        shadowOf(video(screen)).getOnCompletionListener().onCompletion(null);
        assertEquals(View.INVISIBLE, video(screen).getVisibility());
        assertEquals(View.VISIBLE, cover.getVisibility());
        assertEquals("onVideoComplete", calls.get(3));
        waitFor(() -> sent("/track/101004") && sent("/track/101002"));

        // The close button reports onAdClose and finishes. The store entry and /track/2 are
        // checked only after destroy.
        screen.findViewById(2131492898).performClick();
        assertTrue(calls.contains("onAdClose") && screen.isFinishing());
        controller.destroy();
        assertNull(ApiAdStore.getInstance().getResponse(response.getRequest().getRequestId()));
        waitFor(() -> sent("/track/2"));
    }

    @Test
    public void soundButtonMutesAndRestores() throws Exception {
        // The music volume starts at 7, and the first tap mutes it to 0 and swaps the icon to
        // volume_off.
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        var controller = launch(response(meta(), 0));
        ImageView sound = controller.get().findViewById(2131492901);
        sound.performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.jhsdk_rwv_volume_off, shadowOf(sound.getDrawable()).getCreatedFromResId());

        // The second tap restores 7 and the third mutes again. Destroy must then put 7 back, so
        // leaving while muted does not leave the stream silent.
        sound.performClick();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        sound.performClick();
        controller.destroy();
        assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // equals is used instead of sent() because the count matters: /track/101006 is expected
        // exactly twice, once for the unmuting tap and once for the restore at destroy.
        waitFor(() -> sent("/track/101005") && server.requests.stream().filter("/track/101006"::equals).count() == 2);
    }

    @Test
    public void backKeyStaysAndResumeRestartsAfterThePausedPosition() throws Exception {
        var controller = launch(response(meta(), 0));
        // Super would finish the Activity on back, so staying open means the plug-in returned 4
        // and consumed the key.
        back(controller.get());
        assertFalse(controller.get().isFinishing());

        // The expected 4200 after resume is 1200 ms past the 3000 position held at pause.
        prepare(controller.get());
        video(controller.get()).seekTo(3000);
        controller.pause();
        assertFalse(video(controller.get()).isPlaying());
        controller.resume();
        assertEquals(4200, video(controller.get()).getCurrentPosition());
        waitFor(() -> sent("/track/101007"));
    }

    /**
     * Launches and prepares, then advances the looper one second before tapping.
     */
    private ActivityController<PluginProxyActivity> tapAd(Ad.MetaGroupBean meta, float x, float y) throws Exception {
        var controller = launch(response(meta, 0));
        prepare(controller.get());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tap(controller.get(), x, y);
        return controller;
    }

    private void tap(Activity screen, float x, float y) {
        // The call log is cleared so that assertions see only what this tap caused. Down and up
        // share x and y, which the trackers receive through the __DOWN_X__ and __DOWN_Y__ macros.
        calls.clear();
        View root = screen.findViewById(2131492892);
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private Ad.MetaGroupBean downloadAd(String downloadUrl) {
        Ad.MetaGroupBean meta = meta();
        meta.downloadApp = true;
        meta.downloadUrl = downloadUrl;
        meta.packageName = "com.example.game";
        // The __CLICK_ID__ macro is expected to be replaced with the click id from the /click
        // answer, as the click-type-2 test checks.
        meta.startDownloadTrackers = track("startDownload?c=__CLICK_ID__");
        meta.downloadCompletedTrackers = track("completed");
        meta.startInstallTrackers = track("startInstall");
        meta.installedTrackers = track("installed");
        return meta;
    }

    @Test
    public void tapWithoutCoordinatesOrLandingUrlIsAnError() throws Exception {
        // A tap at (0, 0) gives click error 50009 and no onAdClick. A tap at (10, 20) counts as a
        // click but then fails with 50010, because this ad has no landing URL.
        Activity screen = tapAd(meta(), 0, 0).get();
        assertTrue(calls.get(0).startsWith("onClickError ApiError{50009"));
        assertFalse(calls.contains("onAdClick"));
        tap(screen, 10, 20);
        assertEquals(List.of("onAdClick", "onAdError ApiError{50010, 落地页地址为空}"), calls);
    }

    @Test
    public void tapOpensTheDeepLinkThatAnAppTakes() throws Exception {
        Ad.MetaGroupBean meta = meta();
        meta.deepLink = "game://open";
        meta.clickTrackers = track("click?x=__DOWN_X__&y=__DOWN_Y__");
        // The registered ResolveInfo together with checkActivities makes the deep link resolvable,
        // so the tap starts it. The macros in the click tracker become the tap point, x=10&y=20.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(meta.deepLink)), new ResolveInfo());
        shadowOf(app).checkActivities(true);

        tapAd(meta, 10, 20);
        assertEquals(List.of("onAdClick"), calls);
        assertEquals(meta.deepLink, shadowOf(app).getNextStartedActivity().getDataString());
        waitFor(() -> sent("/track/click?x=10&y=20"));
    }

    @Test
    public void tapOpensTheLandingPageWhichCanDownload() throws Exception {
        Ad.MetaGroupBean meta = downloadAd(null);
        meta.downloadApp = false;
        meta.title = "Game";
        meta.landingPageUrl = server.url("/landing?x=__DOWN_X__");
        // With downloadApp false and a landing URL, the tap starts another proxy screen holding a
        // title TextView and a WebView; __DOWN_X__ becomes 10 in the loaded URL.
        tapAd(meta, 10, 20);
        var controller = Robolectric.buildActivity(PluginProxyActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ViewGroup page = (ViewGroup) shadowOf(controller.get()).getContentView();
        assertEquals("Game", ((TextView) page.getChildAt(0)).getText().toString());
        WebView webView = (WebView) page.getChildAt(1);
        assertEquals(server.url("/landing?x=10"), shadowOf(webView).getLastLoadedUrl());

        // A download from the WebView fetches the apk and fires the completed tracker. Back then
        // finishes this page, unlike the video screen, and destroy makes onLandingPageReport the
        // last call.
        shadowOf(webView).getDownloadListener().onDownloadStart(server.url("/app.apk"), "", "", "", 0);
        waitFor(() -> sent("/track/completed"));
        back(controller.get());
        assertTrue(controller.get().isFinishing());
        controller.destroy();
        assertTrue(calls.get(calls.size() - 1).startsWith("onLandingPageReport {stayTime="));
    }

    @Test
    public void clickTypeTwoDownloadsTheLinkTheClickUrlAnswersAndInstalls() throws Exception {
        Ad.MetaGroupBean meta = downloadAd(null);
        // With clickType 2, the tap first requests clickUrl. The stub answers with JSON carrying
        // the apk link and a click id of "click" plus its request count, e.g. click5; the prefix
        // match below ignores the number.
        meta.clickType = 2;
        meta.clickUrl = server.url("/click");
        tapAd(meta, 10, 20).destroy();
        waitFor(() -> sent("/click"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        // The second tap downloads to files/apk/app.apk, shows a toast, and starts an installer
        // Intent typed by the package-archive MIME type.
        tapAd(meta, 10, 20);
        waitFor(() -> new File(app.getFilesDir(), "apk/app.apk").exists());
        assertEquals("正在下载....", ShadowToast.getTextOfLatestToast());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
        waitFor(() -> sent("/track/startDownload?c=click") && sent("/track/completed") && sent("/track/startInstall"));

        // A PACKAGE_ADDED broadcast for the ad's package name must be followed by the installed
        // tracker.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitFor(() -> sent("/track/installed"));
    }

    @Test
    public void downloadThatIsRefusedOrFailsGetsNoFile() throws Exception {
        // With the boolean answer false, the download never starts, so no toast appears.
        allowDownload = false;
        tapAd(downloadAd(server.url("/app.apk")), 10, 20);
        assertNull(ShadowToast.getLatestToast());

        allowDownload = true;
        // A URL the stub answers with 404 yields error 50011 and leaves no file, and the refused
        // apk is never requested.
        tapAd(downloadAd(server.url("/missing.apk")), 10, 20);
        waitFor(() -> calls.stream().anyMatch(c -> c.startsWith("onAdError ApiError{50011")));
        assertFalse(new File(app.getFilesDir(), "apk/missing.apk").exists() || sent("/app.apk"));
    }
}
