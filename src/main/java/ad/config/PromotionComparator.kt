/*
 * Sorts promotion entries by weight, highest first, by swapping compareTo's operands.
 */
package ad.config

import com.example.ad_lib.sdk.bean.PromotionBean

/** 按权重从高到低排序 */
class PromotionComparator : Comparator<PromotionBean> {
    override fun compare(o1: PromotionBean, o2: PromotionBean): Int = o2.weight.compareTo(o1.weight)
}
