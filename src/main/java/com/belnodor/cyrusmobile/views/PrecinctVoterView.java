/*
 * A list row for one precinct voter that shows name, age, sex and party, and marks whether the
 * voter has voted. Tapping the row flips the voted flag between "1" and "0", refreshes the
 * activity's adapter, and appends a timestamped status record to a JSON list kept in preferences.
 * doSetStatus posts such JSON to the server on a background thread. It clears the stored list once
 * the response is valid and otherwise shows the server's message in a toast. The info icon opens a
 * detail view for the bound voter.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.view.View;
import android.widget.IconTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.adapters.PrecinctVoterListAdapter;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusApplication;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.app.PrecinctVoterListActivity;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.models.PrecinctVoter;
import com.belnodor.cyrusmobile.models.RequestModels.PrecinctVoteResponse;
import com.belnodor.cyrusmobile.models.ResponseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EViewGroup(R.layout.item_precinct_voter)
public class PrecinctVoterView extends RelativeLayout {

    @ViewById
    TextView tvFirstLast;

    @ViewById
    TextView tvAge;

    @ViewById
    TextView tvSex;

    @ViewById
    TextView tvParty;

    @ViewById
    RelativeLayout rlVoterDetails;

    @ViewById
    IconTextView itCheckStatus;

    @ViewById
    IconTextView itVoterInfo;

    /**
     * index and voter hold the last bound values; the click handlers act on voter.
     */
    int index = 0;
    PrecinctVoter voter;

    @RestService
    CyrusRestClient restClient;

    @App
    CyrusApplication app;

    @Pref
    CyrusPreferences_ preferences;

    @Bean
    PrecinctVoterListAdapter adapter;

    public PrecinctVoterView(Context context) {
        super(context);
    }

    public void bind(int index, PrecinctVoter pv) {
        this.index = index;
        this.voter = pv;

        // Only the string "1" counts as voted. Any other value hides the check mark, which also
        // clears a check left from an earlier bind.
        if(pv.getVoted().equals("1")) {
            itCheckStatus.setVisibility(View.VISIBLE);
        } else {
            itCheckStatus.setVisibility(View.INVISIBLE);
        }

        StringBuilder fullName = new StringBuilder();

        // Parts are joined last name first with ", ", skipping empty or null ones, e.g. "Lee, Ann,
        // M". When the last name is missing, the text starts with ", ".
        if(!"".equals(pv.getNamelast()) && pv.getNamelast() != null) {
            fullName.append(pv.getNamelast());
        }

        if(!"".equals(pv.getNamefirst()) && pv.getNamefirst() != null) {
            fullName.append(", " + pv.getNamefirst());
        }

        if(!"".equals(pv.getNamemiddle()) && pv.getNamemiddle() != null) {
            fullName.append(", " + pv.getNamemiddle());
        }

        if(!"".equals(pv.getNamesuffix()) && pv.getNamesuffix() != null) {
            fullName.append(", " + pv.getNamesuffix());
        }

        tvFirstLast.setText(fullName);

        tvAge.setText("Age: " + pv.getAge() + ", ");
        tvSex.setText("Sex: " + pv.getSex_code() + ", ");
        tvParty.setText("Party: " + pv.getParty_code());
    }

    @Click(R.id.itVoterInfo)
    void voterInfoClicked() {
        VoterDetailView vdv = VoterDetailView_.build(getContext());
        vdv.bindPrecinctVoter(voter);
        vdv.show();
    }

    @Click(R.id.linearLayout2)
    void voterDetailsClicked() {

        String id = voter.getVoter_id();
        PrecinctVoteResponse pvr = new PrecinctVoteResponse();
        pvr.setVoter_id(id);

        // The flag is flipped in memory before the refresh, so the check mark updates when the
        // adapter redraws, and the record carries the new status.
        if (voter.getVoted().equals("1")) {
            pvr.setStatus("0");
            voter.setVoted("0");
        } else {
            pvr.setStatus("1");
            voter.setVoted("1");
        }

        this.notifyAdapter();

        Calendar c = Calendar.getInstance();
        SimpleDateFormat dfDay = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm:ss");

        String formDay = dfDay.format(c.getTime());
        String formTime = dfTime.format(c.getTime());

        // Date and time are joined with a percent sign, giving the pattern yyyy-MM-dd%HH:mm:ss in
        // the device's default time zone.
        String finalTime = formDay + "%" + formTime;

        List<PrecinctVoteResponse> responses;

        // Records accumulate: an existing stored list is read back and the new record appended.
        // Several taps before a send give one entry per tap, even for the same voter.
        if (preferences.precinctVoterStatus().exists()) {
            responses = new Gson().fromJson(preferences.precinctVoterStatus().get(), ArrayList.class);
        } else {
            responses = new ArrayList<PrecinctVoteResponse>();
        }

        pvr.setTimestamp(finalTime);
        responses.add(pvr);

        preferences.precinctVoterStatus().put(new Gson().toJson(responses));
        PrecinctVoterListActivity.updateMenuTitle(true);
    }

    @Background
    void doSetStatus(String responseJSON) {
        ResponseModel responseModel = restClient.VotedStatus(app.getApiHost(), preferences.ses_id().get(), responseJSON);
        // The stored list is removed only after a valid response; on failure it stays in
        // preferences.
        if(responseModel.isResponseValid()) {
            preferences.precinctVoterStatus().remove();
        } else {
            showToastError(responseModel);
        }
    }

    @UiThread
    void showToastError(ResponseModel responseModel) {
        Toast.makeText(this.getContext(), responseModel.getResponse_text(), Toast.LENGTH_SHORT).show();
    }

    @UiThread
    void notifyAdapter() {
        // The adapter is taken from the activity's static getter, replacing the injected one, so
        // the refresh reaches the list the activity shows; it runs on the UI thread.
        adapter = PrecinctVoterListActivity.getAdapter();
        adapter.notifyDataSetChanged();
    }
}
