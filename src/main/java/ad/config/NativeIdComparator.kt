/*
 * Sorts native id entries by floor price, highest first; equal prices compare as zero.
 */
package ad.config

import com.example.ad_lib.sdk.bean.NativeIdBean

/** 按底价从高到低排序 */
class NativeIdComparator : Comparator<NativeIdBean> {
    override fun compare(o1: NativeIdBean, o2: NativeIdBean): Int = o2.floorPrice.compareTo(o1.floorPrice)
}
