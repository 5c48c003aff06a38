/*
 * Plays a full-screen rewarded video ad inside a plugin activity host, and turns playback and user
 * actions into listener callbacks and tracking reports. RewardLauncher stores the ad response and
 * listener in ApiAdStore and passes only the request id. onCreate reads them back, builds the
 * layout, picks a cached file or the remote URL through RewardCacheHelper, and starts playback
 * with a countdown that refreshes every 500 ms. The first prepare reports exposure and start, and
 * a second later wires up click handling, which tries a deep link, then a landing page, then an
 * APK download. Completion swaps the video for the cover image and shows the close button;
 * onDestroy restores a muted volume and drops the stored entry.
 */
package com.talmetec.api2.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.talmetec.api2.common.ApiAdStore;
import com.talmetec.api2.common.ApiDownloadHelper2;
import com.talmetec.api2.common.DownloadCallback;
import com.talmetec.api2.core.ApiAdRequest;
import com.talmetec.api2.core.ApiGlobal;
import com.talmetec.api2.helper.ClickObserver;
import com.talmetec.api2.helper.ClickUrlRequest;
import com.talmetec.api2.helper.ErrorNotifier;
import com.talmetec.api2.model.ApiAdResponse;
import com.talmetec.api2.model.ApiAdResponse.Ad.MetaGroupBean;
import com.talmetec.api2.model.ApiAdResponse.Ad.Tracking;
import com.talmetec.api2.model.ApiError;
import com.talmetec.api2.model.ClickInfo;
import com.talmetec.api2.track.ApiTracker;
import com.talmetec.api2.util.DeepLinkHelper;
import com.talmetec.api2.view.ApiWebViewActivity;
import com.talmetec.api2.view.LayoutFactory;
import com.talmetec.sdk.common.download.FileDownloadListener;
import com.talmetec.sdk.common.http.error.VolleyError;
import com.talmetec.sdk.common.http.toolbox.HttpHelper;
import com.talmetec.sdk.common.http.toolbox.ImageLoader;
import com.talmetec.sdk.common.log.Logger;
import com.talmetec.sdk.common.runtime.ResourceHelper;
import com.talmetec.sdk.facade.BasicPluginActivity;

import java.io.File;
import java.util.List;
import java.util.Map;

public class RewardActivity extends BasicPluginActivity {
    VideoView videoView;
    ProgressBar progressBar;

    ImageView soundButton,coverImage,closeButton;
    TextView countdownText;
    RelativeLayout rootLayout;

    AudioManager audioManager;
    /**
     * Current mute state; it starts from the request's isVolumeOn and flips on each tap of the
     * sound button.
     */
    boolean soundOn;
    /**
     * Set on the first onPrepared, so exposure, start and click wiring happen once even if the
     * prepared listener fires again.
     */
    boolean videoPrepared;
    /**
     * Music-stream volume read when muting and written back on unmute or in onDestroy; it stays 0
     * if sound was never turned off, which makes an unmute leave the system volume alone.
     */
    int savedVolume;

    private MetaGroupBean metaBean;
    public RewardListener rewardListener;
    public ApiAdResponse adResponse;
    private List<Tracking> trackings;
    private ApiAdRequest adConfig;
    /**
     * Passed to ClickObserver and to every tracker report; handleAdClick treats downX and downY
     * both 0 as missing coordinates, and onDestroy sets it to null, which the click URL callback
     * checks.
     */
    private ClickInfo clickInfo = new ClickInfo();


