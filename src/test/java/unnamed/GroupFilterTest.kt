/*
 * Checks how GroupFilter builds its config string: each setter adds one rule of its kind, and
 * getAdjustConfig(type).index gives that rule's position among the rules separated by " @".
 * updateIntensity rewrites the trailing value of the rule at that index. The tests also cover
 * replacing a rule of the same kind, the cycle of light-leak blend modes, and copying a whole
 * stack with copyFrom.
 */
package unnamed

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class GroupFilterTest {
    /**
     * Splits the built string at each " @" and takes the piece at the kind's index. The first
     * piece keeps its "@" and the others lose it, so removePrefix plus a fresh "@" makes them
     * alike. An index of -1 would throw.
     */
    private fun GroupFilter.rule(type: FilterType) = "@" + getConfigString().split(" @")[getAdjustConfig(type).index].removePrefix("@")

    @Test fun eachChosenEffectHasItsRuleOnceWithItsValue() {
        val filter = GroupFilter()
        assertEquals(-1, filter.getAdjustConfig(FilterType.FILTER_LOOKUP).index)
        filter.setLookupFilter("@adjust lut warm.png")
        filter.setGlitchFilter("@glitch rgb")
        filter.setThreeDFilter(ThreeDFilterInfo(1, 2, "Split", false, "@threed split"))
        filter.setLightLeakFilter("leak1.jpg")
        filter.setDustFilter("@blend screen dust1.jpg")
        filter.setMaskFilter("@mask m.png")
        filter.setGradientFilter("@gradient g.png")
        filter.setBlendColor(1.0f, 0.5f, 0.0f)
        filter.setBlendMode(false)
        filter.getAdjustConfig(FilterType.BRIGHTNESS).value = 0.3f
        val config = filter.getConfigString()
        // The expected string also holds default rules such as contrast 1.00. Values print with
        // two decimals, but the blend colour's channels keep their one-decimal form, e.g. 1.0 0.5
        // 0.0.
        for (rule in listOf("@adjust lut warm.png 1.00", "@glitch rgb 0.00", "@threed split 0.00", "@blend screen leak1.jpg 1.00",
                "@blend screen dust1.jpg 1.00", "@mask m.png 0.00", "@gradient g.png 0.00",
                "@blend screen color 1.0 0.5 0.0 0.00", "@adjust brightness 0.30", "@adjust contrast 1.00")) {
            // Splitting at a rule gives one more piece than it has occurrences, so size - 1 counts
            // them, and 1 means the rule is there exactly once.
            assertEquals(rule, 1, config.split(rule).size - 1)
        }
    }

    @Test fun anEffectReplacesTheOneOfItsKind() {
        val filter = GroupFilter()
        filter.setLookupFilter("@adjust lut warm.png")
        filter.setLookupFilter("@adjust lut cold.png")
        assertFalse(filter.getConfigString().contains("warm"))
        assertEquals("@adjust lut cold.png 1.00", filter.rule(FilterType.FILTER_LOOKUP))
    }

    @Test fun updateIntensityStoresTheValueOfTheRuleAtItsIndex() {
        val filter = GroupFilter()
        filter.setGlitchFilter("@glitch rgb")
        filter.setLookupFilter("@adjust lut warm.png")
        // Builds the string before the updates, which find each kind's rule by its index.
        filter.getConfigString()
        filter.updateIntensity(0.4f, FilterType.FILTER_LOOKUP, null)
        // Shadowhighlight has a default rule "@adjust shadowhighlight <value> 0", whose first
        // number takes the -50.
        filter.updateIntensity(-50.0f, FilterType.Shadowhighlight, null)
        assertEquals(0.4f, filter.getAdjustConfig(FilterType.FILTER_LOOKUP).value)
        assertEquals("@adjust lut warm.png 0.40", filter.rule(FilterType.FILTER_LOOKUP))
        assertEquals("@adjust shadowhighlight -50.00 0", filter.rule(FilterType.Shadowhighlight))
        // The glitch rule, set first, keeps its 0.00 because the updates touch other indexes.
        assertEquals("@glitch rgb 0.00", filter.rule(FilterType.GLITCH))
    }

    @Test fun lightLeakTypeCyclesAndWrapsRound() {
        val filter = GroupFilter()
        filter.setLightLeakFilter("leak2.jpg")
        // Each name is read before advancing, so five reads cover the four modes and the wrap back
        // to screen.
        val names = (1..5).map { filter.getLightleakTypeName().also { filter.nextLightleakType() } }
        assertEquals(listOf("screen", "lighten", "overlay", "add", "screen"), names)
        // After five advances the mode is lighten: step 5 of a four-mode cycle lands one past
        // screen.
        assertEquals("@blend lighten leak2.jpg 1.00", filter.rule(FilterType.LightLeak))
    }

    @Test fun copyFromTakesTheWholeStack() {
        val other = GroupFilter()
        other.setDustFilter("@blend screen dust2.jpg")
        other.setBlendColor(0.0f, 0.0f, 1.0f)
        other.nextLightleakType()
        other.setLightLeakFilter("leak3.jpg")
        other.updateIntensity(1.5f, FilterType.EXPOSURE, null)
        val filter = GroupFilter()
        filter.setLookupFilter("@adjust lut warm.png")
        filter.copyFrom(other)
        // The lookup rule set before copyFrom is gone, so the two strings match and the lookup
        // index is -1.
        assertEquals(other.getConfigString(), filter.getConfigString())
        assertTrue(filter.getConfigString().contains("@adjust exposure 1.50"))
        assertEquals(-1, filter.getAdjustConfig(FilterType.FILTER_LOOKUP).index)
    }
}
