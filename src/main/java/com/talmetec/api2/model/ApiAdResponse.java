/*
 * Holds one ad response: the request it answers and the ads it returned. Each ad has a group of
 * creative fields, URL lists to call at each stage, and event trackings. ApiAdStore files a
 * response under getRequest's id, so the request must not be null.
 */
package com.talmetec.api2.model;

import com.talmetec.api2.core.ApiAdRequest;

import java.util.List;

public class ApiAdResponse {

    /**
     * Public and mutable, unlike request, so the list can be replaced after construction.
     */
    public List<Ad> ads;
    private final ApiAdRequest request;

    public ApiAdResponse(ApiAdRequest request, List<Ad> ads) {
        this.request = request;
        this.ads = ads;
    }

    public ApiAdRequest getRequest() {
        return request;
    }

    public static class Ad {
        private final MetaGroupBean metaGroup;
        /**
         * Each entry pairs an event number with its URLs, kept apart from the per-stage lists in
         * MetaGroupBean.
         */
        private final List<Tracking> trackings;

        public Ad(MetaGroupBean metaGroup, List<Tracking> trackings) {
            this.metaGroup = metaGroup;
            this.trackings = trackings;
        }

        public MetaGroupBean getMetaGroup() {
            return metaGroup;
        }

        public List<Tracking> getTrackings() {
            return trackings;
        }

        /**
         * Plain public fields set directly by the code that fills the ad; the getters return them
         * unchanged, null included.
         */
        public static class MetaGroupBean {
            public String title;
            public String appName;
            public String packageName;
            public String videoUrl;
            public List<String> imageUrls;
            public String deepLink;
            public String landingPageUrl;
            public boolean downloadApp;
            public int clickType;
            public String clickUrl;
            public String downloadUrl;
            /**
             * Each tracker list can be passed to ApiTracker.report, which skips a null list and
             * fills the click macros in every URL.
             */
            public List<String> impressionTrackers;
            public List<String> clickTrackers;
            public List<String> startDownloadTrackers;
            public List<String> downloadCompletedTrackers;
            public List<String> startInstallTrackers;
            public List<String> installedTrackers;

            public String getPackageName() {
                return packageName;
            }

            public String getVideoUrl() {
                return videoUrl;
            }

            /**
             * Returns the first image URL, or null when the list is null or empty; e.g. [a, b]
             * gives a.
             */
            public String getFristImageUrl() {
                return imageUrls == null || imageUrls.isEmpty() ? null : imageUrls.get(0);
            }

            public String getDeepLink() {
                return deepLink;
            }

            public boolean isDownloadApp() {
                return downloadApp;
            }

            public int getClickType() {
                return clickType;
            }

            public String getClickUrl() {
                return clickUrl;
            }

            public String getDownloadUrl() {
                return downloadUrl;
            }

            public List<String> getImpressionTrackers() {
                return impressionTrackers;
            }

            public List<String> getClickTrackers() {
                return clickTrackers;
            }

            public List<String> getStartDownloadTrackers() {
                return startDownloadTrackers;
            }

            public List<String> getDownloadCompletedTrackers() {
                return downloadCompletedTrackers;
            }

            public List<String> getStartInstallTrackers() {
                return startInstallTrackers;
            }

            public List<String> getInstalledTrackers() {
                return installedTrackers;
            }
        }

        /**
         * Immutable pair of an event number and its URLs.
         */
        public static class Tracking {
            private final int event;
            private final List<String> urls;

            public Tracking(int event, List<String> urls) {
                this.event = event;
                this.urls = urls;
            }

            public int getEvent() {
                return event;
            }

            public List<String> getUrls() {
                return urls;
            }
        }
    }
}
