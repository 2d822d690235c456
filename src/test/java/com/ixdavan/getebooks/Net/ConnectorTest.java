/*
 * Tests three static Connector helpers, with Robolectric supplying the application context and the
 * Build fields they read.
 */
package com.ixdavan.getebooks.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.ixdavan.getebooks.JobTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

public class ConnectorTest extends JobTestCase {

    @Test
    public void headerValueNamesTheAppVersionAndAndroidRelease() {
        assertEquals("tmob_rootinks/1.0.0 (Android " + Build.VERSION.RELEASE + ")",
                Connector.getHeaderValue(RuntimeEnvironment.getApplication()));
        // A null context gives an empty string, not an exception.
        assertEquals("", Connector.getHeaderValue(null));
    }

    @Test
    public void categorySearchAddsTheSortOnlyWithAFilter() {
        assertTrue(Connector.setSearchCategorie("", "7").endsWith("api/publications/?category=7"));
        // Only a non-empty sort adds "&sort=az"; with "" the URL ends at the category.
        assertTrue(Connector.setSearchCategorie("az", "7").endsWith("api/publications/?category=7&sort=az"));
    }

    @Test
    public void deviceNameJoinsTheCapitalizedMakerAndModel() {
        ShadowBuild.setManufacturer("maker");
        ShadowBuild.setModel("m10");
        assertEquals("Maker m10", Connector.getDeviceName());
        // A model that already begins with the maker is not prefixed again, so both setups give
        // "Maker m10".
        ShadowBuild.setModel("maker m10");
        assertEquals("Maker m10", Connector.getDeviceName());
    }
}
