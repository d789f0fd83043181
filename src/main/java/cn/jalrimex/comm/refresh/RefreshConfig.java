/*
 * Holds plain mutable settings for pull-to-refresh and load-more. Nothing is checked or derived,
 * and each accessor reads or writes its field directly, so an accessor call and a field assignment
 * change the same value.
 */
package cn.jalrimex.comm.refresh;

/**
 * 刷新配置：BaseAppRefreshFragment把这些值设到SmartRefreshLayout上
 *
 * Callers write these settings as fields (loadMoreEnable = ..), as Java setters
 * (setLoadMoreEnable(..)) or as Java boolean properties (isLoadMoreEnable = ..), so this is a Java
 * class with public fields and the accessors those callers use. The defaults are the layout's own.
 */
public class RefreshConfig {
    public float dragRate = 0.5f;
    public boolean refreshEnable = true;
    /**
     * Off by default, unlike refresh, so a screen shows load-more only after turning it on.
     */
    public boolean loadMoreEnable = false;
    public boolean autoLoadMoreEnable = true;
    public boolean nestedScrollEnable = true;
    public boolean overScrollBounceEnable = true;
    public boolean disableContentWhenLoading = false;
    public boolean disableContentWhenRefresh = false;
    public boolean loadMoreWhenContentNotFull = true;
    public boolean overScrollDrag = false;
    public boolean enablePureScrollMode = false;
    public boolean scrollContentWhenLoaded = true;

    /**
     * Only refreshEnable, loadMoreEnable, autoLoadMoreEnable, disableContentWhenRefresh and
     * scrollContentWhenLoaded have accessors. The other settings, dragRate among them, can be
     * changed only through their public fields.
     */
    public boolean isRefreshEnable() {
        return refreshEnable;
    }

    public void setRefreshEnable(boolean refreshEnable) {
        this.refreshEnable = refreshEnable;
    }

    public boolean isLoadMoreEnable() {
        return loadMoreEnable;
    }

    public void setLoadMoreEnable(boolean loadMoreEnable) {
        this.loadMoreEnable = loadMoreEnable;
    }

    public boolean isAutoLoadMoreEnable() {
        return autoLoadMoreEnable;
    }

    public void setAutoLoadMoreEnable(boolean autoLoadMoreEnable) {
        this.autoLoadMoreEnable = autoLoadMoreEnable;
    }

    public boolean isDisableContentWhenRefresh() {
        return disableContentWhenRefresh;
    }

    public void setDisableContentWhenRefresh(boolean disableContentWhenRefresh) {
        this.disableContentWhenRefresh = disableContentWhenRefresh;
    }

    public boolean isScrollContentWhenLoaded() {
        return scrollContentWhenLoaded;
    }

    public void setScrollContentWhenLoaded(boolean scrollContentWhenLoaded) {
        this.scrollContentWhenLoaded = scrollContentWhenLoaded;
    }
}
