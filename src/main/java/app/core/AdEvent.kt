/*
 * Lists ad and app events; inserting or reordering constants shifts every later ordinal, so SHOW
 * stays 5 only while five constants precede it.
 */
package app.core

/**
 * 广告与应用事件，按序号上报（序号 5 为展示）
 */
enum class AdEvent {
    REQUEST,
    CALLED,
    FAILED,
    LOAD,
    LOAD_SUCCESS,
    SHOW,
    LOAD_FAILURE,
    LOAD_ERROR,
    SHOW_FAILURE,
    SHOW_FAILED,
    AD_SHOW_FAIL,
    AD_ERROR,
    CLOSE,
    BANNER_LOADED,
    BANNER_REMOVED,
    APP_FOREGROUND,
    SPLASH_EVENT,
    AD_SHOWN,
    AD_CLOSE,
    AD_REVENUE
}
