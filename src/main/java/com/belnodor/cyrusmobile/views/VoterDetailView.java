/*
 * Dialog content listing one voter's name, date of birth, sex, party, phone, mobile and email,
 * each as a labeled line. It is filled from a Voter or a PrecinctVoter, and show then opens it in
 * a cancelable Dialog titled "Voter Details".
 */
package com.belnodor.cyrusmobile.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.PrecinctVoter;
import com.belnodor.cyrusmobile.models.Voter;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.dialog_voter_detail)
public class VoterDetailView extends RelativeLayout {

    @ViewById
    TextView tvFullName;

    @ViewById
    TextView tvDateOfBirth;

    @ViewById
    TextView tvGender;

    @ViewById
    TextView tvPhone;

    @ViewById
    TextView tvMobile;

    @ViewById
    TextView tvEmail;

    @ViewById
    TextView tvAffiliation;

    Dialog dialog;

    Voter voter;
    PrecinctVoter precinctVoter;

    public VoterDetailView(Context context) {
        super(context);
    }

    /**
     * Values are concatenated as they are, so a null field shows up as the text "null" after its
     * label.
     */
    public void bind(Voter v, Household hh) {

        voter = v;

        tvFullName.setText("Name: " + v.getNamefirst() + " " + v.getNamelast());
        tvDateOfBirth.setText("Date of Birth: " + v.getDob());
        tvGender.setText("Sex: " + v.getSex());
        tvAffiliation.setText("Party: " + v.getParty());
        tvPhone.setText("Phone: " + v.getPhone());
        tvMobile.setText("Mobile: " + v.getMobile());
        tvEmail.setText("Email: " + v.getEmail());

    }

    /**
     * Uses the same labels as bind but reads from a PrecinctVoter and keeps it in precinctVoter
     * instead of voter, and the labels show whichever bind ran last.
     */
    public void bindPrecinctVoter(PrecinctVoter pv) {

        precinctVoter = pv;

        tvFullName.setText("Name: " + pv.getNamefirst() + " " + pv.getNamelast());
        tvDateOfBirth.setText("Date of Birth: " + pv.getDob());
        tvGender.setText("Sex: " + pv.getSex());
        tvAffiliation.setText("Party: " + pv.getParty());
        tvPhone.setText("Phone: " + pv.getPhone());
        tvMobile.setText("Mobile: " + pv.getMobile());
        tvEmail.setText("Email: " + pv.getEmail());

    }

    public void show() {

        // Creates a new Dialog on each call and stores it in dialog, replacing any earlier
        // reference.
        dialog = new Dialog(getContext());
        dialog.setTitle("Voter Details");
        dialog.setContentView(this);
        dialog.setCancelable(true);
        dialog.show();
    }

}
