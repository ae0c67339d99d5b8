/*
 * A single shared store of the screen's lists. The lists are mutable and start empty, and the
 * getters hand out the same objects typed as read-only lists.
 */
package unnamed

/** The five lists of the screen, filled by FilterResourceManager.prepare(). */
class FilterListProvider private constructor() {
    val lookups = ArrayList<LookupFilterInfo>()
    /**
     * Holds both glitch and 3D items, hence its wider element type.
     */
    val glitches = ArrayList<BaseFilterInfo>()
    val lightLeaks = ArrayList<LightLeakFilterInfo>()
    val grains = ArrayList<DustFilterInfo>()
    val adjusts = ArrayList<AdjustFilterInfo>()

    fun getLookupList(): List<BaseFilterInfo> = lookups

    fun getGlitchList(): List<BaseFilterInfo> = glitches

    fun getLightLeakList(): List<BaseFilterInfo> = lightLeaks

    fun getGrainList(): List<BaseFilterInfo> = grains

    fun getAdjustList(): List<AdjustFilterInfo> = adjusts

    companion object {
        val instance = FilterListProvider()
    }
}
