/*
 * Shows households as numbered HouseHoldItemView rows and highlights the one whose addr_hhold
 * matches the household id stored in preferences. Two flags choose the icon: with useIcon off no
 * icon setting is passed; with it on, useIconBasedOnStatus picks a status icon or, when false, one
 * from the first voter's party and the household's affiliation. The flags are read on each getView
 * call, so changing them takes effect on the next redraw.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.views.HouseHoldItemView;
import com.belnodor.cyrusmobile.views.HouseHoldItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class HouseholdListAdapter extends BaseAdapter
{
    @RootContext
    Context context;

    @Pref
    CyrusPreferences_ preferences;

    /**
     * Loaded from preferences after injection; null turns off the highlight in getView.
     */
    String householdId = "";
    boolean useIcon = false;
    boolean useIconBasedOnStatus = false;

    List<Household> houseHolds = new ArrayList<Household>();

    @AfterInject
    void onAfterInject()
    {
        householdId = preferences.householdId().get();
    }

    public boolean isUseIcon()
    {
        return useIcon;
    }

    public void setUseIcon(boolean useIcon)
    {
        this.useIcon = useIcon;
    }

    public boolean isUseIconBasedOnStatus()
    {
        return useIconBasedOnStatus;
    }

    public void setUseIconBasedOnStatus(boolean useIconBasedOnStatus)
    {
        this.useIconBasedOnStatus = useIconBasedOnStatus;
    }

    public void setHouseHolds(List<Household> householdList)
    {
        this.houseHolds = householdList;
        notifyDataSetChanged();
    }

    public List<Household> getHouseHolds()
    {
        return houseHolds;
    }

    @Override
    public int getCount()
    {
        return houseHolds.size();
    }

    @Override
    public Object getItem(
            int i)
    {
        return houseHolds.get(i);
    }

    @Override
    public long getItemId(
            int i)
    {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup)
    {
        HouseHoldItemView div;

        // Each row gets a new view; the recycled one is ignored.
        div = HouseHoldItemView_.build(context);

        if (useIcon)
        {
            div.setUseStatusIcon(useIconBasedOnStatus);
            if (!useIconBasedOnStatus)
            {
                // Reads only the first voter, so each household must have at least one voter when
                // party icons are on.
                div.setAffiliate(houseHolds.get(i).getVoter()[0].getParty());
                div.setAffiliation(houseHolds.get(i).getAffiliation());
            }
        }
        // householdId is checked for null first; getAddr_hhold must not be null since equals is
        // called on it.
        if (householdId != null && houseHolds.get(i).getAddr_hhold().equals(householdId))
        {
            // Position 0 is shown as 1; the last argument marks the current household.
            div.bind(i + 1, houseHolds.get(i), true);
        }
        else
        {
            div.bind(i + 1, houseHolds.get(i), false);
        }

        return div;
    }

    public String getHouseholdId()
    {
        return householdId;
    }

    public void setHouseholdId(String householdId)
    {
        this.householdId = householdId;
    }
}