    Handler handler = new Handler();
    /**
     * Shows whole seconds left, truncated by integer division: a duration of 30000 ms at position
     * 12400 ms shows 17. The runnable reschedules itself every 500 ms until onDestroy removes it.
     */
    Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (videoView != null) {
                int currentPosition = videoView.getCurrentPosition();
                int totalDuration = videoView.getDuration();

                countdownText.setText(String.valueOf((totalDuration - currentPosition) / 1000));
                // Removing pending callbacks before posting keeps only one copy of the loop
                // queued, even when it is also posted from elsewhere.
                handler.removeCallbacks(progressUpdater);
                handler.postDelayed(progressUpdater, 500);
            } else {
                handler.removeCallbacks(progressUpdater);
            }
        }
    };


    Activity activity;

    /**
     * Host entry point; without an intent there is no request id to look up, so the activity
     * closes at once.
     */
    public void onCreate(Activity activity, Intent intent, Bundle savedInstanceState) {
        this.activity = activity;

        if (intent == null) {
            this.finish();
        } else {
            initFromIntent(intent);
        }
    }


    /**
     * Everything depends on the request id. Without it, or without a stored response, nothing is
     * set up and the activity finishes; only the missing-response case reports error 50023 to the
     * listener.
     */
    private void initFromIntent(Intent intent){
        final String requestId = intent.getStringExtra("requestId");
        if (TextUtils.isEmpty(requestId)) {
            this.finish();
        } else {
            // Both were stored by RewardLauncher under this id; the listener may be null here,
            // which the error branch checks.
            adResponse = ApiAdStore.getInstance().getResponse(requestId);
            rewardListener = ApiAdStore.getInstance().getRewardListener(requestId);

            if (adResponse == null) {
                if (rewardListener != null) {
                    rewardListener.onAdError(new ApiError(50023, "RewardActivity juHeApiAdResponse is null"));
                }
                this.finish();
            } else {
                Logger.i("REWDACY","juHeApiAdResponse = " + adResponse);
                Logger.i("REWDACY","apiRewardVideoListener = " + rewardListener);

                // Only the first ad of the response is shown; its meta group and tracking list
                // feed every report below.
                metaBean = adResponse.ads.get(0).getMetaGroup();
                trackings =  adResponse.ads.get(0).getTrackings();
                adConfig = adResponse.getRequest();

                // Applying the initial sound state here mutes the music stream right away when the
                // request asks for silence, and saves the volume for later restoring.
                audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                soundOn = adConfig.isVolumeOn();
                applySoundState(soundOn);

                //横竖屏
                if (adConfig.getOrientation() == 1) {
                    // Orientation 1 forces landscape; any other value keeps the host's
                    // orientation.
                    clientActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                }

                // Window features must be requested before content is added, so this call has to
                // stay ahead of setContentView.
                clientActivity.requestWindowFeature(Window.FEATURE_NO_TITLE);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                clientActivity.setContentView(LayoutFactory.createRewardVideoLayout(getApplicationContext()));

                // These numeric ids must match the ids that the layout built by LayoutFactory
                // gives its views; an id that is not found leaves a null field that fails on first
                // use.
                rootLayout = (RelativeLayout) findViewById(2131492892);
                videoView = (VideoView) findViewById(2131492908);
                progressBar = (ProgressBar) findViewById(2131492910);
                soundButton = (ImageView) findViewById(2131492901);
                coverImage = (ImageView) findViewById(2131492899);
                closeButton = (ImageView) findViewById(2131492898);
                countdownText = (TextView) findViewById(2131492907);



                //video
                playVideo(metaBean.getVideoUrl());
                // The listeners are attached after the source is set and before start() below;
                // setupPlayer also fires onAdShow immediately.
                setupPlayer();

                //sound
                int soundResId = soundOn ? ResourceHelper.getDrawableId(getContext(), "jhsdk_rwv_volume_on") : ResourceHelper.getDrawableId(getContext(), "jhsdk_rwv_volume_off");
                soundButton.setImageResource(soundResId);

                soundButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        soundOn = !soundOn;
                        applySoundState(soundOn);
                        soundButton.setImageResource(soundOn ? ResourceHelper.getDrawableId(getContext(), "jhsdk_rwv_volume_on") : ResourceHelper.getDrawableId(getContext(), "jhsdk_rwv_volume_off"));
                    }
                });


                closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Close tracking uses event key 2 in the response's tracking list; the
                        // listener is told before the activity finishes.
                        ApiTracker.report("onADClose", getTrackUrls(2), clickInfo);
                        notifyAdClose();
                        finish();
                    }
                });


                Logger.i("REWDACY","metaGroupBean.getFristImageUrl() = " + metaBean.getFristImageUrl());

                // The cover image is loaded only when a URL is present; it is shown in place of
                // the video when playback completes.
                if(!TextUtils.isEmpty(metaBean.getFristImageUrl())){
                    ImageLoader loader = new ImageLoader(HttpHelper.getHttpRequestQueue(),
                            ApiGlobal.getImageCache());


                    loader.get(metaBean.getFristImageUrl(), new ImageLoader.ImageListener() {

                        @Override
                        public void onResponse(final ImageLoader.ImageContainer response, boolean isImmediate) {
                            Logger.i("REWDACY","response = " + response);

                            if (response.getBitmap() != null) {

                                // The bitmap is set through the main handler, so the view is
                                // touched on the UI thread whichever thread delivers the response.
                                ApiGlobal.getMainHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        coverImage.setImageBitmap(response.getBitmap());
                                    }
                                });
                            }

                        }

                        @Override
                        public void onErrorResponse(VolleyError volleyerror) {

                            Logger.i("REWDACY","VolleyError = " + volleyerror.getMessage());
                        }
                    });
                }


                // Playback and the countdown loop start together; the loop reads the player's
                // position and duration on every tick.
                videoView.start();
                handler.post(progressUpdater);
            }
        }
    }


    /**
     * Chooses the play source. A file cached by an earlier download plays from disk; otherwise the
     * remote URL streams while the same URL downloads into the cache directory for later plays. A
     * null or empty URL sets no source, and any exception is logged rather than thrown.
     */
    private void playVideo(String videoUrl){
        Logger.i("REWDACY", "videoUrl = " + videoUrl);
        if (videoUrl != null && !videoUrl.isEmpty()) {
            try {
                //判断视频是否有缓存
                if(RewardCacheHelper.getInstance().isVideoCached(activity,videoUrl)){

                    Logger.i("REWDACY", "video is exists--- ");
                    try {
                        //视频有缓存，找到本地缓存地址
                        String localVideoUrl = RewardCacheHelper.getInstance().getLocalVideoPath(activity,videoUrl);
                        // getLocalVideoPath returns an empty string only for an empty URL; in that
                        // case the remote URL is used.
                        if (!localVideoUrl.isEmpty()) {
                            videoView.setVideoPath(localVideoUrl);
                        } else {
                            videoView.setVideoPath(videoUrl);
                        }

                    }catch (Exception e){
                        Logger.clientLogE("REWDACY", "getLocalVideoUrl Exception =  " + e.getMessage());
                    }


                }else{
                    Logger.i("REWDACY", "video no exists--- ");
                    // Streaming starts from the network at once; the download below runs alongside
                    // it and does not change the current source.
                    videoView.setVideoURI(Uri.parse(videoUrl));

                    //磁盘存储路径
                    File downloadDir = RewardCacheHelper.getInstance().getCacheDir(activity);
                    String fileName = RewardCacheHelper.getInstance().getFileName(videoUrl);
                    RewardCacheHelper.getInstance().downloadVideo(activity, downloadDir.getAbsolutePath(), videoUrl, fileName, new FileDownloadListener() {

                        @Override
                        public void onConnectSuccess() {
                            Logger.i("REWDACY", "onConnectSuccess enter");
                        }

                        @Override
                        public void onStartReadBytes() {
                            Logger.i("REWDACY", "onStartReadBytes enter");
                        }

                        @Override
                        public void onCompleted(File downloadFile) {
                            if (downloadFile == null || !downloadFile.exists()) {
                                Logger.clientLogE("REWDACY", "onCompleted enter , downloadFile not found");
                                return;
                            }
                            Logger.i("REWDACY", "onCompleted enter , downloadFile success");
                            // Each completed download prunes the cache: other directories, and
                            // video files older than three local days, are removed.
                            RewardCacheHelper.getInstance().clearCache(activity);
                        }

                        @Override
                        public void onError(int error, String msg) {
                            Logger.clientLogE("REWDACY", "onError enter , code = " + error + " , message = " + msg);
                        }
                    });
                }
            } catch (Exception e) {
                Logger.clientLogE("REWDACY", "startVideoSetting = " + e.getMessage());
            }

        }

    }



    /**
     * Attaches the completion, error and prepare listeners to the video view; onAdShow is sent
     * before any of them has run.
     */
    public void setupPlayer() {


        notifyAdReady();
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Logger.clientLog("REWDACY","视频播放完成");
                // At completion the video, sound button and countdown hide, the cover and close
                // button appear, and the listener receives onVideoComplete in between.
                videoView.setVisibility(View.INVISIBLE);
                soundButton.setVisibility(View.INVISIBLE);
                countdownText.setVisibility(View.INVISIBLE);

                coverImage.setVisibility(View.VISIBLE);
                notifyVideoComplete();
                closeButton.setVisibility(View.VISIBLE);
            }
        });

        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.clientLogE("REWDACY","视频播放error  extra = %s  what =  %s",""+extra,""+what);
                // Returning false lets MediaPlayer fall back to its default error handling, which
                // then calls the completion listener above.
                return false;
            }
        });

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                Logger.clientLog("REWDACY","视频播放onPrepared  ");
                progressBar.setVisibility(View.GONE);
                if(!videoPrepared){
                    notifyAdExposure();
                    notifyVideoStart();
                    videoPrepared = true;
                    // videoDuration is the bound that onResume checks a saved position against.
                    videoDuration = videoView.getDuration();
                    countdownText.setText(String.valueOf(videoView.getDuration() / 1000));
                    // Click handling is attached one second after the first prepare; until then
                    // rootLayout has no click observer from this class.
                    videoView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ClickObserver.observe(rootLayout, new ClickObserver.Listener() {
                                @Override
                                public void onClick(View view, ClickInfo info) {
                                    // The click is reported first. handleAdClick may report a
                                    // coordinate error instead, but the routing below continues
                                    // either way.
                                    handleAdClick();
                                    // Routing order: a deep link that opens ends here; otherwise
                                    // non-download ads go to the landing page, and download ads
                                    // depend on the click type.
                                    if (DeepLinkHelper.openDeepLink(clientActivity, metaBean.getDeepLink())) {
                                        return;
                                    }

                                    if (!metaBean.isDownloadApp()) {
                                        openLandingPage();
                                        return;
                                    }

                                    // Click type 2 resolves the click URL first and takes the
                                    // click id and the download URL from its response; any other
                                    // type downloads the ad's own download URL.
                                    if (metaBean.getClickType() == 2) {
                                        ClickUrlRequest.request(metaBean.getClickUrl(), new ClickUrlRequest.Callback() {
                                            @Override
                                            public void onResult(ClickUrlRequest.ClickUrlResponse resp) {
                                                // onDestroy nulls clickInfo, so a response that
                                                // arrives after the activity is gone is dropped.
                                                if (clickInfo == null) return;
                                                if (resp.isEmpty()) {
                                                    Logger.clientLog("REWDACY", "ClickUrlRequestJuHeApi onResult enter, empty");
                                                } else {
                                                    Logger.i("REWDACY", "ClickUrlRequestJuHeApi onResult enter, clickUrlResponse = " + resp);
                                                    clickInfo.clickId = resp.clickId;
                                                    downloadApk(resp.downloadUrl);
                                                }
                                            }
                                        });
                                    } else {
                                        downloadApk(metaBean.getDownloadUrl());
                                    }
                                }
                            }, clickInfo);
                        }
                    }, 1000);

                }

            }
        });
    }




    @Override
    public void onPause(Activity activity) {
        // The position is saved only while playing, so a pause after completion leaves
        // resumePosition unchanged.
        if (videoView != null && videoView.isPlaying()) {
            resumePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume(Activity activity) {
        if (videoView != null && !videoView.isPlaying()) {

            Logger.i("REWDACY", videoDuration + "  currentPlayPosition " + resumePosition);

            // -1 means the video was never paused, and the position must also lie inside the
            // duration. For example, a pause at 10000 of 30000 ms resumes at 11200 ms, 1.2 s past
            // where it stopped.
            if (resumePosition != -1 && videoDuration > resumePosition) {
                ApiTracker.report("onViewReume", getTrackUrls(101007), clickInfo);
                videoView.start();
                videoView.seekTo(resumePosition + 1200);
            }
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        super.onDestroy(activity);

        // Stops the countdown loop, which would otherwise keep rescheduling itself.
        handler.removeCallbacks(progressUpdater);
        // If the ad is still muted, the volume saved when muting is written back; with sound on,
        // the stream already holds it.
        if (audioManager != null && !soundOn) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
        }
        //移除自己id标识
        if (adResponse != null) {
            // Drops the stored response, so the request id no longer resolves in ApiAdStore.
            ApiAdStore.getInstance().remove(adResponse.getRequest().getRequestId());
        }
        rewardListener = null;
        // The click URL callback checks clickInfo for null, so setting it here stops late
        // responses from acting.
        clickInfo = null;
        metaBean = null;
    }




    /**
     * -1 marks that no position has been saved; onPause sets it, and onResume acts only on other
     * values.
     */
    private int resumePosition = -1;
    private int videoDuration = 0;



    /**
     * Muting saves the current music volume and sets the stream to 0; unmuting writes the saved
     * value back. For example, at volume 7, muting saves 7 and sets 0, and unmuting sets 7. If
     * sound starts on, savedVolume is still 0 and the stream is left as it is. Each call also
     * reports tracking key 101005 or 101006.
     */
    private void applySoundState(boolean soundOn) {
        if (!soundOn) {
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            ApiTracker.report("onNoVoiceVolume", getTrackUrls(101005),
                    clickInfo);
        } else {

            ApiTracker.report("onHadVoiceVolume", getTrackUrls(101006),
                    clickInfo);
        }

        // 未保存过音量时开启声音不改动系统音量
        if (!soundOn || savedVolume > 0) {
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, soundOn ? savedVolume : 0, 0);
        }
    }

    /**
     * Sends onAdShow; setupPlayer calls it before the video has prepared.
     */
    private void notifyAdReady() {
        rewardListener.onAdShow();
    }

    private void notifyVideoStart() {
        rewardListener.onVideoStart();
    }

    private void notifyAdClose() {
        rewardListener.onAdClose();
    }

    /**
     * Completion goes to the listener first, then to two tracking keys, 101004 and 101002, under
     * the same event name.
     */
    private void notifyVideoComplete() {
        rewardListener.onVideoComplete();

        ApiTracker.report("onAdVideoCompleted", getTrackUrls(101004),
                clickInfo);
        ApiTracker.report("onAdVideoCompleted", getTrackUrls(101002),
                clickInfo);
    }

    /**
     * When both coordinates are 0, the touch data counts as missing: error 50009 goes to the
     * listener, and no click is reported or sent to onAdClick.
     */
    private void handleAdClick() {
        if (clickInfo.downX == 0 && clickInfo.downY == 0) {
            rewardListener.onClickError(new ApiError(50009, "宏替换坐标异常"));
            return;
        }

        ApiTracker.report("onAdClick", metaBean.getClickTrackers(), clickInfo);
        rewardListener.onAdClick();
    }

    /**
     * Runs once per activity, from the first onPrepared: impression trackers first, then start key
     * 101000, then the listener.
     */
    private void notifyAdExposure() {
        ApiTracker.report("onAdExposure", metaBean.getImpressionTrackers(), clickInfo);
        ApiTracker.report("onAdStart", getTrackUrls(101000), clickInfo);
        rewardListener.onAdExposure();
    }

    /**
     * Empty URLs are ignored; any failure while starting the download is printed and swallowed, so
     * the click path does not throw.
     */
    private void downloadApk(String url) {
        try {
            if (TextUtils.isEmpty(url)) return;
            RewardDownloadCallback cb = new RewardDownloadCallback(getApplicationContext(), metaBean, rewardListener, clickInfo);
            ApiDownloadHelper2 dh = new ApiDownloadHelper2(adResponse.getRequest().getActivity().getApplicationContext(), adResponse, cb);
            dh.download(url, metaBean.appName, metaBean.getPackageName());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps download and install stages to the ad's tracker lists and forwards failures to the
     * listener as ad errors. It keeps its own references, so clearing the activity's fields in
     * onDestroy does not reach it.
     */
    public static class RewardDownloadCallback extends DownloadCallback {

        private Context context;
        private MetaGroupBean metaBean;
        private RewardListener listener;
        private ClickInfo clickInfo;

        public RewardDownloadCallback(Context context, MetaGroupBean metaBean, RewardListener listener, ClickInfo clickInfo) {
            this.context = context;
            this.metaBean = metaBean;
            this.listener = listener;
            this.clickInfo = clickInfo;
        }

        @Override
        public void onStartDownload() {
            super.onStartDownload();
            ApiTracker.report("onStartDownload", metaBean.getStartDownloadTrackers(), clickInfo);
        }

        @Override
        public void onDownloadFailed(long id, ApiError e) {
            super.onDownloadFailed(id, e);
            listener.onAdError(e);
        }

        @Override
        public void onInstalled(long id) {
            super.onInstalled(id);
            ApiTracker.report("onApkInstalled", metaBean.getInstalledTrackers(), clickInfo);
        }

        @Override
        public void onStartInstall(long id) {
            super.onStartInstall(id);
            ApiTracker.report("onStartApkInstaller", metaBean.getStartInstallTrackers(), clickInfo);
        }

        @Override
        public void onDownloadCompleted(long id) {
            super.onDownloadCompleted(id);
            ApiTracker.report("onDownloadCompleted", metaBean.getDownloadCompletedTrackers(), clickInfo);
        }

        @Override
        public void onDownloading() {
            super.onDownloading();
            Toast.makeText(context, "正在下载....", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onInstallFailed(long id, ApiError e) {
            super.onInstallFailed(id, e);
            listener.onAdError(e);
        }

        /**
         * Whether to download and to install is decided by the listener.
         */
        @Override
        public boolean shouldDownload() {
            return listener.shouldDownload();
        }

        @Override
        public boolean shouldInstall() {
            return listener.shouldInstall();
        }
    }

    /**
     * Without a landing URL the listener gets LANDING_URL_EMPTY. Otherwise the URL's macros are
     * filled from clickInfo, and a web view listener is stored under the request id, so the web
     * activity can hand download links back to downloadApk and pass page reports to the listener.
     */
    private void openLandingPage() {
        String landingPageUrl = metaBean.landingPageUrl;
        if (TextUtils.isEmpty(landingPageUrl)) {
            ErrorNotifier.notifyError(rewardListener, ApiError.LANDING_URL_EMPTY);
            return;
        }
        Logger.clientLog("REWDACY", "startWebActivity = %s", landingPageUrl);
        String finalUrl = ApiTracker.replaceMacros(landingPageUrl, clickInfo);
        Logger.i("REWDACY", "startWebActivity final = " + finalUrl);

        ApiAdStore.getInstance().putWebViewListener(adResponse.getRequest().getRequestId(), new ApiWebViewActivity.WebViewListener() {
            @Override
            public void onDownload(String url) {
                // downloadApk reads the request's activity from adResponse, so the download runs
                // only while the response is still set.
                if (adResponse != null) {
                    downloadApk(url);
                }
            }

            @Override
            public void onClosed() {

            }

            @Override
            public void onReport(final Map<String, Long> map) {
                rewardListener.onLandingPageReport(map);
            }
        });
        ApiWebViewActivity.start(this.getContext(),metaBean.title,finalUrl,adResponse.getRequest().getRequestId());
    }

    /**
     * Scans the response's trackings in order; the first entry whose event equals key wins. Null
     * is returned when nothing matches or there are no trackings.
     */
    public List<String> getTrackUrls(int key) {
        // get track url
        if (trackings != null) {
            for (int i = 0; i < trackings.size(); i++) {
                if (trackings.get(i).getEvent() == key)
                    return trackings.get(i).getUrls();
            }

        }
        return null;
    }

    @Override
    public int dispatchActivityKeyEvent(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return 4;
        }
        return 2;
    }

}
