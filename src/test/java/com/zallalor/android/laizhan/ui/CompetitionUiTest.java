/*
 * Drives the competitions tab through its UI: opening a match's details from the list, checking
 * how the enrol button reflects each match, and enrolling first alone and then as a team. The
 * static helpers share one path: competitionTab reaches the list, open taps a row and follows to
 * the details screen, and chooseStore and fill prepare the enrolment screen before its submit
 * button is pressed. Each submission's outcome is read back from the toast text or from the last
 * enrolment the backend recorded.
 */
package com.zallalor.android.laizhan.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallalor.android.laizhan.Accounts;
import com.zallalor.android.laizhan.R;
import com.zallalor.android.laizhan.Ui;
import com.zallalor.android.laizhan.model.SAccountModel;
import com.zallalor.android.laizhan.model.SMatchInfo;
import com.zallalor.android.laizhan.model.SStoreModel;
import com.zallalor.android.laizhan.widget.EnrollForm;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServers;

@RunWith(RobolectricTestRunner.class)
public class CompetitionUiTest {

    /**
     * Two clicks reach the list: the first tab's radio button, then its third segment. The
     * fragment is then looked up under the "competition" tag, so the segment click has to come
     * first.
     */
    static CompetitionListFrag competitionTab(MainActivity main) {
        Ui.click(main, R.id.radio_button1);
        Ui.click(main, R.id.segment2);
        return (CompetitionListFrag) main.getSupportFragmentManager().findFragmentByTag("competition");
    }

    /**
     * Taps the first row holding a match with exactly this name, then returns the details activity
     * that the tap started from main.
     */
    static CompetitionActivity open(MainActivity main, ListView list, String name) {
        Ui.tapRow(list, item -> item instanceof SMatchInfo && ((SMatchInfo) item).name.equals(name));
        return Ui.follow(main, CompetitionActivity.class);
    }

    /**
     * Fills one applicant form through its three edit texts in order: name, ID card number, phone.
     */
    static void fill(View form, String name, String cardNo, String phone) {
        ((TextView) form.findViewById(R.id.edit_text1)).setText(name);
        ((TextView) form.findViewById(R.id.edit_text2)).setText(cardNo);
        ((TextView) form.findViewById(R.id.edit_text3)).setText(phone);
    }

    /**
     * Picks a city and then a store by the text their items show. The loops do not stop at a
     * match, so with duplicate texts the last one wins, and with no match the current selection
     * stays.
     */
    static void chooseStore(EnrollMatchActivity enrol, String city, String store) throws Exception {
        Spinner cities = (Spinner) enrol.findViewById(R.id.spinner1);
        // The city list loads after the screen opens, so the loop below would see zero items if it
        // ran at once.
        Ui.waitFor(() -> cities.getAdapter().getCount() > 0);
        for (int i = 0; i < cities.getAdapter().getCount(); i++) {
            if (cities.getAdapter().getItem(i).toString().equals(city)) {
                cities.setSelection(i);
            }
        }
        Spinner stores = (Spinner) enrol.findViewById(R.id.spinner2);
        // Choosing a city reloads the store list, and the old list may still be showing. Waiting
        // until the first store's city equals the selected city's code means the loop below only
        // searches the new list.
        Ui.waitFor(() -> stores.getAdapter().getCount() > 0 && ((SStoreModel) stores.getAdapter().getItem(0)).city
                .equals(((com.zallalor.android.laizhan.model.SCityModel) cities.getSelectedItem()).code));
        for (int i = 0; i < stores.getAdapter().getCount(); i++) {
            if (stores.getAdapter().getItem(i).toString().equals(store)) {
                stores.setSelection(i);
            }
        }
    }

    @Test
    public void theListOpensDetailsWhoseButtonFollowsStatusAndEnrolment() throws Exception {
        // Signs in with a fresh account before launching, so the main screen opens already signed
        // in.
        Accounts.signedIn("看比赛", "1");
        MainActivity main = Ui.launch(MainActivity.class);
        CompetitionListFrag tab = competitionTab(main);
        ListView list = tab.getListView();
        // At least three matches must load, since both names opened below have to be present in
        // the list.
        Ui.waitFor(() -> list.getAdapter().getCount() >= 3);
        // A pull on the list runs here before any row is tapped. The later lookups by name still
        // find their rows after it.
        Ui.pull(tab.getPullRefreshListView(), true);

        CompetitionActivity open = open(main, list, "炉石传说城市赛");
        assertEquals("炉石传说城市赛", open.getTitle().toString());
        assertTrue(((TextView) open.findViewById(R.id.text1)).getText().toString().contains("举办地点：杭州、宁波"));
        Button enrol = (Button) open.findViewById(R.id.button1);
        // For an open match the button must be both enabled and visible.
        assertTrue(enrol.isEnabled() && enrol.getVisibility() == View.VISIBLE);

        CompetitionActivity closed = open(main, list, "守望先锋秋季赛");
        // For a closed match the button is not merely disabled: it is removed with GONE.
        assertEquals(View.GONE, closed.findViewById(R.id.button1).getVisibility());
    }

