/*
 * Shows a list of precincts as numbered PrecinctItemView rows, building a new view for every row.
 * setPrecincts swaps the list and triggers a redraw, and getPrecincts returns the same list object
 * that was passed in.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.models.Precinct;
import com.belnodor.cyrusmobile.views.PrecinctItemView;
import com.belnodor.cyrusmobile.views.PrecinctItemView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class PrecinctListAdapter extends BaseAdapter
{
    @RootContext
    Context context;

    @Pref
    CyrusPreferences_ preferences;

    String precinctName = "";

    List<Precinct> precincts = new ArrayList<Precinct>();

    @AfterInject
    void onAfterInject()
    {
    }

    public void setPrecincts(List<Precinct> precincts)
    {
        this.precincts = precincts;
        // Tells the list view to ask for the count and rows again.
        notifyDataSetChanged();
    }

    public List<Precinct> getPrecincts()
    {
        return precincts;
    }

    @Override
    public int getCount()
    {
        return precincts.size();
    }

    @Override
    public Object getItem(
            int i)
    {
        return precincts.get(i);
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

        PrecinctItemView div;

        // The recycled view passed in is not reused.
        div = PrecinctItemView_.build(context);
        // Rows are numbered from 1, so position 0 shows as 1.
        div.bind(i + 1, precincts.get(i));

        return div;
    }

    public String getPrecinctName()
    {
        return precinctName;
    }

    public void setPrecinctName(String precinctName)
    {
        this.precinctName = precinctName;
    }
}
