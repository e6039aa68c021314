/*
 * Describes an available app release: display name, integer version code, download location and
 * whether the update is mandatory. The code is an int like the one DeviceUtils.getCurrVersionCode
 * reads from the installed package, so the two can be compared directly.
 */
package cn.raldavel.fresh.common.service.version;

/**
 * 应用版本
 */
public class AppVersion {

    private String version;   // 版本名
    private int versionCode;   // 版本号
    private String url;   // 下载地址
    private boolean forceUpdate;   // 是否强制更新

    public AppVersion() {
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }
}
