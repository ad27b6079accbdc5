/*
 * Checks the bundled region database through SQLiteHelper. initDB prepares "db.sqlite" for the app
 * context, then a helper opened on the same name does three things: it resolves a region code to
 * its state and city, lists the states in stored order and lists one state's cities. An unknown
 * code resolves to null.
 */
package com.kd.SmartTokRus.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {
    @Test
    public void regionCodesResolveToTheirStateAndCity() {
        Context context = RuntimeEnvironment.getApplication();
        // initDB runs before the helper is constructed, and both calls must name the same database
        // file.
        SQLiteHelper.initDB(context, "db.sqlite", false);
        SQLiteHelper helper = new SQLiteHelper(context, "db.sqlite", null, 1);

        // Outer's default code names a city, so the outside-temperature screen can preselect it.
        Local local = helper.getCityFromRegion("10000");
        assertEquals("Москва", local.state);
        assertEquals("Москва", local.city);

        ArrayList<Local> states = helper.getStateList();
        assertEquals("Москва", states.get(0).state);
        assertEquals("Санкт-Петербург", states.get(1).state);
        // The first two states are checked by position, so the list order is part of what is
        // tested, along with the total of 16.
        assertEquals(16, states.size());

        ArrayList<Local> cities = helper.getCityListFromState("Санкт-Петербург");
        assertEquals(3, cities.size());
        assertEquals("Колпино", cities.get(1).city);
        // The region is held as a string; feeding "20001" back into getCityFromRegion on the next
        // line must return the same city, a round trip.
        assertEquals(20001, Integer.parseInt(cities.get(1).region));
        assertEquals("Колпино", helper.getCityFromRegion("20001").city);

        // A code with no row gives null, not an exception.
        assertNull(helper.getCityFromRegion("99999"));
    }
}
