/*
 * A row for one voter in a household. bind builds a three-line summary of name, age, sex, party
 * and survey name, and shows a green check when the voter took the survey. It also keeps the voter
 * and household. Tapping the info icon opens a VoterDetailView for that same pair, so bind must
 * run before any tap.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.IconTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventRequestVoterDetails;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Voter;

import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_household_member_button)
public class HouseholdMemberButtonView extends RelativeLayout {
    @ViewById
    TextView tvVoterBrief;

    @Bean
    CyrusEventBus bus;

    @ViewById
    IconTextView itVoterInfo;

    @ViewById
    IconTextView itCheckStatus;

    Voter voter;
    Household household;

    public HouseholdMemberButtonView(Context context) {
        super(context);
    }

    public void bind(Voter v, Household h) {
        StringBuilder voterBrief = new StringBuilder();
        voterBrief.append(v.getNamefirst() + " ");

        // The middle name and suffix are skipped only when null; an empty string still adds its
        // trailing space.
        if(v.getNamemiddle() != null) {
            voterBrief.append(v.getNamemiddle() + " ");
        }

        voterBrief.append(v.getNamelast() + " ");

        if(v.getNamesuffix() != null) {
            voterBrief.append(v.getNamesuffix());
        }

        // The embedded newlines split the text into lines, e.g. "Ann Lee \nAge: 40, Sex: F, Party:
        // D\nSurvey A" shows as three lines.
        voterBrief.append("\nAge: " + v.getAge() + ", Sex: " + v.getSex() + ", Party: " + v.getPartyCode());

        voterBrief.append("\n" + v.getSurvey_name());


        tvVoterBrief.setText(voterBrief);

        // A reused row hides the check mark of an earlier voter.
        if(v.getTook_survey() == 1) {
            itCheckStatus.setVisibility(View.VISIBLE);
            itCheckStatus.setTextColor(Color.GREEN);
        } else {
            itCheckStatus.setVisibility(View.INVISIBLE);
        }

        this.household = h;
        this.voter = v;

    }

    void clickIvMoreInfoIcon() {
        EventRequestVoterDetails ervd = new EventRequestVoterDetails();
        ervd.setContext(getContext());
        bus.post(ervd);
    }

    /**
     * Builds a fresh detail view on each tap from the stored voter and household, so it reflects
     * the most recent bind.
     */
    @Click(R.id.itVoterInfo)
    void clickItVoterInfo() {
        VoterDetailView vdv = VoterDetailView_.build(getContext());
        vdv.bind(this.voter, this.household);
        vdv.show();
    }
}
