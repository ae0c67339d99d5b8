/*
 * Describes the items of the effect and tool lists. Each subclass fixes its item's FilterType, so
 * the screen can choose how to apply an item by its type. Every kind except lookups reuses the
 * name as the short name. Colour blends carry a colour instead of a config string. Adjust tools
 * carry neither and take their rule and range from their FilterType.
 */
package unnamed

/** An item of a filter list; effectConfig is the CGE rule of its effect (a light leak's: its texture). */
open class BaseFilterInfo(val filterId: Int, val groupId: Int, val filterType: FilterType, val filterName: String,
                          val shortName: String, val needUnlock: Boolean, val effectConfig: String)

/**
 * The only kind built with a short name apart from its name, such as "L2", and always of type
 * FILTER_LOOKUP.
 */
class LookupFilterInfo(filterId: Int, groupId: Int, filterName: String, shortName: String, needUnlock: Boolean,
                       effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.FILTER_LOOKUP, filterName, shortName, needUnlock, effectConfig)

class GlitchFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.GLITCH, filterName, filterName, needUnlock, effectConfig) {
    /**
     * Returns the same string as effectConfig.
     */
    fun getGlitchConfig() = effectConfig
}

class ThreeDFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.ThreeD_Effect, filterName, filterName, needUnlock, effectConfig)

class LightLeakFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.LightLeak, filterName, filterName, needUnlock, effectConfig)

class DustFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.Grain, filterName, filterName, needUnlock, effectConfig)

class MaskFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.MASKILTER, filterName, filterName, needUnlock, effectConfig)

class GradientFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, effectConfig: String) :
    BaseFilterInfo(filterId, groupId, FilterType.Gradient, filterName, filterName, needUnlock, effectConfig)

/**
 * Its effectConfig is empty. The colour parts are read through the getters below, which match
 * setBlendColor's arguments.
 */
class ColorBlendFilterInfo(filterId: Int, groupId: Int, filterName: String, needUnlock: Boolean, private val red: Float,
                           private val green: Float, private val blue: Float, val reverseBlend: Boolean) :
    BaseFilterInfo(filterId, groupId, FilterType.ColorBlend, filterName, filterName, needUnlock, "") {
    fun getRed() = red

    fun getGreen() = green

    fun getBlue() = blue
}

/**
 * The type is passed in, so one class serves every adjust tool. Its rule, range and default come
 * from that FilterType, not from this item.
 */
class AdjustFilterInfo(filterId: Int, groupId: Int, filterType: FilterType, filterName: String, needUnlock: Boolean) :
    BaseFilterInfo(filterId, groupId, filterType, filterName, filterName, needUnlock, "")

