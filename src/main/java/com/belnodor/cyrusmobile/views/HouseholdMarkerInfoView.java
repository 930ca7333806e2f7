/*
 * Content for a map marker's info window. The first line is the numbered family name; the second
 * joins the address, city and state with commas, then adds the ZIP.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.Household;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.info_window)
public class HouseholdMarkerInfoView extends RelativeLayout {
    @ViewById TextView line1;
    @ViewById TextView line2;

    public HouseholdMarkerInfoView(Context context) {
        super(context);
    }

    public void bind(int index, Household household){

        line1.setText(index + ". " + household.getFamily_name());
        StringBuffer strBuff = new StringBuffer();
        // Each missing part becomes a single space in place of its text and comma. A household
        // with only a ZIP reads "   12345", and one with every part reads "12 Main St,
        // Springfield, IL, 12345".
        strBuff.append(household.getAddress() != null && !"".equals(household.getAddress()) ? household.getAddress() + ", " : " ");
        strBuff.append(household.getCity() != null && !"".equals(household.getCity()) ? household.getCity() + ", " : " ");
        strBuff.append(household.getState() != null && !"".equals(household.getState()) ? household.getState() + ", " : " ");
        strBuff.append(household.getAddr_zip() != null ? household.getAddr_zip() : " ");

        line2.setText(strBuff.toString());
    }
}
