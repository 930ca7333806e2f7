/*
 * Acts as the app's central bus subscriber: it reacts to login, logout, selection and
 * data-received events by storing JSON snapshots in preferences, starting the next screen, and
 * queueing or sending canvass results to the REST service. Handlers registered on the bus change
 * preference-backed state such as walkListJSON, householdJSON, surveyJSON and the pending caches;
 * later handlers read that state back with Gson. Network calls run in @Background methods, and
 * their results come back through @UiThread methods that post new events onto the same bus. Login
 * starts two repeating timers: one flushes the pending disposition, survey and voter-status
 * caches, and one sends location pings. The volatile sending flags are shared between the flush
 * loop and the background posts that clear them.
 */
package com.belnodor.cyrusmobile.events;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belnodor.cyrusmobile.app.CyrusApplication;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.app.DirectionsActivity_;
import com.belnodor.cyrusmobile.app.HouseGroupListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdListActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMapActivity_;
import com.belnodor.cyrusmobile.app.HouseholdMemberListActivity_;
import com.belnodor.cyrusmobile.app.LoginActivity_;
import com.belnodor.cyrusmobile.app.PrecinctListActivity_;
import com.belnodor.cyrusmobile.app.PrecinctVoterListActivity_;
import com.belnodor.cyrusmobile.app.SurveyActivity_;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.models.Disposition;
import com.belnodor.cyrusmobile.models.Dispositions;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.Precincts;
import com.belnodor.cyrusmobile.models.Question;
import com.belnodor.cyrusmobile.models.RequestModels.HouseholdSurveyResponse;
import com.belnodor.cyrusmobile.models.RequestModels.PrecinctVoteResponse;
import com.belnodor.cyrusmobile.models.RequestModels.VoterSurveyResponse;
import com.belnodor.cyrusmobile.models.Response;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Session;
import com.belnodor.cyrusmobile.models.Survey;
import com.belnodor.cyrusmobile.models.Surveys;
import com.belnodor.cyrusmobile.models.Voter;
import com.belnodor.cyrusmobile.models.Walklist;
import com.belnodor.cyrusmobile.models.Walklists;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@EBean
public class CyrusEventAggregator {

    /**
     * Log tag for most of this class's messages; a few calls use their own short tags.
     */
    public static final String TAG = "CYRUS_EVENTAGGREGATOR";

    /**
     * Read by onWalklistSelected's wait loop together with isSendingDispositions; nothing in this
     * class sets it to true.
     */
    boolean isSendingCache = false;
    //Sending Dispositions
    volatile boolean isSendingDispositions = false;
    /**
     * Set to true by doSendCache before it starts a survey post, and set back to false at the end
     * of doPostSurveyResponses.
     */
    volatile boolean isSendingSurveys = false;
    /**
     * Set to true by doSendCache before it starts a voter-status post, and set back to false at
     * the end of doPostPrecinctVoterStatus.
     */
    volatile boolean isSendingVoterStatus = false;
    /**
     * Holds the most recent logout confirmation dialog; each logout event replaces it.
     */
    AlertDialog logoutDialog;

    /**
     * When set and showing, this dialog is dismissed by precinctsReceived before the precinct list
     * opens.
     */
    ProgressDialog progress;
    /** The upkeep timers of the current login; the next login and a logout cancel them. */
    Timer cacheTimer;
    Timer pingTimer;
    /**
     * AndroidAnnotations generates this client; each call takes the API host from the application
     * as its first argument.
     */
    @RestService
    CyrusRestClient restClient;
    @Bean
    CyrusRestErrorHandler restClientErrorHandler;
    /**
     * Generated preference accessors; each put and get below reads or writes one stored value.
     */
    @Pref
    CyrusPreferences_ preferences;

    @Bean
    CyrusEventBus bus;

    @RootContext
    Context context;

    @App
    CyrusApplication app;

    /**
     * Runs after AndroidAnnotations has injected every field, so bus, restClient and the error
     * handler are non-null here.
     */
    @AfterInject
    void onAfterInject() {
        bus.register(this);
        // The error handler is attached before any request can run, and the failure branches below
        // depend on it: they only toast a non-null response.
        restClient.setRestErrorHandler(restClientErrorHandler);
    }

