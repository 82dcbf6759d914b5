/*
 * Lists the share targets a share request can choose between.
 */
package com.example.ad_lib.sdk.enums

/**
 * 分享方式
 */
enum class ShareMethod {
    Type_Messenger,
    Type_WhatsApp,
    Type_FaceBook,
    Type_Twitter,
    Type_System
}
