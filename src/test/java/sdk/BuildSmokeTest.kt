package sdk

import com.example.ad_lib.sdk.WCommercialSDK
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testsupport.SdkState

@RunWith(RobolectricTestRunner::class)
class BuildSmokeTest {
    @Before
    fun setUp() = SdkState.reset()

    @Test
    fun gaIdIsEmptyBeforeInit() {
        assertEquals("", WCommercialSDK.getGaId())
    }
}
