/*
 * Maps six ad type names to ids 1 to 6 and back. typeIdOf gives 0 for null or unknown names, while
 * typeNameOf falls back to adTypeFour for any id outside 1 to 6.
 */
package ad.event

import decoder.StringDecoder

object AdTypeRegistry {

    val adTypeOne: String = StringDecoder.decode("", "")
    val adTypeTwo: String = StringDecoder.decode("", "")
    val adTypeThree: String = StringDecoder.decode("", "")

    init {
        // decoded value is not kept
        StringDecoder.decode("", "")
    }

    val adTypeFour: String = StringDecoder.decode("", "")
    val adTypeFive: String = StringDecoder.decode("", "")
    val adTypeSix: String = StringDecoder.decode("", "")

    /**
     * The ids do not follow declaration order: for example, typeIdOf(adTypeOne) returns 4, and
     * typeNameOf(4) returns adTypeOne.
     */
    fun typeIdOf(name: String?): Int = when (name) {
        adTypeFour -> 1
        adTypeTwo -> 2
        adTypeThree -> 3
        adTypeOne -> 4
        adTypeFive -> 5
        adTypeSix -> 6
        else -> 0
    }

    fun typeNameOf(id: Int): String = when (id) {
        1 -> adTypeFour
        2 -> adTypeTwo
        3 -> adTypeThree
        4 -> adTypeOne
        5 -> adTypeFive
        6 -> adTypeSix
        else -> adTypeFour
    }
}
