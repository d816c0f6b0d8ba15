/*
 * Robolectric tests of MainActivity's tab bar and first-run prompt. A stored account skips the
 * prompt and opens on the vehicle list; without one, the OK of a dialog opens the settings tab.
 * isMarked treats a tab button as selected when its background is a ColorDrawable of the selected
 * color.
 */
package tw.talmelio.igprs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import tw.talmelio.igprs.fragment.FragmentFirstList;
import tw.talmelio.igprs.fragment.FragmentFourthListDetail;
import tw.talmelio.igprs.fragment.FragmentSecondList;
import tw.talmelio.igprs.fragment.fragmentFifthSettings;
import tw.talmelio.igprs.fragment.fragmentThirdFullMap;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnTheListAndEachTabButtonPutsItsFragment() throws Exception {
        MainActivity activity = Harness.launch(Harness.USER, Harness.PASS);
        Harness.idle(300);
        assertTrue(Harness.content(activity) instanceof FragmentFirstList);
        assertTrue(isMarked(activity, R.id.main_first));

        // The buttons and fragments arrays pair by index, and the last pair returns to the first
        // tab, so each switch away and back is checked.
        int[] buttons = {R.id.main_second, R.id.main_third, R.id.main_fourth, R.id.main_fifth, R.id.main_first};
        Class<?>[] fragments = {FragmentSecondList.class, fragmentThirdFullMap.class,
                FragmentFourthListDetail.class, fragmentFifthSettings.class, FragmentFirstList.class};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            Harness.idle(100);
            assertEquals(fragments[i], Harness.content(activity).getClass());
            // After each click exactly one button, the one just pressed, must carry the selected
            // color.
            for (int other : buttons) {
                assertEquals(other == buttons[i], isMarked(activity, other));
            }
        }
    }

    @Test
    public void firstRunAsksForTheSettingsAndItsOkOpensThem() {
        // Built without Harness, so this test saves no account in the preferences and starts no
        // stub server.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Harness.pressOk("首次執行! 跳至設定畫面");
        assertTrue(Harness.content(activity) instanceof fragmentFifthSettings);
        assertTrue(isMarked(activity, R.id.main_fifth));
    }

    @Test
    public void anAccountStoredShowsNoFirstRunDialog() throws Exception {
        Harness.launch(Harness.USER, Harness.PASS);
        Harness.idle(100);
        // No dialog may have appeared at all, not only an unshown one.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    private static boolean isMarked(MainActivity activity, int id) {
        Button button = activity.findViewById(id);
        return button.getBackground() instanceof ColorDrawable
                && ((ColorDrawable) button.getBackground()).getColor() == activity.getColor(R.color.activity_bar_button_selected);
    }
}
