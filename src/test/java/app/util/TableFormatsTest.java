package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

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

    @Test
    public void sortingPutsRowsWithoutTheKeyFirstInTheirOrder() {
        ArrayList<HashMap<String, Object>> rows = new ArrayList<>();
        for (Object[] row : new Object[][] {{2, "x"}, {null, "a"}, {1, "y"}, {null, "b"}}) {
            HashMap<String, Object> map = new HashMap<>();
            if (row[0] != null) map.put("visible", row[0]);
            map.put("net_xx", row[1]);
            rows.add(map);
        }
        StringBuilder order = new StringBuilder();
        for (HashMap<String, Object> row : TableUtils.sortByKey(rows, "visible", true)) order.append(row.get("net_xx"));
        assertEquals("abyx", order.toString());
    }

    @Test
    public void hiddenTextThatIsNotBase64GivesEmptyText() {
        assertEquals("", TextUtils.decodeBase64("not base64!"));
    }
}
