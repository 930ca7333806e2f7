/*
 * A numbered list row for one precinct. bind fills it with the description, voter total, vote
 * tally, distance and time, each behind a label.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.Precinct;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_precinct)
public class PrecinctItemView extends RelativeLayout {
    @ViewById
    TextView tvPrecinctDescription;

    @ViewById
    TextView tvVoterCount;

    @ViewById
    TextView tvVoteTally;

    @ViewById
    TextView tvPrecinctDistance;

    @ViewById
    TextView tvDriveTime;

    public PrecinctItemView(Context context) {
        super(context);
    }

    public void bind(int index, Precinct prec) {
        tvPrecinctDescription.setText(index + ". " + prec.getDescription());
        // Voter and distance texts end with ", " so they pair with the tally and time texts, e.g.
        // "Voters: 310, " and "Tally: 42".
        tvVoterCount.setText("Voters: " + prec.getVoter_total() + ", ");
        tvVoteTally.setText("Tally: " + prec.getVote_tally());
        tvPrecinctDistance.setText("Distance: " + prec.getDistance() + ", ");
        tvDriveTime.setText("Time: " + prec.getTime());
    }
}
