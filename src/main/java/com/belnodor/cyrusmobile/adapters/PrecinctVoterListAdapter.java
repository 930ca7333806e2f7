/*
 * Shows precinct voters as rows and filters them by the start of the last name. Two list fields
 * work together: originallist keeps the full list given to setPrecinctVoters, while precinctvoters
 * holds what the list view shows and is replaced by each filter result. Filter runs
 * performFiltering on a worker thread and publishResults on the UI thread, which swaps the shown
 * list and redraws.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.models.PrecinctVoter;
import com.belnodor.cyrusmobile.views.PrecinctVoterView;
import com.belnodor.cyrusmobile.views.PrecinctVoterView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EBean
public class PrecinctVoterListAdapter extends BaseAdapter implements Filterable
{
    @RootContext
    Context context;

    @Pref
    CyrusPreferences_ preferences;

    String voterID = "";

    List<PrecinctVoter> precinctvoters = new ArrayList<PrecinctVoter>();
    List<PrecinctVoter> filteredList;
    /**
     * Full list; filtering always starts from it, so typing "sm" after "s" searches all voters
     * again, not the earlier result.
     */
    List<PrecinctVoter> originallist;

    @AfterInject
    void onAfterInject()
    {
    }

    public void setPrecinctVoters(List<PrecinctVoter> precinctvoters)
    {
        this.precinctvoters = precinctvoters;
        // Both fields point to the same list, so an empty query afterwards shows exactly this
        // list.
        originallist = precinctvoters;
        notifyDataSetChanged();
    }

    public List<PrecinctVoter> getPrecinctvoters()
    {
        return precinctvoters;
    }

    @Override
    public int getCount()
    {
        return precinctvoters.size();
    }

    @Override
    public Object getItem(
            int i)
    {
        return precinctvoters.get(i);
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

        PrecinctVoterView div = PrecinctVoterView_.build(context);
        // Passes the zero-based position, so the first row gets 0.
        div.bind(i, precinctvoters.get(i));

        return div;
    }

    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; every one reads and writes this adapter's fields.
        Filter filter = new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // values is the List that performFiltering stored, either the full list or the new
                // matches.
                precinctvoters = (List<PrecinctVoter>) results.values; // has the filtered values
                notifyDataSetChanged();  // notifies the data with new filtered values
            }

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();        // Holds the results of a filtering operation in values
                filteredList = new ArrayList<PrecinctVoter>();

                // Covers filtering before setPrecinctVoters was called by copying the list
                // currently shown.
                if (originallist== null)
                    originallist = new ArrayList<PrecinctVoter>(precinctvoters);

                // A null or empty query restores the full list.
                if (constraint == null || constraint.length() == 0) {

                    // set the Original result to return
                    results.count = originallist.size();
                    results.values = originallist;
                } else {

                    // Lower-casing both sides makes the match ignore case; it uses the default
                    // locale.
                    constraint = constraint.toString().toLowerCase();

                    for (int i = 0; i < originallist.size(); i++) {

                        PrecinctVoter data = originallist.get(i);

                        // Prefix match on last name: "sm" keeps "Smith" but not "Adsmith"; the
                        // last name must not be null.
                        if (data.getNamelast().toLowerCase().startsWith(constraint.toString()))   {
                            filteredList.add(data);
                        }
                    }

                    results.count = filteredList.size();
                    results.values = filteredList;
                }
                return results;
            }
        };
        return filter;
    }

}
