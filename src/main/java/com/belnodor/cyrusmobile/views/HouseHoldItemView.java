/*
 * A list row for one household showing a numbered family name, an optional note, the street
 * address and, when enabled, a marker icon. Callers set useStatusIcon or affiliate before bind,
 * because bind reads them to decide whether to show an icon and which one. In status mode it picks
 * a marker by survey and visit state; otherwise it picks a party marker from the household's
 * color. The affiliation field is only stored and returned through its accessors.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.joanzapata.android.iconify.IconDrawable;
import com.joanzapata.android.iconify.Iconify;
import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.enumeration.Affiliation;
import com.belnodor.cyrusmobile.models.Household;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_household)
public class HouseHoldItemView extends RelativeLayout {
    @ViewById
    TextView tvHouseHoldName;

    @ViewById
    TextView tvHouseholdAddress;

    @ViewById
    TextView tvHouseholdNote;

    @ViewById
    ImageView ivHouseholdIcon;

    Affiliation affiliation;

    boolean useStatusIcon = false;

    /**
     * An empty value means no affiliate; any non-empty value turns the icon on in bind.
     */
    String affiliate = "";

    public HouseHoldItemView(Context context) {
        super(context);
    }

    public boolean isUseStatusIcon() {
        return useStatusIcon;
    }

    public void setUseStatusIcon(boolean useStatusIcon) {
        this.useStatusIcon = useStatusIcon;
    }

    public String getAffiliate() {
        return affiliate;
    }

    public void setAffiliate(String affiliate) {
        this.affiliate = affiliate;
    }

    public void bind(int index, Household hh, boolean bold) {
        // The icon shows when an affiliate is set or status icons are on. Otherwise its visibility
        // is left as the layout or an earlier bind set it.
        if(!"".equals(affiliate) || useStatusIcon == true) {
            new IconDrawable(getContext(), Iconify.IconValue.fa_map_marker).sizeDp(40);
            ivHouseholdIcon.setVisibility(View.VISIBLE);

            // Status mode takes priority over affiliate. Surveyed is checked before visited, so a
            // surveyed household gets green even if it was also visited, a visited one gets
            // yellow, and any other gets orange.
            if(useStatusIcon == true) {
                if(hh.hasBeenSurveyed()) {
                    ivHouseholdIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_green));
                } else if(hh.hasBeenVisited()) {
                    ivHouseholdIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_yellow));
                } else {
                    ivHouseholdIcon.setImageDrawable(getResources().getDrawable(R.drawable.marker_orange));
                }
            } else {
                ivHouseholdIcon.setImageDrawable(Affiliation.getMarkerFromHexValue(getContext(), hh.getParty_color()));
            }
        }

        tvHouseHoldName.setText( index + ". " + hh.getFamily_name());
        if(bold) {
            tvHouseHoldName.setTypeface(null, Typeface.BOLD);
        }

        if(hh.getNote() != null && !"".equals(hh.getNote())) {
            tvHouseholdNote.setText(hh.getNote());
        } else {
            // A null or empty note hides the note view. Nothing here makes it visible again, so a
            // view hidden once stays hidden on later binds.
            tvHouseholdNote.setVisibility(View.GONE);
        }

        // Only the street address is shown in the list item
        StringBuffer strBuff = new StringBuffer();
        // A null or empty address yields a single space; otherwise the address gets a trailing
        // space, e.g. "12 Main St ".
        strBuff.append(hh.getAddress() != null && !"".equals(hh.getAddress()) ? hh.getAddress() + " " : " ");

        tvHouseholdAddress.setText(strBuff.toString());
    }

    public Affiliation getAffiliation() {
        return affiliation;
    }

    public void setAffiliation(Affiliation affiliation) {
        this.affiliation = affiliation;
    }
}