    @Test
    public void enrolAloneThenAsATeamWithTheFormsChecked() throws Exception {
        SAccountModel me = Accounts.signedIn("选手甲", "1");
        MainActivity main = Ui.launch(MainActivity.class);
        ListView list = competitionTab(main).getListView();
        Ui.waitFor(() -> list.getAdapter().getCount() >= 3);

        CompetitionActivity single = open(main, list, "炉石传说城市赛");
        Ui.click(single, R.id.button1);
        EnrollMatchActivity enrol = Ui.follow(single, EnrollMatchActivity.class);
        LinearLayout forms = (LinearLayout) enrol.findViewById(R.id.container);
        // A single-player match builds exactly one applicant form.
        assertEquals(1, forms.getChildCount());
        chooseStore(enrol, "宁波", "海曙网咖");
        // This card number has 17 characters, one short of the 18-character number used next. The
        // submit is refused with the invalid-card toast, and nothing is sent.
        fill(forms.getChildAt(0), "选手甲", "33010219900101123", me.accountid);
        Ui.click(enrol, R.id.button1);
        assertEquals(enrol.getString(R.string.pls_input_valid_cardno), Ui.toast());
        fill(forms.getChildAt(0), "选手甲", "330102199001011234", me.accountid);
        Ui.click(enrol, R.id.button1);
        // A successful submit finishes the enrolment screen, which is the signal that the request
        // went through.
        Ui.waitFor(enrol::isFinishing);
        // After returning to the details screen, its button now shows the enrolled label instead
        // of the enrol action.
        Ui.back(single, enrol);
        assertEquals("已报名", ((Button) single.findViewById(R.id.button1)).getText().toString());
        // The backend's enrolments are in order, so the last entry is the one just made. Its store
        // id must be "3", the store picked by name in the chosen city.
        JSONObject saved = StubServers.backend().enrolments().get(StubServers.backend().enrolments().size() - 1);
        assertEquals("3", saved.getString("storeId"));

        CompetitionActivity team = open(main, list, "英雄联盟战队赛");
        Ui.click(team, R.id.button1);
        EnrollMatchActivity teamEnrol = Ui.follow(team, EnrollMatchActivity.class);
        LinearLayout teamForms = (LinearLayout) teamEnrol.findViewById(R.id.container);
        // The team match builds seven applicant forms. Only the first five are filled below, and
        // the saved mobiles count shows that blank forms are not sent.
        assertEquals(7, teamForms.getChildCount());
        chooseStore(teamEnrol, "上海", "浦东电竞中心");
        fill(teamForms.getChildAt(0), "选手甲", "330102199001011230", me.accountid);
        for (int i = 1; i < 5; i++) {
            // Members 1 to 4 get cards ending 1231 to 1234 and phones ending 1 to 4. Every value
            // differs from the captain's card ending 1230.
            fill(teamForms.getChildAt(i), "队员" + i, "33010219900101123" + i, "1360000000" + i);
        }
        Ui.click(teamEnrol, R.id.button1);
        // The forms are valid, but the team name is empty, so the team-name toast comes first.
        assertEquals("请输入战队名称", Ui.toast());
        Ui.type(teamEnrol, R.id.edit_text1, "飞鱼队");
        // Gives member 4 the card ending 1231, the same as member 1, so the next submit must fail
        // on the duplicate card.
        fill(teamForms.getChildAt(4), "队员4", "330102199001011231", "13600000004");
        Ui.click(teamEnrol, R.id.button1);
        assertEquals(teamEnrol.getString(R.string.pls_input_different_cardno), Ui.toast());
        // The card becomes the one ending 1239, which is unique. The phone ending 1 now copies
        // member 1's phone, so the duplicate-phone check is reached.
        fill(teamForms.getChildAt(4), "队员4", "330102199001011234".replace("1234", "1239"), "13600000001");
        Ui.click(teamEnrol, R.id.button1);
        assertEquals(teamEnrol.getString(R.string.pls_input_different_phone), Ui.toast());
        fill(teamForms.getChildAt(4), "队员4", "330102199001011239", "13600000004");
        Ui.click(teamEnrol, R.id.button1);
        Ui.waitFor(teamEnrol::isFinishing);
        JSONObject teamSaved = StubServers.backend().enrolments().get(StubServers.backend().enrolments().size() - 1);
        assertEquals("飞鱼队", teamSaved.getString("teamName"));
        // Five mobiles are stored: the captain's plus the four members'. This matches the five
        // filled forms out of seven.
        assertEquals(5, teamSaved.getJSONArray("mobiles").length());
        assertTrue(EnrollForm.class.isInstance(teamForms.getChildAt(0)));
    }
}
