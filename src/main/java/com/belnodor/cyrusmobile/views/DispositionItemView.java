/*
 * A list row that shows one disposition's description in a single text view. The text view is
 * injected after the layout inflates, so bind must run after that.
 */
package com.belnodor.cyrusmobile.views;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.models.Disposition;

import org.androidannotations.annotations.EViewGroup;
import org.androidannotations.annotations.ViewById;

@EViewGroup(R.layout.item_disposition)
public class DispositionItemView extends RelativeLayout {
    @ViewById
    TextView tvDispositionName;

    public DispositionItemView(Context context) {
        super(context);
    }

    public void bind(Disposition dis) {
        tvDispositionName.setText(dis.getDescription());
    }
}
