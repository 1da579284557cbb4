package analytics.revenue;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.beltarix.pro.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Ad revenue sums: each lifetime-value threshold is reported once per install, however many
 * payments cross it; the running revenue is reported and restarted each time it reaches 0.01.
 */
@RunWith(RobolectricTestRunner.class)
public class RevenueLtvTest {

    @Test
    public void eachLtvThresholdIsReportedOnce() {
        Context context = Application.getAppContext();

        AnalyticsUtils.logLtv(context, 0.02, "USD");
        assertEquals(0, analyticsEvents("ad_ltv_003"));

        // 0.02 -> 0.12 crosses 0.03, 0.05, 0.08 and 0.1 at once.
        AnalyticsUtils.logLtv(context, 0.10, "USD");
        assertEquals(1, analyticsEvents("ad_ltv_003"));
        assertEquals(1, analyticsEvents("ad_ltv_005"));
        assertEquals(1, analyticsEvents("ad_ltv_008"));
        assertEquals(1, analyticsEvents("ad_ltv_01"));
        assertEquals(0, analyticsEvents("ad_ltv_02"));

        AnalyticsUtils.logLtv(context, 0.10, "USD");
        assertEquals(1, analyticsEvents("ad_ltv_003"));
        assertEquals(1, analyticsEvents("ad_ltv_01"));
        assertEquals(1, analyticsEvents("ad_ltv_02"));
    }

    @Test
    public void revenueIsReportedPerCentAndRestarts() {
        Context context = Application.getAppContext();

        AnalyticsUtils.logRevenue(context, 0.004, "USD");
        assertEquals(0, analyticsEvents("ad_revenue_001"));

        AnalyticsUtils.logRevenue(context, 0.009, "USD");
        assertEquals(1, analyticsEvents("ad_revenue_001"));

        // The sum started again from zero.
        AnalyticsUtils.logRevenue(context, 0.004, "USD");
        assertEquals(1, analyticsEvents("ad_revenue_001"));
    }

    private static long analyticsEvents(String name) {
        return ShadowLog.getLogsForTag("FA").stream()
                .filter(log -> log.msg.startsWith("event " + name + " {"))
                .count();
    }
}
