/*
 * Lists a household's voters, one HouseholdMemberButtonView per voter, reusing a recycled view
 * when the list passes one and binding it to the voter and household.
 */
package com.belnodor.cyrusmobile.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.views.HouseholdMemberButtonView;
import com.belnodor.cyrusmobile.views.HouseholdMemberButtonView_;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class VoterListAdapter extends BaseAdapter {
	@RootContext
	Context context;
	
	private Household household;
	
	@Override
	public int getCount() {
		// setHousehold must be called before the list asks for its count, or this dereferences
		// null.
		return household.getVoter().length;
	}

	@Override
	public Object getItem(int i) {
		return household.getVoter()[i];
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		HouseholdMemberButtonView hmbv = null;
		if(view == null) {
			hmbv = HouseholdMemberButtonView_.build(context);
		} else {
			hmbv = (HouseholdMemberButtonView)view;
		}
		// Binding runs for new and recycled views alike, so each view shows the voter at its
		// current position.
		hmbv.bind(household.getVoter()[i], household);
		return hmbv;
	}

	public Household getHousehold() {
		return household;
	}

	public void setHousehold(Household household) {
		this.household = household;
	}
}
