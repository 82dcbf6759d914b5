package com.example.ad_lib.sdk.bean

/**
 * 在线配置中的 [["底价或权重", "ID"], ...] 列表
 */
class PromotionWeightList : ArrayList<ArrayList<String>>()
