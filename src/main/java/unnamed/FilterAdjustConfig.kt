/*
 * Holds one adjustment's range and step and its current value, which starts at the default.
 */
package unnamed

/** The value of one adjustment or effect; index is the place of its rule in GroupFilter's config string. */
class FilterAdjustConfig(var index: Int, val minValue: Float, val maxValue: Float, val defaultValue: Float,
                         val stepValue: Float) {
    var value = defaultValue
}
