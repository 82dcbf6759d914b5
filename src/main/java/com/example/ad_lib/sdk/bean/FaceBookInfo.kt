package com.example.ad_lib.sdk.bean

// FaceBook平台的userInfo
data class FaceBookInfo(
    var id : String,
    var name : String,
    var avatarUrl: String
)
