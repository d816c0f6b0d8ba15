/*
 * Opens the fifth tab's preference screen and checks each summary: the speed entry shows its
 * stored value and follows a newly typed one, which is also written to the default
 * SharedPreferences. The password summary stays masked before and after a change, and the model
 * entry is disabled.
 */
package tw.talmelio.igprs.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.preference.EditTextPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import tw.talmelio.igprs.Harness;
import tw.talmelio.igprs.MainActivity;
import tw.talmelio.igprs.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Types the value in the preference's dialog and presses OK. */
    private static void type(EditTextPreference preference, String value) {
        preference.getEditText().setText(value);
        // onDialogClosed is protected in DialogPreference, so it is called by reflection; passing
        // true acts like OK, and EditTextPreference then saves the text it holds.
        ReflectionHelpers.callInstanceMethod(preference, "onDialogClosed", ClassParameter.from(boolean.class, true));
    }

    @Test
    public void summariesFollowTheSettingsAndHideThePassword() throws Exception {
        MainActivity activity = Harness.launch(Harness.USER, Harness.PASS);
        activity.findViewById(R.id.main_fifth).performClick();
        Harness.idle(100);
        PreferenceFragment settings = (PreferenceFragment) Harness.content(activity);
        EditTextPreference speed = (EditTextPreference) settings.findPreference("speed");
        assertEquals("105", speed.getSummary());
        type(speed, "90");
        assertEquals("90", speed.getSummary());
        // Read back from the default SharedPreferences to show that the typed value was saved as
        // well as displayed.
        assertEquals("90", PreferenceManager.getDefaultSharedPreferences(activity).getString("speed", ""));

        EditTextPreference passwd = (EditTextPreference) settings.findPreference("passwd");
        // Four stars are shown whatever the password is; typing "abcd" must not reveal it either.
        assertEquals("****", passwd.getSummary());
        type(passwd, "abcd");
        assertEquals("****", passwd.getSummary());
        assertEquals("demo", settings.findPreference("username").getSummary());
        assertEquals("1.2.0.20201030_v6", settings.findPreference("appVersion").getSummary());
        // Shown but not editable.
        assertFalse(settings.findPreference("model").isEnabled());
    }
}
