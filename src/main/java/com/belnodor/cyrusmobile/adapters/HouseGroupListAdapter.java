/*
 * Lists house groups, one HouseGroupItemView per row, and marks each walklist whose id is already
 * stored in preferences. setHouseGroups takes the list and parses the stored walklistID preference
 * as a JSON array of ids into cachedWalklistIds; getView checks each row's list id against that
 * array. walklistId is filled from the same preference as a plain string once injection finishes.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.models.HouseGroup;
import com.belnodor.cyrusmobile.models.Walklist;
import com.belnodor.cyrusmobile.views.HouseGroupItemView;
import com.belnodor.cyrusmobile.views.HouseGroupItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Adapter that manages the list of houseGroups
 * for a specific walklist that displays on screen.
 */
@EBean
public class HouseGroupListAdapter extends BaseAdapter
{
    @RootContext
    Context context;

    @Pref
    CyrusPreferences_ preferences;

    List<HouseGroup> houseGroups = new ArrayList<HouseGroup>();
    /**
     * Stays null until setHouseGroups runs, or when the preference parses to null; getView then
     * marks no row.
     */
    String[] cachedWalklistIds;
    String walklistId = null;

    public void setHouseGroups(List<HouseGroup> houseGroup)
    {
        this.houseGroups = houseGroup;
        Gson gson = new Gson();
        // Gson reads the preference as a JSON string array, so a stored value like ["12","40"]
        // yields two ids.
        cachedWalklistIds = gson.fromJson(preferences.walklistID().get(), String[].class);
        notifyDataSetChanged();
    }

    @AfterInject
    void onAfterInject()
    {
        // Runs after preferences is injected, so the preference can be read here.
        walklistId = preferences.walklistID().get();
    }

    public String getWalklistId()
    {
        return walklistId;
    }

    public void setWalklistId(String walklistId)
    {
        this.walklistId = walklistId;
    }

    @Override
    public int getCount()
    {
        return houseGroups.size();
    }

    @Override
    public Object getItem(
            int i)
    {
        return houseGroups.get(i);
    }

    @Override
    public long getItemId(
            int i)
    {
        return i;
    }

    @Override
    public View getView(
            int i,
            View view,
            ViewGroup viewGroup)
    {
        HouseGroupItemView div;
        // A fresh view is built for every row; the recycled view is not used.
        div = HouseGroupItemView_.build(context);
        boolean alreadyHaveWalklist = false;

        // Every element must be a Walklist, or this cast throws ClassCastException.
        Walklist wl = (Walklist) houseGroups.get(i);
        // Mark the walklist if its id is among the cached ones
        if (cachedWalklistIds != null)
        {
            for (int x = 0; x < cachedWalklistIds.length; x++)
            {
                // Linear search over the cached ids; the row's list id must not be null since
                // equals is called on it.
                if (wl.getList_id().equals(cachedWalklistIds[x]))
                {
                    alreadyHaveWalklist = true;
                    break;
                }
            }
        }
        // Rows are numbered from 1, so position 0 shows as 1.
        div.bind(wl, i + 1, alreadyHaveWalklist);
        return div;
    }
}
