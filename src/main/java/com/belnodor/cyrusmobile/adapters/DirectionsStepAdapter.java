/*
 * Feeds a list of route directions to a list view, wrapping each Step in a DirectionStepView and
 * highlighting at most one row. Callers set the total distance and time first, then call setSteps,
 * which adds two summary rows at the top and an arrival row at the end of the given list.
 * setSelectedIndex moves the highlight and asks the list to redraw, and getView checks each row
 * against it.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.google.GenericPair;
import com.belnodor.cyrusmobile.models.google.Step;
import com.belnodor.cyrusmobile.views.DirectionStepView;
import com.belnodor.cyrusmobile.views.DirectionStepView_;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DirectionsStepAdapter extends BaseAdapter
{
    @RootContext
    Context context;

    /**
     * -1 means no row is highlighted, since no row position can equal it.
     */
    private int selectedIndex = -1;
    List<Step> steps = new ArrayList<Step>();
    /**
     * Both totals are read by setSteps for the summary rows, so they must be set before setSteps
     * is called or their getText call has no object.
     */
    private GenericPair totalDistance;
    private GenericPair totalTime;

    public DirectionsStepAdapter()
    {
        selectedIndex = -1;
    }

    @Override
    public int getCount()
    {
        return steps.size();
    }

    @Override
    public Object getItem(
            int i)
    {
        return steps.get(i);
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
        DirectionStepView dsv;
        // Reuses the recycled row when the list passes one; the cast holds because this adapter
        // builds only DirectionStepView rows.
        if (view == null)
        {
            dsv = DirectionStepView_.build(context);
        } else
        {
            dsv = (DirectionStepView) view;
        }

        dsv.bind(steps.get(i), i);

        // A recycled view loses the highlight of the row it showed before.
        if (i == getSelectedIndex())
            dsv.setSelected();
        else
            dsv.setBackgroundResource(0);
        return dsv;
    }

    public List<Step> getSteps()
    {
        return steps;
    }

    public void setSteps(
            List<Step> steps,
            Household household)
    {
        // The passed list itself is kept and then changed below, so the caller's list also gains
        // the three extra rows; a new list clears the highlight.
        this.steps = steps;
        this.selectedIndex = -1;

        // Add total distance and time
        GenericPair gp = new GenericPair();
        gp.setText("");
        Step s0 = new Step();
        s0.setHtml_instructions("Total distance: " + totalDistance.getText());
        s0.setDistance(gp);
        // Inserting at 0 and then at 1 keeps distance before time; a route of 5 steps ends as 8
        // rows: totals at 0 and 1, steps at 2 to 6, arrival at 7.
        steps.add(0, s0);

        Step s1 = new Step();
        s1.setHtml_instructions("Total time: " + totalTime.getText());
        s1.setDistance(gp);
        steps.add(1, s1);

        // Add destination
        Step s2 = new Step();
        s2.setHtml_instructions("Arrived at: " +
                        household.getAddress() + " " +
                        household.getCity() + " " +
                        household.getState() + ", " +
                        household.getAddr_zip()
        );
        s2.setDistance(gp);
        steps.add(s2);
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex)
    {
        this.selectedIndex = selectedIndex;
        // Redraw so getView removes the old highlight and applies the new one.
        notifyDataSetChanged();
    }

    public GenericPair getTotalDistance()
    {
        return totalDistance;
    }

    public void setTotalDistance(GenericPair totalDistance)
    {
        this.totalDistance = totalDistance;
    }

    public GenericPair getTotalTime()
    {
        return totalTime;
    }

    public void setTotalTime(GenericPair totalTime)
    {
        this.totalTime = totalTime;
    }
}
