/*
 * Shows an array of Disposition records as DispositionItemView rows, reading the array from the
 * held Dispositions object on every call, so setDispositions must run before the list asks for a
 * count.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnodor.cyrusmobile.models.Disposition;
import com.belnodor.cyrusmobile.models.Dispositions;
import com.belnodor.cyrusmobile.views.DispositionItemView;
import com.belnodor.cyrusmobile.views.DispositionItemView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class DispositionsAdapter extends BaseAdapter
{
    @RootContext
    Context context;
    private Dispositions dispositions;

    @Override
    public int getCount()
    {
        // Count and items both come straight from getResults, so swapping the Dispositions object
        // changes what the list sees on its next redraw.
        return dispositions.getResults().length;
    }

    @Override
    public Disposition getItem(
            int i)
    {
        return dispositions.getResults()[i];
    }

    @Override
    public long getItemId(
            int i)
    {
        return 0;
    }

    @Override
    public View getView(
            int i,
            View view,
            ViewGroup viewGroup)
    {
        DispositionItemView div = null;
        // Only rows whose flag differs from the string "1" get a view built and bound; equals is
        // called on the flag, so it must not be null.
        if (!getItem(i).getFlag().equals("1"))
        {
            if (view == null)
            {
                div = DispositionItemView_.build(context);
            } else
            {
                // Recycled rows come from this adapter, so the cast holds.
                div = (DispositionItemView) view;
            }

            div.bind(getItem(i));
        }
        return div;
    }

    public Dispositions getDispositions()
    {
        return dispositions;
    }

    public void setDispositions(Dispositions dispositions)
    {
        this.dispositions = dispositions;
    }
}