    /**
     * Called on each successful login. It stores the session, loads the startup data for the user
     * type, restarts the upkeep timers and opens the first screen.
     */
    @Subscribe
    public void onLoginReceived(EventLoginReceived event) {

        Log.d(TAG, event.getSession().toString());
        Session session = event.getSession();


        // These values must be stored before the fetches below, because the background requests
        // read ses_id from preferences and not from the event.
        preferences.ses_id().put(session.getSes_id());
        preferences.user_id().put(session.getUser_id());
        preferences.sendGps().put(session.getGps());
        preferences.userType().put(session.getUsertype());
        Log.d("eyy", "userID- " + session.getUser_id());
        // Every key in the separate "CyrusPrefs" preferences file is cleared on each login; the
        // values just written go through the generated preferences object.
        SharedPreferences settings = app.getSharedPreferences("CyrusPrefs", 0);
        settings.edit().clear().commit();

        // User type picks the startup data: "1" fetches precincts, while "0" and any other value
        // fetch dispositions.
        String type = preferences.userType().get();
        Log.d(TAG, "Login rec, type, " + type);
        if (preferences.ses_id().exists()) {
            if(type.equals("0")){
                doGetDispositions();
            }
            else if(type.equals("1")){
                doGetPrecincts();
            }
            else{
                doGetDispositions();
            }
        }
        // A new pair of timers is created on every login and replaces the previous login's pair. The
        // period comes from the session and must be positive, or scheduleAtFixedRate throws.
        cancelTimers();
        (cacheTimer = new java.util.Timer()).scheduleAtFixedRate(
                new java.util.TimerTask() {
                    // Runs on the Timer's own thread: the first run fires immediately, then once
                    // every cache-refresh period. It does nothing while there is no connectivity.
                    @Override
                    public void run() {
                        if (app.hasConnectivity()) {
                            doSendCache(false);
                        }
                    }
                },
                0,
                event.getSession().getCache_refresh()
        );
        (pingTimer = new java.util.Timer()).scheduleAtFixedRate(
                new java.util.TimerTask() {
                    // Runs on its own Timer thread: the first ping fires immediately, then once
                    // every ping-refresh period, and only while connected.
                    @Override
                    public void run() {
                        if (app.hasConnectivity()) {
                            doSendPing();
                        }
                    }
                },
                0,
                event.getSession().getPing_refresh()
        );
        // Precinct users (type "1") skip the house-group screen; precinctsReceived opens their
        // precinct list once the precincts arrive.
        if(!type.equals("1")) {
            Intent i = new Intent(context, HouseGroupListActivity_.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }

    }

    /**
     * Both timers are always assigned together in onLoginReceived, so a non-null cacheTimer means
     * pingTimer is set as well. Calling this before any login does nothing.
     */
    void cancelTimers() {
        if (cacheTimer != null) {
            cacheTimer.cancel();
            pingTimer.cancel();
        }
    }

    /**
     * Sends every pending cache at once and, once the posts finish, posts EventFlushSuccess.
     * Without connectivity it returns without sending or posting anything.
     */
    @Subscribe
    public void onFlushCache(EventFlushCache efc) {
        if (app.hasConnectivity()) {
            doSendCache(true);
        }
    }

    /**
     * Asks for confirmation with a dialog owned by the source activity. Only "Ok" with
     * connectivity ends the session; without connectivity the user stays logged in and sees the
     * connectivity dialog.
     */
    @Subscribe
    public void onLogout(final EventLogout el) {
        AlertDialog.Builder builder = new AlertDialog.Builder(el.getSource());
        builder.setTitle("Logout");
        builder.setMessage("Are you sure you wish to logout?");

        builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                if (!app.hasConnectivity()) {
                    app.showNoConnectivityDialog(el.getSource());
                } else {
                    // The order matters: the timers are stopped before the logout request, so no
                    // cache flush or ping goes out with the session being ended.
                    el.getSource().finish();
                    cancelTimers();
                    doSendLogout();
                    // Forgetting the downloaded walklist ids also turns off the offline "load from
                    // cache" path in onWalklistSelected until each list is selected again online.
                    preferences.walklistID().remove();
                    Intent in = new Intent(context, LoginActivity_.class);
                    // CLEAR_TOP with NEW_TASK sends the user back to the login screen from an
                    // application context that has no activity of its own.
                    in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(in);
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        logoutDialog = builder.create();
        logoutDialog.show();

    }

    /**
     * Stores the walklists' string form as walkListJSON. onWalklistSelected and
     * onHouseholdsReceived later parse that value back into Walklists with Gson.
     */
    @Subscribe
    public void onWalklistsReceived(EventWalklistsReceived<Walklists> event) {
        Walklists walklists = event.getData();
        Log.d("eyy", "on walklist received- " + walklists.toString());
        // Any households attached earlier by onHouseholdsReceived are replaced by whatever the new
        // Walklists object holds.
        preferences.walkListJSON().put(walklists.toString());

    }

    /**
     * Stores the precincts' string form in precinctJSON for the precinct screens to read.
     */
    @Subscribe
    public void onPrecinctsReceived(EventPrecinctsReceived<Precincts> event) {
        Precincts precinct = event.getData();
        preferences.precinctJSON().put(precinct.toString());

    }

    /**
     * Stores the selected precinct's voters and opens the precinct voter list, which reads
     * precinctVoterJSON.
     */
    @Subscribe
    public void onSelectPrecinct(EventSelectPrecinct<PrecinctVoters> event) {
        PrecinctVoters precvoters = event.getData();
        preferences.precinctVoterJSON().put(precvoters.toString());
        Intent i = new Intent(context, PrecinctVoterListActivity_.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     * Replaces precinctVoterJSON without opening any screen.
     */
    @Subscribe
    public void onPrecinctVotersReceived(EventPrecinctVotersReceived<PrecinctVoters> event) {
        PrecinctVoters precinctVoters = event.getData();
        preferences.precinctVoterJSON().put(precinctVoters.toString());

    }

    /**
     * Opens a walklist. Online, it records the list id and downloads the survey; offline, it
     * offers the cached copy, but only for a list that was downloaded before.
     */
    @Subscribe
    public void onWalklistSelected(EventSelectWalklist<Walklist> esw) {
        final Walklist walklist = esw.getData();
        Gson gson = new Gson();

        // walklistID holds a JSON array of list ids, for example ["12","40"]. When nothing is
        // stored, fromJson gives null and the list starts empty.
        String[] prevWalklistIds = gson.fromJson(preferences.walklistID().get(), String[].class);

        List<String> listWalklistIds = new ArrayList<String>();
        if (prevWalklistIds != null) {
            for (int i = 0; i < prevWalklistIds.length; i++) {
                listWalklistIds.add(prevWalklistIds[i]);
            }
        }
        // Example: with stored ids ["12","40"], selecting list "40" sets this to true, and the id
        // is not appended a second time further down.
        boolean alreadyHaveWalklist = false;

        for (int i = 0; i < listWalklistIds.size(); i++) {
            if (walklist.getList_id().equals(listWalklistIds.get(i))) {
                alreadyHaveWalklist = true;
                break;
            }
        }

        // A flush is requested before the household screen opens, then this thread polls once per
        // second until the flags it checks are false.
        bus.post(new EventFlushCache());
        while (isSendingDispositions || isSendingCache) {
            try {
                Thread.sleep(1000);
            } catch (Exception e) {

            }
        }


        // The offline path is offered only for list ids recorded in walklistID, which is written
        // only after a successful online selection. The walklist must also be present in
        // walkListJSON: if it is not, walklistFromCache stays null and reading its households below
        // throws.
        if (!app.hasConnectivity() && alreadyHaveWalklist) {
            AlertDialog.Builder builder = new AlertDialog.Builder(esw.getActivity());
            // Offline, the cached walkListJSON is the only source for the household data, so it
            // must hold the list with its households attached by onHouseholdsReceived.
            Walklists walklists = gson.fromJson(preferences.walkListJSON().get(), Walklists.class);
            Walklist walklistFromCache = null;
            for (int i = 0; i < walklists.getWalklist().length; i++) {
                if (walklist.getList_id().equals(walklists.getWalklist()[i].getList_id())) {
                    walklistFromCache = walklists.getWalklist()[i];
                    break;
                }
            }
            // householdJSON takes the cached households only once the user picks "Ok".
            final String householdsFromCache = new Gson().toJson(walklistFromCache.getHouseholds());
            builder.setTitle("No Internet Connection!");
            builder.setMessage("The application currently has no connectivity. The walklist could not be downloaded. Would you like to load it from cache?");
            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });
            // "Ok" installs the cached households as the current householdJSON and opens the map
            // for a routed list or the plain list otherwise. "No" only closes the dialog.
            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int x) {
                    dialogInterface.dismiss();
                    preferences.householdJSON().put(householdsFromCache);
                    if (walklist.isRouted()) {
                        Intent i = new Intent(context, HouseholdMapActivity_.class);
                        i.putExtra("listId", walklist.getList_id());
                        i.putExtra("description", walklist.getDescription());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    } else {
                        Intent i = new Intent(context, HouseholdListActivity_.class);
                        i.putExtra("listId", walklist.getList_id());
                        i.putExtra("description", walklist.getDescription());
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(i);
                    }
                }
            });
            AlertDialog dialog = builder.create();
            dialog.show();
            return;
        }
        // This point is reached offline only for a list that was never downloaded, so there is no
        // cache to offer.
        if (!app.hasConnectivity()) {
            app.showNoConnectivityDialog(esw.getActivity(), "The walklist could not be downloaded");
            return;
        } else {
            if (!alreadyHaveWalklist) {
                listWalklistIds.add(walklist.getList_id());
            }
            // The id list is saved before the survey request starts. A later offline selection of
            // this list therefore takes the cache path even if this download fails.
            preferences.walklistID().put(new Gson().toJson(listWalklistIds));
            doGetSurvey(walklist);
        }


    }

    /**
     * Expects exactly two points: index 0 is the origin, and index 1 is the destination.
     */
    @Subscribe
    public void onRequestDirections(EventRequestDirections<Location[]> erd) {
        Location[] endPoints = erd.getData();
        // A null origin means no position fix yet. The GPS dialog is shown and no directions
        // screen opens; the destination is not checked.
        if (endPoints[0] == null) {
            app.showNoGPSDialog(erd.getSource());
            return;
        }
        // Each point becomes a "latitude,longitude" string, for example 40.1 and -75.2 give
        // "40.1,-75.2".
        String origin = endPoints[0].getLatitude() + "," + endPoints[0].getLongitude();
        String destination = endPoints[1].getLatitude() + "," + endPoints[1].getLongitude();
        Gson g = new Gson();
        // The household travels as Gson JSON in the intent extra, and the directions screen has to
        // parse it back.
        String serializedHousehold = g.toJson(erd.getHousehold());
        Intent i = new Intent(context, DirectionsActivity_.class);
        i.putExtra("origin", origin);
        i.putExtra("destination", destination);
        i.putExtra("household", serializedHousehold);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(i);
    }

    /**
     * Remembers the selected household's address key and opens its member list with the household
     * passed as JSON.
     */
    @Subscribe
    public void onHouseholdSelected(EventSelectHousehold<Household> esh) {

        preferences.householdId().put(esh.getData().getAddr_hhold());
        Intent i = new Intent(context, HouseholdMemberListActivity_.class);
        Gson g = new Gson();
        i.putExtra("household", g.toJson(esh.getData(), Household.class));
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);

    }

    /**
     * Records a disposition for a household. The household's voters are marked visited in
     * householdJSON, and the disposition is added to dispositionCache for the next flush.
     */
    @Subscribe
    public void onDispositionSelected(EventSelectDisposition<Disposition> esd) {

        Gson gson = new Gson();
        final Disposition disposition = esd.getData();
        // householdJSON must already hold the current walklist's households; it is written by
        // onHouseholdsReceived or by the offline "Ok" path.
        Households households = gson.fromJson(preferences.householdJSON().get(), Households.class);

        // The loop does not stop at the first match: every household with the same address gets
        // its voters marked, and the event takes the last match.
        for (Household household : households.getHousehold()) {
            if (household.getAddr_hhold().equals(esd.getHousehold().getAddr_hhold())) {

                Voter[] voters = household.getVoter();
                for (Voter voter : voters) {
                    voter.setVisit_id(1);
                }
                esd.setHousehold(household);
            }
        }

        // The visited marks exist only in this parsed copy until it is written back here.
        preferences.householdJSON().put(new Gson().toJson(households));

        disposition.setTime_stamp(app.getTimestamp());
        // Flag "1" posts as a voter-level disposition with voter_id "-1". Flag "0" posts as a
        // household disposition keyed by address. Any other flag keeps whatever post fields it
        // arrived with.
        if ("1".equals(disposition.getFlag())) {
            disposition.setPost_type("voter");
            disposition.setVoter_id("-1");
        } else if ("0".equals(disposition.getFlag())) {
            disposition.setPost_type("hhold");
            disposition.setAddr_hhold(esd.getHousehold().getAddr_hhold());
        }
        // dispositionCache holds a JSON array of pending dispositions. When nothing is stored,
        // fromJson returns null and a new list is started.
        ArrayList<Disposition> dispositions = gson.fromJson(preferences.dispositionCache().get(), ArrayList.class);

        if (dispositions == null) {
            dispositions = new ArrayList<>();
        }

        // The full list is stored again below; doPostDispositionHousehold removes it after the
        // server accepts a post.
        dispositions.add(disposition);

        Log.d("xdispo", "Dispositions gson-- " + gson.toJson(disposition));
        preferences.dispositionCache().put(new Gson().toJson(dispositions));

    }

    /**
     * Marks the chosen voter or household as visited in householdJSON, finds the survey assigned
     * to it, and opens the survey screen.
     */
    @Subscribe
    public void onSelectSurveyCandidate(EventSelectSurveyCandidate esc) {

        Gson gson = new Gson();
        /*Do a for loop through voters based on id and set 'visit id' to 1
        *Do a for loop through households based on address and set 'visit id' to 1
        * Put back into JSON
        * */
        String surveyId = null;
        Voter voter = null;
        Survey survey = null;
        Household hhold = null;
        // Both householdJSON and surveyJSON must be present: the loops below read them without
        // null checks.
        Households households = gson.fromJson(preferences.householdJSON().get(), Households.class);
        Surveys surveys = gson.fromJson(preferences.surveyJSON().get(), Surveys.class);
        if (esc.isVoter()) {
            for (Household household : households.getHousehold()) {
                // Every voter with this id in any household is marked visited. With duplicates,
                // the last match provides the voter and survey id that are used.
                for (Voter voter1 : household.getVoter()) {
                    if (voter1.getVoter_id().equals(esc.getId())) {
                        voter1.setVisit_id(1);
                        voter = voter1;
                        surveyId = voter1.getSurvey_id();
                    }
                }
            }
        } else {
            // Household path: every voter at the matching address is marked visited, and the
            // household's own survey id is used.
            for (Household household : households.getHousehold()) {
                if (household.getAddr_hhold().equals(esc.getId())) {
                    hhold = household;
                    surveyId = household.getSurvey_id();
                    for (Voter voter1 : household.getVoter()) {
                        voter1.setVisit_id(1);
                    }

                }
            }
        }

        // The visited marks are saved before the survey starts, so they stay even if the survey is
        // abandoned.
        preferences.householdJSON().put(new Gson().toJson(households));
        // If no stored survey has the wanted id, survey stays null, and Gson serialises the
        // "survey" extra as the text "null".
        for (Survey survey1 : surveys.getSurvey()) {
            if (survey1.getSurvey_id().equals(surveyId)) {
                survey = survey1;
                break;
            }
        }
        Intent i = new Intent(context, SurveyActivity_.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // Only one of "voter2" or "hhold" is added; neither is added when no match was found, but
        // "id" and the "voter" boolean are always present.
        if (voter != null) {
            i.putExtra("voter2", new Gson().toJson(voter));
        } else if (hhold != null) {
            i.putExtra("hhold", new Gson().toJson(hhold));
        }
        i.putExtra("voter", esc.isVoter());
        i.putExtra("survey", new Gson().toJson(survey));
        i.putExtra("id", esc.getId());
        context.startActivity(i);


    }

    /**
     * Handles a finished survey. The respondent is marked as having taken it, the answered
     * responses are added to surveyCache, and when online the cache and a visit disposition are
     * posted.
     */
    @Subscribe
    public void onSurveyCompleted(EventSurveyCompleted esc) {

        Gson gson = new Gson();
        //get household json and do survey result collection
        Households households = gson.fromJson(preferences.householdJSON().get(), Households.class);
        //set survey completed here
        if (esc.isVoter()) {
            // Sets took_survey on every voter with the given id, in every household.
            for (Household household : households.getHousehold()) {
                for (Voter voter1 : household.getVoter()) {
                    if (voter1.getVoter_id().equals(esc.getId())) {
                        voter1.setTook_survey(1);
                    }
                }
            }
        } else {
            // Household surveys count for every voter at the matching address.
            for (Household household : households.getHousehold()) {
                if (household.getAddr_hhold().equals(esc.getId())) {
                    for (Voter voter1 : household.getVoter()) {
                        voter1.setTook_survey(1);
                    }

                }
            }
        }
        // The took_survey marks are saved before any network work, so they stay even when the post
        // fails.
        preferences.householdJSON().put(new Gson().toJson(households));


        Survey survey = esc.getSurvey();
        // Voter and household branches build the same records, keyed by voter_id or by addr_hhold,
        // and both add them to the same surveyCache.
        if (esc.isVoter()) {
            List<VoterSurveyResponse> responses = new ArrayList<VoterSurveyResponse>();
            // One record is made per answered response, so a question with two answered choices
            // gives two records. Unanswered responses give none.
            for (int qs = 0; qs < survey.getQuestion().length; qs++) {
                Question question = survey.getQuestion()[qs];
                for (int res = 0; res < question.getResponse().length; res++) {
                    Response response = question.getResponse()[res];
                    if (response.isAnswered()) {
                        VoterSurveyResponse vsr = new VoterSurveyResponse();
                        vsr.setSurvey_id(survey.getSurvey_id());
                        vsr.setVoter_id(esc.getId());
                        vsr.setQuestion_id(question.getQuestion_id());
                        vsr.setResponse_id(response.getResponse_id());
                        vsr.setTime_stamp(response.getAnsweredTimestamp());
                        // open_response is set only when free text is present; otherwise the field
                        // keeps whatever default the request model gives it.
                        if (response.getFreeformText() != null) {
                            vsr.setOpen_response(response.getFreeformText());
                        }

                        responses.add(vsr);
                    }
                }
            }
            // New responses are appended to any responses already pending. When online the whole
            // pending list is posted at once, and an accepted post clears it.
            List<VoterSurveyResponse> cachedResponses = new ArrayList<>();
            // Without an existing cache the new responses start a fresh list.
            if (preferences.surveyCache().exists()) {
                cachedResponses = gson.fromJson(preferences.surveyCache().get(), ArrayList.class);
            }
            for (VoterSurveyResponse vsr : responses) {
                cachedResponses.add(vsr);
            }
            preferences.surveyCache().put(new Gson().toJson(cachedResponses));

            if (app.hasConnectivity()) {
                // The visit id is 4 when the voter is found in householdJSON and stays -1
                // otherwise; the inner break leaves only the voter loop, so the household loop
                // keeps going.
                int vid = -1;
                if (esc.isVoter()) {
                    for (Household household : households.getHousehold()) {
                        for (Voter voter1 : household.getVoter()) {
                            if (voter1.getVoter_id().equals(esc.getId())) {
                                vid = 4;
                                break;
                            }
                        }
                    }
                }
                // Two background posts start here, one after the other, and neither waits for the
                // other to finish.
                doPostSurveyResponses(preferences.surveyCache().get());
                // A separate visit disposition for the voter is posted directly and is never added
                // to dispositionCache.
                doPostVoterDisposition(esc.getId(), vid, app.getTimestamp());

            }
        } else {
            // Same collection as the voter branch, keyed by the household address.
            List<HouseholdSurveyResponse> responses = new ArrayList<HouseholdSurveyResponse>();
            for (int qs = 0; qs < survey.getQuestion().length; qs++) {
                Question question = survey.getQuestion()[qs];
                for (int res = 0; res < question.getResponse().length; res++) {
                    Response response = question.getResponse()[res];
                    if (response.isAnswered()) {
                        HouseholdSurveyResponse hsr = new HouseholdSurveyResponse();
                        hsr.setSurvey_id(survey.getSurvey_id());
                        hsr.setAddr_hhold(esc.getId());
                        hsr.setQuestion_id(question.getQuestion_id());
                        hsr.setResponse_id(response.getResponse_id());
                        hsr.setTime_stamp(response.getAnsweredTimestamp());
                        if (response.getFreeformText() != null) {
                            hsr.setOpen_response(response.getFreeformText());
                        }

                        responses.add(hsr);
                    }
                }
            }
            // Household responses go into the same surveyCache list as voter responses.
            List<HouseholdSurveyResponse> houseCachedResponses = new ArrayList<>();
            if (preferences.surveyCache().exists()) {
                houseCachedResponses = gson.fromJson(preferences.surveyCache().get(), ArrayList.class);
            }
            for (HouseholdSurveyResponse hsr : responses) {
                houseCachedResponses.add(hsr);
            }
            preferences.surveyCache().put(new Gson().toJson(houseCachedResponses));

            if (app.hasConnectivity()) {
                // The visit id is 2 when the address exists in householdJSON and stays -1
                // otherwise.
                int vid = -1;
                for (Household household : households.getHousehold()) {
                    if (household.getAddr_hhold().equals(esc.getId())) {
                        vid = 2;
                        break;
                    }
                }
                // Like the voter branch, the household disposition is posted directly and is not
                // cached.
                doPostSurveyResponses(preferences.surveyCache().get());
                doPostHouseholdDisposition(esc.getId(), vid, app.getTimestamp());
                return;
            } else {
                ArrayList<String> surveyResponses = gson.fromJson(preferences.surveyCache().get(), ArrayList.class);
                surveyResponses.add(new Gson().toJson(responses));
                return;
            }
        }
    }

    /**
     * Attaches the downloaded households to the matching walklist in walkListJSON, so they are
     * available offline later, and makes them the current householdJSON.
     */
    @Subscribe
    public void onHouseholdsReceived(EventHouseholdsReceived<Households> event) {
        Log.d(TAG, event.getData().toString());
        Households households = event.getData();
        String listId = event.getListId();
        Gson gson = new Gson();
        // walkListJSON must already be stored by onWalklistsReceived; otherwise walklists is null
        // and the loop throws.
        Walklists walklists = gson.fromJson(preferences.walkListJSON().get(), Walklists.class);
        // There is no break, so every walklist entry with this list id receives the households.
        for (int i = 0; i < walklists.getWalklist().length; i++) {
            if (listId.equals(walklists.getWalklist()[i].getList_id())) {
                walklists.getWalklist()[i].setHouseholds(households);
                walklists.getWalklist()[i].getHouseholds().setHousehold(households.getHousehold());
            }
        }
        // Both copies are written. The walklist copy feeds the offline path in onWalklistSelected,
        // and householdJSON feeds the household screens and the disposition and survey handlers.
        preferences.walkListJSON().put(new Gson().toJson(walklists));
        preferences.householdJSON().put(new Gson().toJson(households));


    }


    /**
     * Keeps only dispositions flagged "0" for dispositionJSON. For example, flags "0","1","0"
     * leave the first and third entries.
     */
    @Subscribe
    public void onDispositionsReceived(EventDispositionsReceived<Dispositions> edr) {
        Dispositions negativeOnly = new Dispositions();
        Dispositions fromService = edr.getData();
        List<Disposition> dispositions = new ArrayList<Disposition>();
        // getResults() and every flag must be non-null, because the loop dereferences both.
        for (Disposition d : fromService.getResults()) {
            if (d.getFlag().equals("0")) {
                dispositions.add(d);
            }
        }
        // An empty filtered list still gives a non-null, zero-length results array.
        negativeOnly.setResults(dispositions.toArray(new Disposition[dispositions.size()]));
        Log.d(TAG, edr.getData().toString());
        preferences.dispositionJSON().put(new Gson().toJson(negativeOnly));
    }

    /**
     * Stores the downloaded surveys as JSON. onSelectSurveyCandidate reads them back to find a
     * survey by id.
     */
    @Subscribe
    public void onSurveysReceived(EventSurveysReceived<Surveys> esr) {
        Log.d(TAG, esr.getData().toString());
        Surveys surveys = esr.getData();
        preferences.surveyJSON().put(new Gson().toJson(surveys));

    }

    /**
     * Runs on a background thread. Its result is not checked, so the local logout continues
     * whatever the server replies.
     */
    @Background
    void doSendLogout() {
        restClient.EndSession(app.getApiHost(), preferences.ses_id().get());
    }

    /**
     * Background fetch. A valid reply goes through dispositionsReceived to the bus on the UI
     * thread; a non-null invalid reply is toasted.
     */
    @Background
    void doGetDispositions() {
        Dispositions dispositions = restClient.GetDispositions(app.getApiHost(), preferences.ses_id().get());
        if (dispositions != null && dispositions.isResponseValid()) {
            dispositionsReceived(dispositions);
        } else {
            showToastError(dispositions);
        }

    }

    /**
     * Background fetch. A valid reply goes through precinctsReceived, which also opens the
     * precinct list; a failure leaves the user on the current screen.
     */
    @Background
    void doGetPrecincts() {
        Precincts precincts = restClient.GetPrecincts(app.getApiHost(), preferences.ses_id().get());
        if (precincts != null && precincts.isResponseValid()) {
            precinctsReceived(precincts);
        } else {
            showToastError(precincts);
        }

    }

    /**
     * Runs on a background thread after a walklist is chosen online. With no survey id on the list
     * it only shows a toast and no screen opens.
     */
    @Background
    void doGetSurvey(Walklist walklist) {
        // The surveys are fetched before the list screen opens; surveysReceived stores them on the
        // UI thread ahead of the screen's start.
        if (walklist.getSurvey_id() != null) {
            Surveys surveys = restClient.GetSurveys(app.getApiHost(), preferences.ses_id().get(), walklist.getSurvey_id());
            if (surveys != null && surveys.isResponseValid()) {
                surveysReceived(surveys);
            } else {
                showToastError(surveys);
            }
            // The household screen opens even when the survey request failed; the failure is only
            // toasted.
            if (walklist.isRouted()) {
                Intent i = new Intent(context, HouseholdMapActivity_.class);
                i.putExtra("listId", walklist.getList_id());
                i.putExtra("description", walklist.getDescription());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                Intent i = new Intent(context, HouseholdListActivity_.class);
                i.putExtra("listId", walklist.getList_id());
                i.putExtra("description", walklist.getDescription());
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        } else {
            noSurveyDialog();
        }


    }


    /**
     * Uses the application-level context, so the toast does not need an activity.
     */
    @UiThread
    void noSurveyDialog() {
        Toast.makeText(context, "There was a problem obtaining surveys.", Toast.LENGTH_LONG).show();
    }


    /**
     * Sends one telemetry record for the device on a background thread. A null location becomes
     * all-zero coordinate fields.
     */
    @Background
    void doPostTelemetry(String id, Location loc) {
        String sessionID = preferences.ses_id().get();
        if (loc == null) {
            restClient.PostTelemetry(app.getApiHost(), sessionID, id, "0", "0", "0", "0", "0");
        } else {
            // Numbers are turned into text by string concatenation, for example latitude 40.5
            // becomes "40.5".
            restClient.PostTelemetry(app.getApiHost(), sessionID, id, loc.getLatitude() + "", loc.getLongitude() + "", loc.getAccuracy() + "", loc.getAccuracy() + "", "0");

        }
    }

    /**
     * Posts the whole pending disposition list as one JSON array on a background thread.
     */
    @Background
    void doPostDispositionHousehold(List<Disposition> dispositions) {
        Log.d(TAG, "DO POST DISPOSITION HOUSEHOLD");
        // Cleared at the end of the method, so doSendCache's wait loop waits for this post. A failed
        // call returns null through the error handler, so the flag is still reset.
        isSendingDispositions = true;
        String sessionID = preferences.ses_id().get();
        Log.d("may", "Post House Negative\n host " + app.getApiHost() + "\nresponse " + (new Gson().toJson(dispositions)));
        // The list is serialised again here, so the JSON sent is the cache as it was read by
        // doSendCache.
        ResponseModel responseModel = restClient.PostDispositionResponses(app.getApiHost(), sessionID, new Gson().toJson(dispositions));
        if (responseModel == null || !responseModel.isResponseValid()) {
            showToastError(responseModel);
        } else {
            // Pending dispositions are dropped only after the server accepts them.
            preferences.dispositionCache().remove();
            Log.d("may", "PostDispo Response " + responseModel.getResponse_text());
            Log.d("may", "PostDispo Response " + responseModel.getResponse_level());
        }
        isSendingDispositions = false;

    }

    /**
     * Posts the given JSON array of survey responses. Callers pass the whole stored surveyCache,
     * not only new entries.
     */
    @Background
    void doPostSurveyResponses(String responsesJSON) {
        Log.d("xxx", "Do post survey responses: " + responsesJSON);
        // A survey added to the cache while this post is in flight is dropped as well when the
        // success branch removes the cache.
        ResponseModel responseModel = restClient.PostSurveyResponses(app.getApiHost(), preferences.ses_id().get(), responsesJSON);
        if (responseModel == null || !responseModel.isResponseValid()) {
            showToastError(responseModel);
        } else {
            // Pending responses are dropped only after the server accepts them.
            preferences.surveyCache().remove();
            Log.d("april", "PostSurveyDispo " + responseModel.getResponse_text());
            Log.d("april", "PostSurveyDispo " + responseModel.getResponse_level());
        }
        // Clears the flag doSendCache waits on, whether or not the post succeeded.
        isSendingSurveys = false;

    }

    /**
     * Posts the cached precinct voter statuses. The cache is cleared only on success, and the flag
     * is reset either way.
     */
    @Background
    void doPostPrecinctVoterStatus(String responseJSON) {

        ResponseModel responseModel = restClient.VotedStatus(app.getApiHost(), preferences.ses_id().get(), responseJSON);
        if (responseModel != null && responseModel.isResponseValid()) {
            preferences.precinctVoterStatus().remove();
        } else {
            showToastError(responseModel);
        }
        isSendingVoterStatus = false;
    }

    /**
     * Hops to the UI thread so that subscribers receive the dispositions there.
     */
    @UiThread
    void dispositionsReceived(Dispositions dispositions) {
        EventDispositionsReceived edr = new EventDispositionsReceived<>();
        edr.setData(dispositions);
        bus.post(edr);
    }

    /**
     * Posted on the UI thread. doGetSurvey starts the household screen after queuing this call
     * without waiting for it to run.
     */
    @UiThread
    void surveysReceived(Surveys surveys) {
        EventSurveysReceived esr = new EventSurveysReceived<Surveys>();
        esr.setData(surveys);
        bus.post(esr);
    }

    /**
     * Posts the precincts and then opens the precinct list; this is the precinct user's first
     * screen after login.
     */
    @UiThread
    void precinctsReceived(Precincts precincts) {
        EventPrecinctsReceived epr = new EventPrecinctsReceived<Precincts>();
        epr.setData(precincts);
        bus.post(epr);

        if (progress != null) {
            if (progress.isShowing()) {
                progress.dismiss();
            }
        }
        Intent i = new Intent(context, PrecinctListActivity_.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }


    /**
     * Shown on the UI thread with the server's response text as the message.
     */
    @UiThread
    void showToastError(ResponseModel responseModel) {
        // A null response was already reported by the error handler.
        if (responseModel != null)
            Toast.makeText(context, responseModel.getResponse_text(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Posts a single visit record for a voter, built as a one-element JSON array.
     */
    @Background
    void doPostVoterDisposition(String voterid, int visitid, String time) {
        String sessionID = preferences.ses_id().get();
        // Example payload:
        // [{"voter_id":"v7","post_type":"voter","visit_id":4,"time_stamp":"..."}].
        JSONArray jResults = new JSONArray();
        JSONObject jResult = new JSONObject();
        try {
            jResult.put("voter_id", voterid);
            jResult.put("post_type", "voter");
            jResult.put("visit_id", visitid);
            jResult.put("time_stamp", time);
            // If a put throws, the object is never added, so the request is still sent with an
            // empty array "[]".
            jResults.put(jResult);
        } catch (JSONException e) {
            Log.d(TAG, "Json exception: " + e.getMessage());
        }
        final String results = jResults.toString();
        Log.d("may", "Post Voter Results String " + results);
        // A failed post is only toasted; this record is not cached for a retry.
        ResponseModel responseModel = restClient.PostVoterDisposition(app.getApiHost(), sessionID, results);
        if (responseModel == null || !responseModel.isResponseValid()) {
            showToastError(responseModel);
        } else {
            Log.d("may", "PostVoter Response " + responseModel.getResponse_text());
            Log.d("may", "PostVoter Response " + responseModel.getResponse_level());
        }

    }

    /**
     * Household counterpart of doPostVoterDisposition, keyed by addr_hhold with post_type "hhold".
     */
    @Background
    void doPostHouseholdDisposition(String houseid, int visitid, String time) {
        String sessionID = preferences.ses_id().get();
        JSONArray jResults = new JSONArray();
        JSONObject jResult = new JSONObject();
        try {
            // Example payload:
            // [{"addr_hhold":"A12","post_type":"hhold","visit_id":2,"time_stamp":"..."}].
            jResult.put("addr_hhold", houseid);
            jResult.put("post_type", "hhold");
            jResult.put("visit_id", visitid);
            jResult.put("time_stamp", time);
            jResults.put(jResult);
        } catch (JSONException e) {
            Log.d(TAG, "Json exception: " + e.getMessage());
        }
        final String results = jResults.toString();
        Log.d("may", "Post House Results String " + results);
        // As with voters, a failed post is toasted and not retried.
        ResponseModel responseModel = restClient.PostHouseholdDisposition(app.getApiHost(), sessionID, results);
        if (responseModel == null || !responseModel.isResponseValid()) {
            showToastError(responseModel);
        } else {
            Log.d("may", "PostHouse Response " + responseModel.getResponse_text());
            Log.d("may", "PostHouse Response " + responseModel.getResponse_level());
        }
    }


    /**
     * Not a background method. It runs on the cache timer's thread or on the thread that posted
     * EventFlushCache, and it blocks there until the posts it started have finished.
     */
    void doSendCache(boolean emitEvent) {
        // Each flag is set before its background post starts, so the wait loop below cannot see
        // false before the post has begun.
        if (preferences.dispositionCache().exists()) {
            isSendingDispositions = true;
            // The stored JSON array is read and passed to the post, which serialises it again for
            // the request.
            ArrayList<Disposition> dispositions = new Gson().fromJson(preferences.dispositionCache().get(), ArrayList.class);
            doPostDispositionHousehold(dispositions);
        }
        // The stored JSON is passed through unchanged.
        if (preferences.surveyCache().exists()) {
            isSendingSurveys = true;
            doPostSurveyResponses(preferences.surveyCache().get());
        }
        // Precinct statuses are read as a list and re-serialised into the request body.
        if (preferences.precinctVoterStatus().exists()) {
            isSendingVoterStatus = true;
            List<PrecinctVoteResponse> responses = new ArrayList<PrecinctVoteResponse>(new Gson().fromJson(preferences.precinctVoterStatus().get(), ArrayList.class));
            doPostPrecinctVoterStatus(new Gson().toJson(responses));
        }

        // Busy-waits on flags that are written by other threads, so this loop burns CPU while it
        // waits. Each flag is cleared at the end of its post method; a failed request comes back
        // as null through the error handler, so the method still gets there.
        while (isSendingDispositions || isSendingSurveys || isSendingVoterStatus) {
            // wait until the background posts have finished
            continue;
        }

        // Each post clears its own cache once the server accepts it, on a timer tick as on an
        // explicit flush; only the explicit flush announces itself.
        if (emitEvent) {
            // EventFlushSuccess is posted only after all three posts have reset their flags,
            // whether they succeeded or failed.
            bus.post(new EventFlushSuccess());
        }

    }

    /**
     * Called by the ping timer while connected. It sends this device's last known location as
     * telemetry.
     */
    void doSendPing() {
        String deviceid = app.getDeviceID();
        Location location = app.getLastKnownLocation();
        if (location != null) {
            // When the session's sendGps setting is "0", the coordinates are set to 0,0 before
            // sending, but a position is still reported; a null location is sent as all zeros by
            // doPostTelemetry.
            if (preferences.sendGps().get().equals("0")) {
                location.setLatitude(0);
                location.setLongitude(0);
            }
        }
        // The post itself runs on a background thread, so the timer thread returns at once.
        doPostTelemetry(deviceid, location);
    }
}
