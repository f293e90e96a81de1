package financial.atomic.muppet

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SmokeTest {
    @Test
    fun launchesAndMakesPages() {
        val muppet = Muppet(hostActivity())
        val browser = muppet.launch()
        val page = onMain { browser.newPage() }
        idleMain()
        assertEquals(page, muppet.getPage(page.handle()))
    }
}
