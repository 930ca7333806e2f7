/*
 * A list row for either a house group or a walklist. The one-argument bind sets only the name. The
 * walklist bind also fills the voter and household totals, the distance and the time, each behind
 * a label.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.HouseGroup;
import com.belnodor.cyrusmobile.models.Walklist;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_housegroup)
public class HouseGroupItemView extends RelativeLayout {
    @ViewById
    TextView tvHouseGroupName;

    @ViewById
    TextView tvTotalVoter;

    @ViewById
    TextView tvTotalHousehold;

    @ViewById
    TextView tvTotalDistance;

    @ViewById
    TextView tvAvgWalkingDistance;

    public HouseGroupItemView(Context context) {
        super(context);
    }

    public void bind(HouseGroup houseGroup) {
        tvHouseGroupName.setText(houseGroup.getDescription());
    }

    public void bind(Walklist wl, int index, boolean bold) {
        tvHouseGroupName.setText(index + ". " + wl.getDescription());
        // Bold is only ever switched on here, so a view first bound with true stays bold if it is
        // bound again with false.
        if(bold) {
            tvHouseGroupName.setTypeface(null, Typeface.BOLD);
        }
        // Voter and distance texts end with a comma and two spaces, while household and time texts
        // do not, e.g. "Voters: 12,  " beside "Households: 5".
        tvTotalVoter.setText("Voters: " + wl.getVoter_total() + ",  ");
        tvTotalHousehold.setText("Households: " + wl.getHousehold_total());
        tvTotalDistance.setText("Distance: " + wl.getDistance() + ",  ");
        tvAvgWalkingDistance.setText("Time: " + wl.getTime());
    }
}
