/*
 * Settings screen built from the pref_general XML resource. onCreate sets the action bar title,
 * loads the preferences, registers this fragment as change listener on the editable entries and
 * the version entry, and fills each summary with the current value. onPreferenceChange then keeps
 * the summaries up to date as the user edits, always masking the password. The version and
 * device-model entries are shown read-only.
 */
package tw.talmelio.igprs.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.MenuInflater;

import tw.talmelio.igprs.R;
import tw.talmelio.igprs.Tools;

/**
 *  設定頁面
 *  在 onCreateOptionsMenu() 中載入選單
 *  在 onCreate() 中實作設定頁面
 *      onPreferenceChange() 註冊變化時呼叫的事件
 *      onPreferenceTreeClick() 點選事件
 */
public class fragmentFifthSettings extends PreferenceFragment
        implements Preference.OnPreferenceChangeListener {
    /**
     * Holds username, then appVersion, then model. Each listener stays on its preference after the
     * field moves on.
     */
    EditTextPreference editTextPreference;
    /**
     * Holds passwd, then speed.
     */
    EditTextPreference secondEditTextPreference;
    /**
     * Holds sort, then time, then api.
     */
    ListPreference listPreference;
    MultiSelectListPreference ringtonePreference;

    /**
     *  載入選單
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu items come from the page5 resource.
        inflater.inflate(R.menu.page5, menu);

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     *  創建 Fragment 頁面
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        set標題狀態();

        // Every findPreference below needs its key in pref_general. A missing key returns null,
        // and the next call throws NullPointerException.
        addPreferencesFromResource(R.xml.pref_general);


        // 使用者名稱改變時，顯示使用者輸入內容
        editTextPreference = (EditTextPreference) findPreference("username");
        // 當有資料改變時，呼叫onPreferenceChange()
        editTextPreference.setOnPreferenceChangeListener(this);
        // The summary shows the saved text at start, and onPreferenceChange keeps it up to date
        // later.
        editTextPreference.setSummary(editTextPreference.getText());

        // 密碼改變時，密碼不顯示出來
        secondEditTextPreference = (EditTextPreference) findPreference("passwd");
        secondEditTextPreference.setOnPreferenceChangeListener(this);
        // Shows four asterisks whatever the password is, so neither its value nor its length
        // appears.
        secondEditTextPreference.setSummary("****");

        secondEditTextPreference = (EditTextPreference) findPreference("speed");
        secondEditTextPreference.setOnPreferenceChangeListener(this);
        secondEditTextPreference.setSummary(secondEditTextPreference.getText());

        // 排序
        listPreference = (ListPreference) findPreference("sort");
        listPreference.setOnPreferenceChangeListener(this);
        // getValue gives the stored entry value, the same kind of value onPreferenceChange
        // receives later, so the summary shows the same form before and after a change.
        listPreference.setSummary(listPreference.getValue());

        // 時間
        listPreference = (ListPreference) findPreference("time");
        listPreference.setOnPreferenceChangeListener(this);
        listPreference.setSummary(listPreference.getValue());

        // API
        listPreference = (ListPreference) findPreference("api");
        listPreference.setOnPreferenceChangeListener(this);
        listPreference.setSummary(listPreference.getValue());

        // 版本號碼
        editTextPreference = (EditTextPreference) findPreference("appVersion");
        editTextPreference.setOnPreferenceChangeListener(this);
        // The version text comes from the app_version string resource, and setEnabled(false) stops
        // it from being edited.
        editTextPreference.setSummary(getResources().getString(R.string.app_version));
        editTextPreference.setEnabled(false);

        // 取得裝置型號
        editTextPreference = (EditTextPreference) findPreference("model");
        // Tools.getDeviceName supplies the text. No change listener is set, and the entry is
        // disabled.
        editTextPreference.setSummary(new Tools(getActivity()).getDeviceName());
        editTextPreference.setEnabled(false);

    }// end public void onCreate(Bundle savedInstanceState)

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Clicks get only the default handling.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     *  偏好設定有改變
     */
    public boolean onPreferenceChange(Preference preference, Object newVal) {
        // Keys are matched one by one. passwd always shows "****", every other listed key shows
        // the new value as a string, and keys not listed keep their summary.
        if (preference.getKey().equals("username"))
            preference.setSummary(newVal.toString());
        else if (preference.getKey().equals("passwd"))
            preference.setSummary("****");
        else if (preference.getKey().equals("time"))
            preference.setSummary(newVal.toString());
        else if (preference.getKey().equals("speed"))
            preference.setSummary(newVal.toString());
        else if (preference.getKey().equals("sort"))
            preference.setSummary(newVal.toString());
        else if (preference.getKey().equals("api"))
            preference.setSummary(newVal.toString());
        else if (preference.getKey().equals("maptype"))
            preference.setSummary(newVal.toString());
        // Returning true lets the preference save newVal; false would reject the change.
        return true;
    }

    /**
     *  設置標題狀態
     */
    private void set標題狀態() {
        ActionBar actionBar = getActivity().getActionBar();
        // setDisplayOptions replaces every flag with DISPLAY_USE_LOGO.
        // setDisplayUseLogoEnabled(false) then clears that flag, and the title is turned on, so
        // only the title shows.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_USE_LOGO);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);

        actionBar.setTitle("設定");
        actionBar.show();

    }// end public void set標題狀態()

}// end public class fragmentFifthSettings extends PreferenceFragment implements OnPreferenceChangeListener {
