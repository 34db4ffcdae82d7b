package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.event.DataArray;
import app.event.DataMap;

/** The text formats the shared layer parses: CRLF tables and theme files. */
@RunWith(RobolectricTestRunner.class)
public class TableFormatsTest {

    @Before
    public void setUp() {
        AppConfig.appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void tablesNeedCrlfRowsAndFullRows() {
        String table = "net_xx,name\r\nen,English\r\nes,Spanish\r\nbad\r\nde,";
        DataArray rows = TableUtils.parseList(table, ",");
        assertEquals(2, rows.size());
        DataMap byCode = TableUtils.parseMap(table, "net_xx", ",");
        assertEquals("Spanish", byCode.getMap("es").getString("name"));
        assertFalse(byCode.has("de"));
        assertNull(TableUtils.parseList("net_xx,name\nen,English", ","));
        assertNull(TableUtils.parseMap(table, "flag", ","));
    }

    @Test
    public void firstRunThemeFileFillsTheThemeFields() {
        ThemeManager.themeIndex = 4;
        ThemeManager.reloadTheme();
        assertFalse(ThemeManager.darkTheme);
        assertEquals(-12627531, ThemeManager.primaryColor);
        assertEquals(3, ThemeManager.bgOrient);
        assertEquals(1, ThemeManager.bgColor3);
        assertTrue(ThemeManager.createBackground().getColors().length == 2);
    }
}
