package tw.talmelio.igprs;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ToolsTest {

    /** A period is the ROC year and month (10911: 2020-11) and a number of months after it. */
    @Test
    public void aPeriodTurnsIntoItsFirstAndLastDay() {
        Tools tools = new Tools(null);
        assertEquals("2020-12-01", tools.民國轉西元開始("10912", 0));
        assertEquals("2020-11-30", tools.民國轉西元結束("10911", 0));
        assertEquals("2020-12-31", tools.民國轉西元結束("10911", 1));
    }
}
