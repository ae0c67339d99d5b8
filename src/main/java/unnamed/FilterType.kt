/*
 * The order of the constants also fixes where each rule stands in the stack's config string. The
 * stored value of a type starts at its default.
 */
package unnamed

/** Each kind of adjustment or effect: an adjustment's CGE rule ("%s" takes its value) and the range of the value.
 *  An effect has no rule of its own: GroupFilter holds the chosen one. */
enum class FilterType(val rule: String = "", val minValue: Float = 0.0f, val maxValue: Float = 1.0f,
                      val defaultValue: Float = 0.0f, val stepValue: Float = 0.01f) {
    FILTER_NONE,
    /**
     * Unset parameters take their defaults, so EXPOSURE runs from -2 to 2, starts at 0 and steps
     * by 0.01.
     */
    EXPOSURE("@adjust exposure %s", -2.0f, 2.0f),
    /**
     * Only the minimum is given, so the range is -1 to 1 with a default of 0.
     */
    BRIGHTNESS("@adjust brightness %s", -1.0f),
    CONTRAST("@adjust contrast %s", 0.5f, 1.5f, 1.0f),
    HUE("@adjust hue %s", -180.0f, 180.0f, 0.0f, 1.0f),
    SHARPEN("@adjust sharpen %s", 0.0f, 5.0f),
    /**
     * Takes every default: 0 to 1, starting at 0.
     */
    BLUR("@blur lerp %s"),
    VIGNETTE("@vignette %s 0.7"),
    COLORLEVEL("@adjust level 0 1 %s", 0.1f, 3.0f, 1.0f),
    COLORBALANCE("@adjust colorbalance %s 0 0", -1.0f),
    WHITEBALNACE("@adjust whitebalance %s 1", -1.0f),
    COLORM("@adjust colormul flt %s 1 1", 0.0f, 2.0f, 1.0f),
    HSL("@adjust hsl 0 %s 0", -1.0f),
    HSV("@adjust hsv %s 0 0 0 0 0", -1.0f),
    Shadowhighlight("@adjust shadowhighlight %s 0", -200.0f, 100.0f, 0.0f, 1.0f),
    HAZE("@adjust haze %s 0 1 1 1", -0.5f, 0.5f),
    /**
     * These three effects store a value of 1 from the start. The other effects store 0.
     */
    FILTER_LOOKUP(defaultValue = 1.0f),
    GLITCH,
    ThreeD_Effect,
    LightLeak(defaultValue = 1.0f),
    Grain(defaultValue = 1.0f),
    MASKILTER,
    Gradient,
    ColorBlend
}
