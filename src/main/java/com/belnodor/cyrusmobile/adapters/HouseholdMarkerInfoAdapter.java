/*
 * Fills map marker info windows with household details, looking each marker up in a Marker to
 * Household map supplied by the caller. The number shown is the marker's place in the map's key
 * iteration, counted from 1.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.views.HouseholdMarkerInfoView;
import com.belnodor.cyrusmobile.views.HouseholdMarkerInfoView_;

import java.util.HashMap;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class HouseholdMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter
{
    @RootContext
    Context context;

    HashMap<Marker, Household> householdMarkerMap;

    @Override
    public View getInfoContents(
            Marker marker)
    {
        // the marker's number is its position in the map's key order
        int i = 0;
        // Markers are compared by identity; if the marker is not a key, i ends at the map's size
        // and get yields null for the household.
        for(Marker m : householdMarkerMap.keySet())
        {
            if(marker == m)
                break;
            i++;
        }

        HouseholdMarkerInfoView hmiv = HouseholdMarkerInfoView_.build(context);
        hmiv.bind(i + 1, householdMarkerMap.get(marker));

        return hmiv;
    }

    @Override
    public View getInfoWindow(
            Marker marker)
    {
        // Returning null makes the map draw its default window frame around the view from
        // getInfoContents.
        return null;
    }

    public HouseholdMarkerInfoAdapter()
    {
        // Starts empty so lookups work before setHouseholdMarkerMap is called.
        householdMarkerMap = new HashMap<Marker, Household>();
    }

    public HashMap<Marker, Household> getHouseholdMarkerMap()
    {
        return householdMarkerMap;
    }

    public void setHouseholdMarkerMap(HashMap<Marker, Household> householdMarkerMap)
    {
        // Keeps the caller's map itself, so later changes to it show up in new info windows.
        this.householdMarkerMap = householdMarkerMap;
    }
}
