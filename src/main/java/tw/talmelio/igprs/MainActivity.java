/*
 * Hosts a five-tab screen in a fixed portrait window that keeps the display on. Each tab button
 * swaps a new fragment into R.id.content_frame and takes the highlighted background. onCreate must
 * start the shared Volley queue through MySingleton.init before anything can call RESTful. It then
 * builds the tab list and shows the first list fragment. When the stored username or password is
 * still "無", it opens a dialog whose OK button acts as a tap on the settings tab.
 */
package tw.talmelio.igprs;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import tw.talmelio.igprs.fragment.FragmentFirstList;
import tw.talmelio.igprs.fragment.FragmentFourthListDetail;
import tw.talmelio.igprs.fragment.FragmentSecondList;
import tw.talmelio.igprs.fragment.fragmentFifthSettings;
import tw.talmelio.igprs.fragment.fragmentThirdFullMap;

public class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Filled by initTab in tab order; pressButtonById walks this list, so it must exist before any
     * highlight or click handling.
     */
    protected List<Button> m_arrButton;
    private FragmentManager fragmentManager;
    @SuppressWarnings("unused")
    private Button tabButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.main);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // RESTful takes the queue from MySingleton.getInstance without a null check, so this has
        // to run before any request is queued.
        MySingleton.init(this);

        fragmentManager = getFragmentManager();

        initTab();

        //預設分頁: 列表
        FragmentFirstList fragment = new FragmentFirstList();
        // Only the fragment is shown here; the first tab's highlight was already set inside
        // initTab.
        fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();

        // With readAgain false, defaults from pref_general are applied only if they have not been
        // applied before. The "0" fallback below appears only for an absent key, and it never
        // equals "無".
        PreferenceManager.setDefaultValues(this, R.xml.pref_general, false);
        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(this);
        String USERNAME = prfs.getString("username", "0");
        String PASSWORD = prfs.getString("passwd", "0");

        // Either field still holding "無" is treated as a first run.
        if (USERNAME.equals("無") || PASSWORD.equals("無")) {
            Tools t = new Tools(this);
            t.dialogHaveExit("首次執行! 跳至設定畫面", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Reuses the tab handler with the settings button, so the highlight and the
                    // fragment swap happen exactly as on a real tap.
                    MainActivity.this.onClick(findViewById(R.id.main_fifth));
                }
            });
        }

    }

    /**
     * Registers this activity as the click listener of all five tab buttons and keeps them in
     * m_arrButton for highlighting.
     */
    private void initTab() {
        m_arrButton = new ArrayList<>();

        Button radioButton = (Button) findViewById(R.id.main_first);
        radioButton.setOnClickListener(this);
        m_arrButton.add(radioButton);

        radioButton = (Button) findViewById(R.id.main_second);
        radioButton.setOnClickListener(this);
        m_arrButton.add(radioButton);

        radioButton = (Button) findViewById(R.id.main_third);
        radioButton.setOnClickListener(this);
        m_arrButton.add(radioButton);

        radioButton = (Button) findViewById(R.id.main_fourth);
        radioButton.setOnClickListener(this);
        m_arrButton.add(radioButton);

        radioButton = (Button) findViewById(R.id.main_fifth);
        radioButton.setOnClickListener(this);
        m_arrButton.add(radioButton);

        pressButtonById(R.id.main_first);
    }

    /**
     * Matches by view id: the matching button gets the selected colour and every other button
     * becomes transparent, so an id not in the list leaves all five transparent.
     */
    public void pressButtonById(int id) {
        for (Button button : m_arrButton) {
            if (!(id == button.getId())) button.setBackgroundResource(android.R.color.transparent);
            else button.setBackgroundResource(R.color.activity_bar_button_selected);
        }
    }

    @Override
    public void onClick(View v) {
        // The highlight changes before the switch, so an unmatched id reaching the default branch
        // clears every tab background but keeps the current fragment.
        pressButtonById(v.getId());
        Fragment fragment;

        SharedPreferences prfs = PreferenceManager.getDefaultSharedPreferences(this);
        String USERNAME = prfs.getString("username", "0");
        String PASSWORD = prfs.getString("passwd", "0");

        // Each case creates a fresh fragment and replaces whatever occupies content_frame, so this
        // activity keeps no state from the previous tab's fragment.
        switch (v.getId()) {
            case R.id.main_first:
                fragment = new FragmentFirstList();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                break;
            case R.id.main_second:
                FragmentSecondList mFragSecond = new FragmentSecondList();
                fragmentManager.beginTransaction().replace(R.id.content_frame, mFragSecond).commit();
                break;
            case R.id.main_third:
                fragmentThirdFullMap fullMapFragment = new fragmentThirdFullMap();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fullMapFragment).commit();
                break;
            case R.id.main_fourth:

                fragment = new FragmentFourthListDetail();
                getFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();

                break;
            case R.id.main_fifth:
                fragment = new fragmentFifthSettings();
                fragmentManager.beginTransaction().replace(R.id.content_frame, fragment).commit();
                break;
            default:
                break;
        }
    }

}
