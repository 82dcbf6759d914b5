/*
 * Maps a broker string to one of two singleton providers by exact, case-sensitive match, and
 * returns null for any other value.
 */
package ad.api

import decoder.StringDecoder
import ads.IronSourceManager
import app.ads.appopen.AppOpenManager

/**
 * 广告提供商工厂类，用于根据不同的broker字符串获取对应的广告提供商实例
 */
class AdProviderFactory {
    
    /**
     * 根据broker字符串获取对应的广告提供商
     * @param broker 广告提供商标识
     * @return 对应的广告提供商实例，如果找不到则返回null
     */
    fun getProvider(broker: String): AdProvider? {
        return when {
            broker == StringDecoder.decode("", "") -> IronSourceManager
            broker == StringDecoder.decode("", "") -> AppOpenManager
            else -> null
        }
    }
}
