/*
 * Keeps one value per FilterType and at most one chosen config per effect type, and turns them
 * into the string handed to the GL view. getConfigString walks the types in enum order and places
 * each adjustment and each chosen effect. It also records each rule's place in its config's index.
 * updateIntensity then uses that index to change one value on the GL view without a new string. So
 * after an effect is set, getConfigString must run again before the indexes match the GL view.
 */
package unnamed

import java.util.Locale

import org.wysaid.view.ImageGLSurfaceView

/** The whole effect stack of the picture as one CGE config string: every adjustment, then each chosen effect,
 *  in FilterType's order, each rule followed by its value. */
class GroupFilter {
    /**
     * associateWith keeps the enum's order, and getConfigString relies on that order. Every index
     * starts at -1.
     */
    private val configs = FilterType.values().associateWith {
        FilterAdjustConfig(-1, it.minValue, it.maxValue, it.defaultValue, it.stepValue)
    }
    private val effects = HashMap<FilterType, String>()
    private var lightLeakType = 0
    private var normalBlend = true

    /**
     * Gives the adjustments their places once, before any string is asked for.
     */
    init {
        getConfigString()
    }

    fun getAdjustConfig(type: FilterType): FilterAdjustConfig = configs.getValue(type)

    fun setLookupFilter(config: String) {
        effects[FilterType.FILTER_LOOKUP] = config
    }

    fun setGlitchFilter(config: String) {
        effects[FilterType.GLITCH] = config
    }

    fun setThreeDFilter(info: ThreeDFilterInfo) {
        effects[FilterType.ThreeD_Effect] = info.effectConfig
    }

    fun setLightLeakFilter(texture: String) {
        effects[FilterType.LightLeak] = texture
    }

    fun setDustFilter(config: String) {
        effects[FilterType.Grain] = config
    }

    fun setMaskFilter(config: String) {
        effects[FilterType.MASKILTER] = config
    }

    fun setGradientFilter(config: String) {
        effects[FilterType.Gradient] = config
    }

    fun setBlendColor(red: Float, green: Float, blue: Float) {
        effects[FilterType.ColorBlend] = "color $red $green $blue"
    }

    fun setBlendMode(normal: Boolean) {
        normalBlend = normal
    }

    fun nextLightleakType() {
        // Cycles through screen, lighten, overlay and add, then back to screen.
        lightLeakType = (lightLeakType + 1) % LIGHT_LEAK_TYPES.size
    }

    fun getLightleakTypeName() = LIGHT_LEAK_TYPES[lightLeakType]

    /** Also sets each config's index: the place of its rule, or -1 when the effect is not chosen. */
    fun getConfigString(): String {
        val rules = ArrayList<String>()
        for ((type, config) in configs) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            val value = String.format(Locale.US, "%.2f", config.value)
            // With a value of 1, EXPOSURE gives "@adjust exposure 1.00". A chosen lookup "@adjust
            // lut cold.png" gives "@adjust lut cold.png 1.00". An effect that is not chosen gives
            // null.
            val rule = if (type.rule.isNotEmpty()) type.rule.replace("%s", value) else effectRule(type)?.plus(" $value")
            // The index counts the rules already placed, so it is this rule's position among the
            // rules in the joined string.
            config.index = if (rule == null) -1 else rules.size
            rule?.let { rules.add(it) }
        }
        return rules.joinToString(" ")
    }

    private fun effectRule(type: FilterType) = effects[type]?.let {
        when (type) {
            FilterType.LightLeak -> "@blend ${getLightleakTypeName()} $it"
            // Light leaks take their blend mode from the cycling type, and colour blends use
            // multiply or screen.
            FilterType.ColorBlend -> "@blend ${if (normalBlend) "multiply" else "screen"} $it"
            else -> it
        }
    }

    /**
     * Stores the value even without a GL view. The GL call uses the index from the last
     * getConfigString, which is -1 for an effect not chosen then.
     */
    fun updateIntensity(value: Float, type: FilterType, glView: ImageGLSurfaceView?) {
        val config = configs.getValue(type)
        config.value = value
        glView?.setFilterIntensityForIndexNew(value, config.index, 1, true)
    }

    /**
     * A null source leaves this stack unchanged. Indexes are copied too, so they match the
     * source's last string rather than this one's.
     */
    fun copyFrom(other: GroupFilter?) {
        other ?: return
        for ((type, config) in other.configs) {
            configs.getValue(type).value = config.value
            configs.getValue(type).index = config.index
        }
        effects.clear()
        effects.putAll(other.effects)
        lightLeakType = other.lightLeakType
        normalBlend = other.normalBlend
    }

    companion object {
        private val LIGHT_LEAK_TYPES = arrayOf("screen", "lighten", "overlay", "add")
    }
}
