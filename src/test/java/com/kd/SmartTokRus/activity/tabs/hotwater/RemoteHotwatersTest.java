/*
 * Checks the hot-water tab of RemoteMains for boiler kinds 1 to 3: the mode buttons, fast hot
 * water, the set value by degrees or by levels, and the powered-off case. Each test creates its
 * own Boiler and screen and keeps them in the fields boiler and main. Both fields must be set
 * before calling hotwaterTab or last, because those helpers read them. Results are checked in the
 * Boiler's room fields and in the last frame it received.
 */
package com.kd.SmartTokRus.activity.tabs.hotwater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.kd.SmartTokRus.AppTest;
import com.kd.SmartTokRus.R;
import com.kd.SmartTokRus.activity.tabs.RemoteMains;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Boiler;

public class RemoteHotwatersTest extends AppTest {

    private Boiler boiler;
    private RemoteMains main;

    /** Taps the hot-water tab and returns its page. */
    private View hotwaterTab() {
        main.findViewById(R.id.hotwater_tab).performClick();
        // The helper waits until the third bottom icon is selected, and the page taken from
        // main.views index 2 is the one that icon belongs to.
        settle(() -> main.findViewById(R.id.btn_bottom_icon3).isSelected());
        return main.views.get(2);
    }

    /** J27, 2nd gen: hot-water-only mode is sent and comes back selected; a second tap on it asks nothing. */
    @Test
    public void hotwaterOnlyMode2nd() {
        boiler = boiler(2);
        main = openRemoteMains(boiler);
        View tab = hotwaterTab();
        tab.findViewById(R.id.Btn_only_hotwater).performClick();
        confirm(R.string.hotwater_title);
        // Selection returns only after the boiler's answer, so it is awaited; 8 is the mode value
        // the boiler records for hot water only.
        settle(() -> tab.findViewById(R.id.Btn_only_hotwater).isSelected());
        assertEquals(8, boiler.rooms.get(0).currentMode);
        assertEquals("CE 0A 02", last());

        // Keeping the latest dialog lets the next check show that the second tap opened no new
        // one.
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        tab.findViewById(R.id.btn_hotwater_lcn).performClick();
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** J27, 1st gen: the same through Commands; no fast hot water there. */
    @Test
    public void hotwaterOnlyMode1st() {
        boiler = boiler(1);
        main = openRemoteMains(boiler);
        View tab = hotwaterTab();
        // Kind 1 hides fast hot water (GONE).
        assertEquals(View.GONE, tab.findViewById(R.id.btn_fast_hotwater).getVisibility());
        tab.findViewById(R.id.btn_hotwater_lcn).performClick();
        confirm(R.string.hotwater_title);
        settle(() -> tab.findViewById(R.id.btn_hotwater_lcn).isSelected());
        assertEquals(8, boiler.rooms.get(0).currentMode);
        assertEquals("83 0A 01 00 00 00 00", last());
    }

    /** J28: fast hot water is sent and its button comes back selected. */
    @Test
    public void fastHotwater() {
        boiler = boiler(2);
        main = openRemoteMains(boiler);
        View tab = hotwaterTab();
        tab.findViewById(R.id.btn_fast_hotwater).performClick();
        confirm(R.string.fast_hotwater_title);
        settle(() -> main.views.get(2).findViewById(R.id.btn_fast_hotwater).isSelected());
        assertTrue(boiler.fastHotwater);
        assertEquals("CE 0C 02", last());
    }

    /** J29, degrees (2nd gen multi-room): plus raises the set temperature by the unit, saved and shown back. */
    @Test
    public void hotwaterTemperature() {
        boiler = boiler(3);
        main = openRemoteMains(boiler);
        View tab = hotwaterTab();
        assertEquals("45.0", text(tab, R.id.insidetemp_heat_text));
        tab.findViewById(R.id.btnPlus).performClick();
        // One plus step adds half a degree, so 45.0 becomes 45.5; this is stored doubled as 91,
        // which is 5B in the frame.
        settle(() -> "45.5".equals(text(tab, R.id.txtTemp)));
        tab.findViewById(R.id.btn_heat_save1).performClick();
        confirm(R.string.txt_hotwater_title);
        settle(() -> boiler.rooms.get(0).hotwaterSetTemp == 91);
        // hotwaterTab is tapped again so the text is read from the tab as redrawn after the save.
        settle(() -> "45.5".equals(text(hotwaterTab(), R.id.insidetemp_heat_text)));
        assertEquals("CE 0B 5B", last());
    }

    /** J29, levels (1st gen with Boiler.hotwaterLevels): a level button is saved and comes back selected. */
    @Test
    public void hotwaterLevel() {
        boiler = boiler(1);
        // With levels, hotwaterSetTemp holds level 3, so the button for level 3 starts selected.
        boiler.hotwaterLevels = true;
        boiler.rooms.get(0).hotwaterSetTemp = 3;
        main = openRemoteMains(boiler);
        View tab = hotwaterTab();
        assertTrue(tab.findViewById(R.id.btnHotwater3).isSelected());
        tab.findViewById(R.id.btnHotwater5).performClick();
        tab.findViewById(R.id.btn_heat_save2).performClick();
        confirm(R.string.txt_hotwater_title);
        settle(() -> boiler.rooms.get(0).hotwaterSetTemp == 5);
        settle(() -> hotwaterTab().findViewById(R.id.btnHotwater5).isSelected());
        assertFalse(tab.findViewById(R.id.btnHotwater3).isSelected());
        // The chosen level 5 ends the seven-byte frame as 05.
        assertEquals("83 0C 01 00 00 00 05", last());
    }

    /** J27-J29 with the boiler off: mode, fast and save buttons ask nothing and send nothing. */
    @Test
    public void hotwaterControlsIgnoredWhilePowerOff() {
        boiler = boiler(2);
        // operateMode and currentMode set to 1 give the powered-off state this test covers.
        boiler.rooms.get(0).operateMode = 1;
        boiler.rooms.get(0).currentMode = 1;
        main = openRemoteMains(boiler);
        View tab = hotwaterTab();
        int sent = boiler.received.size();
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        for (int id : new int[]{R.id.Btn_only_hotwater, R.id.btn_fast_hotwater, R.id.btn_heat_save1}) {
            tab.findViewById(id).performClick();
        }
        // An unchanged latest dialog together with an unchanged frame count show that none of the
        // three taps asked or sent anything.
        assertSame(shown, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(sent, boiler.received.size());
    }

    /**
     * Lets pending work run first so that the frame from the last action is present; with no
     * frames received, get throws an index error.
     */
    private String last() {
        settle(() -> true);
        return boiler.received.get(boiler.received.size() - 1);
    }

    /**
     * The id must name a TextView under v; any other view type throws ClassCastException.
     */
    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }
}
