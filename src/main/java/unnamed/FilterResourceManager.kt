/*
 * A single shared loader that builds every list item in code. Ids step by hundreds per kind, and
 * each list has its own group id.
 */
package unnamed

/** Makes the filter resources ready: fills FilterListProvider's lists once. */
class FilterResourceManager private constructor() {
    fun prepare() {
        val lists = FilterListProvider.instance
        // A non-empty lookup list means the lists are already filled, so later calls add nothing
        // and make no duplicates.
        if (lists.lookups.isNotEmpty()) return
        // Ids start at 100, and items at index 3 and up need unlock, so Mono and Film are premium.
        // Cold, for example, gets the config "@adjust lut cold.png".
        listOf("Warm", "Cold", "Fade", "Mono", "Film").forEachIndexed { i, name ->
            lists.lookups.add(LookupFilterInfo(100 + i, 1, name, "L${i + 1}", i >= 3, "@adjust lut ${name.lowercase()}.png"))
        }
        // Glitches and 3D items share one list and group 2. The 3D ids start at 250, and each kind
        // has its own unlock cut-off.
        listOf("RGB", "Scanline", "VHS", "Shake").forEachIndexed { i, name ->
            lists.glitches.add(GlitchFilterInfo(200 + i, 2, name, i >= 2, "@glitch ${name.lowercase()}"))
        }
        listOf("Anaglyph", "Split").forEachIndexed { i, name ->
            lists.glitches.add(ThreeDFilterInfo(250 + i, 2, name, i >= 1, "@threed ${name.lowercase()}"))
        }
        // Only the texture file name is stored here, such as "leak1.jpg". GroupFilter adds the
        // blend rule around it.
        listOf("Sun", "Flare", "Dawn", "Rainbow").forEachIndexed { i, name ->
            lists.lightLeaks.add(LightLeakFilterInfo(300 + i, 3, name, i >= 2, "leak${i + 1}.jpg"))
        }
        listOf("Dust", "Film grain", "Scratches").forEachIndexed { i, name ->
            lists.grains.add(DustFilterInfo(400 + i, 4, name, i >= 2, "@blend screen dust${i + 1}.jpg"))
        }
        // This order sets the positions in the adjust list, so Brightness is 1 and HSV is 12. Only
        // HSV and Haze need unlock.
        listOf(FilterType.EXPOSURE to "Exposure", FilterType.BRIGHTNESS to "Brightness", FilterType.CONTRAST to "Contrast",
            FilterType.HUE to "Hue", FilterType.SHARPEN to "Sharpen", FilterType.BLUR to "Blur",
            FilterType.VIGNETTE to "Vignette", FilterType.COLORLEVEL to "Levels", FilterType.COLORBALANCE to "Color balance",
            FilterType.WHITEBALNACE to "White balance", FilterType.COLORM to "Color mix", FilterType.HSL to "HSL",
            FilterType.HSV to "HSV", FilterType.Shadowhighlight to "Shadows", FilterType.HAZE to "Haze"
        ).forEachIndexed { i, (type, name) ->
            lists.adjusts.add(AdjustFilterInfo(500 + i, 5, type, name, type == FilterType.HSV || type == FilterType.HAZE))
        }
    }

    companion object {
        private val instance = FilterResourceManager()

        fun getInstance() = instance
    }
}
