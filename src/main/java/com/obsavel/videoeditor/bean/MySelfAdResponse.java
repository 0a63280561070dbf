/*
 * Holds the promoted-app list as received. The list has no setter, and each entry is read-only
 * except install_app, which is filled on the device after the answer arrives.
 */
package com.obsavel.videoeditor.bean;

import java.util.List;

/**
 * Answer of /shuffleClient/getAppInfo.htm: the app's own promoted apps.
 */
public class MySelfAdResponse {
    private List<HomeAppListBean> homeAppList;

    public List<HomeAppListBean> getHomeAppList() {
        return homeAppList;
    }

    /** One promoted app; install_app is set here: 1 when it is installed on this device. */
    public static class HomeAppListBean {
        private String icon_url;
        private String app_name;
        private String app_brief;
        private String package_name;
        private String click_url;
        private int is_preload;
        private int install_app;

        public String getIcon_url() {
            return icon_url;
        }

        public String getApp_name() {
            return app_name;
        }

        public String getApp_brief() {
            return app_brief;
        }

        public String getPackage_name() {
            return package_name;
        }

        public String getClick_url() {
            return click_url;
        }

        public int getIs_preload() {
            return is_preload;
        }

        public int getInstall_app() {
            return install_app;
        }

        /**
         * Stores whatever int it is given; nothing here checks the installed state, so the value
         * is only as current as the last call.
         */
        public void setInstall_app(int install_app) {
            this.install_app = install_app;
        }
    }
}
