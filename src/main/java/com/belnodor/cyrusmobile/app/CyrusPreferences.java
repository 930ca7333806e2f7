/*
 * Declares the keys of one private preferences file; each method name becomes a key, read and
 * written through CyrusPreferences_.
 */
package com.belnodor.cyrusmobile.app;

import org.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref(value=SharedPref.Scope.UNIQUE)
public interface CyrusPreferences {
	String user_id();
    String ses_id();
    String sendGps();
    String list_id();
    String survey_id();
    String userName();
    String userPassword();
    String userAccount();
    /**
     * Unlike the other entries, rememberMe is a boolean and voterScroll an int; they default to
     * false and 0.
     */
    boolean rememberMe();
    String dispositionJSON();
    String walkListJSON();
    String householdJSON();
    String surveyJSON();
    String walklistID();
    String householdId();
    String dispositionCache();
    String surveyCache();
    String userType();
    String precinctName();
    String precinctJSON();
    String precinctVoterJSON();
    String precinctVoterStatus();
    String voterFilter();
    int voterScroll();
    String changeSet();
}
