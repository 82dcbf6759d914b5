/*
 * Sorts splash id entries by floor price, highest first; equal prices compare as zero.
 */
package ad.config

import com.example.ad_lib.sdk.bean.SplashIdBean

/** 按底价从高到低排序 */
class SplashIdComparator : Comparator<SplashIdBean> {
    override fun compare(o1: SplashIdBean, o2: SplashIdBean): Int = o2.floorPrice.compareTo(o1.floorPrice)
}
