/*
 * Wires the aggregator's collaborators from a Context and wraps the superclass in two threading
 * rules. The @Subscribe handlers receive bus events and pass them straight to the superclass.
 * surveysReceived, precinctsReceived, dispositionsReceived, noSurveyDialog and showToastError post
 * the superclass call to the main thread through handler_. Every do... override runs the
 * superclass call on BackgroundExecutor and forwards any Throwable to the default uncaught
 * exception handler. Both kinds return before the superclass work runs, so callers get neither its
 * result nor its exceptions.
 */
package com.belnodor.cyrusmobile.events;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.belnodor.cyrusmobile.app.CyrusApplication_;
import com.belnodor.cyrusmobile.app.CyrusPreferences_;
import com.belnodor.cyrusmobile.data.CyrusRestClient_;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler_;
import com.belnodor.cyrusmobile.models.Disposition;
import com.belnodor.cyrusmobile.models.Dispositions;
import com.belnodor.cyrusmobile.models.Household;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.Precincts;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Surveys;
import com.belnodor.cyrusmobile.models.Walklist;
import com.belnodor.cyrusmobile.models.Walklists;
import com.squareup.otto.Subscribe;

import java.util.List;

import org.androidannotations.api.BackgroundExecutor;

/**
 * The constructor is private, so instances come only from getInstance_, each with its injected
 * fields and thread wrappers in place.
 */
public final class CyrusEventAggregator_   extends CyrusEventAggregator {
  private Context context_;
  /**
   * Bound to the main looper, so every Runnable posted here runs on the UI thread, whichever
   * thread posts it.
   */
  private Handler handler_ = new Handler(Looper.getMainLooper());

  private CyrusEventAggregator_(Context context) {
    context_ = context;
    init_();
  }

  /**
   * Builds a new, separate instance on each call. Nothing is cached here, so each call wires its
   * own collaborators and runs onAfterInject again.
   */
  public static CyrusEventAggregator_ getInstance_(Context context) {
    return new CyrusEventAggregator_(context);
  }

  /**
   * Fills the inherited fields before calling onAfterInject, so that hook can rely on preferences,
   * app, bus, restClient, restClientErrorHandler and context all being set. Calling onAfterInject
   * earlier would hand it null fields.
   */
  private void init_() {
    preferences = new CyrusPreferences_(context_);
    app = CyrusApplication_.getInstance();
    bus = CyrusEventBus_.getInstance_(context_);
    restClient = new CyrusRestClient_(context_);
    restClientErrorHandler = CyrusRestErrorHandler_.getInstance_(context_);
    context = context_;
    onAfterInject();
  }

  /**
   * Swaps in a new Context and reruns init_, which replaces every collaborator and calls
   * onAfterInject again, so whatever onAfterInject does is repeated on each rebind.
   */
  public void rebind(Context context) {
    context_ = context;
    init_();
  }
  
  @Subscribe
  @Override
  public void onLoginReceived(EventLoginReceived event ) {
    super.onLoginReceived(event);
  }

  @Subscribe
  @Override
  public void onDispositionsReceived(EventDispositionsReceived<Dispositions> edr) {
    super.onDispositionsReceived(edr);
  }

  @Subscribe
  @Override
  public void onSelectPrecinct(EventSelectPrecinct<PrecinctVoters> event) {
    super.onSelectPrecinct(event);
  }

  @Subscribe
  @Override
  public void onLogout(EventLogout el) {
    super.onLogout(el);
  }

  @Subscribe
  @Override
  public void onDispositionSelected(EventSelectDisposition<Disposition> esd) {
    super.onDispositionSelected(esd);
  }

  @Subscribe
  @Override
  public void onPrecinctVotersReceived(EventPrecinctVotersReceived<PrecinctVoters> event) {
    super.onPrecinctVotersReceived(event);
  }

  @Subscribe
  @Override
  public void onSelectSurveyCandidate(EventSelectSurveyCandidate esc) {

    super.onSelectSurveyCandidate(esc);
  }

  @Subscribe
  @Override
  public void onWalklistSelected(EventSelectWalklist<Walklist> esw) {
    super.onWalklistSelected(esw);
  }

  @Subscribe
  @Override
  public void onFlushCache(EventFlushCache efc) {

    super.onFlushCache(efc);
  }

  @Subscribe
  @Override
  public void onPrecinctsReceived(EventPrecinctsReceived<Precincts> event) {
    super.onPrecinctsReceived(event);
  }

  @Subscribe
  @Override
  public void onRequestDirections(EventRequestDirections<Location[]> erd) {
    super.onRequestDirections(erd);
  }

  @Subscribe
  @Override
  public void onHouseholdSelected(EventSelectHousehold<Household> esh) {
    super.onHouseholdSelected(esh);
  }

  @Subscribe
  @Override
  public void onHouseholdsReceived(EventHouseholdsReceived<Households> event) {
    super.onHouseholdsReceived(event);
  }

  @Subscribe
  @Override
  public void onSurveysReceived(EventSurveysReceived<Surveys> esr) {
    super.onSurveysReceived(esr);
  }

  @Subscribe
  @Override
  public void onSurveyCompleted(EventSurveyCompleted esc) {
    super.onSurveyCompleted(esc);
  }

  @Subscribe
  @Override
  public void onWalklistsReceived(EventWalklistsReceived<Walklists> event) {
    super.onWalklistsReceived(event);
  }

  /**
   * Defers the superclass call to the main thread through handler_; surveys is final so the
   * Runnable can capture it. This method returns at once, before super.surveysReceived runs.
   */
  @Override
  public void surveysReceived(final Surveys surveys) {
    handler_.post(new Runnable() {
      @Override
      public void run() {
        CyrusEventAggregator_.super.surveysReceived(surveys);
      }
    });
  }

  @Override
  public void precinctsReceived(final Precincts precincts) {
    handler_.post(new Runnable() {
      @Override
      public void run() {
        CyrusEventAggregator_.super.precinctsReceived(precincts);
      }
    });
  }

  @Override
  public void dispositionsReceived(final Dispositions dispositions) {
    handler_.post(new Runnable() {
      @Override
      public void run() {
        CyrusEventAggregator_.super.dispositionsReceived(dispositions);
      }
    });
  }

  /**
   * The same main-thread deferral with no argument, so callers on any thread can use it.
   */
  @Override
  public void noSurveyDialog() {
    handler_.post(new Runnable() {
      @Override
      public void run() {
        CyrusEventAggregator_.super.noSurveyDialog();
      }
    });
  }

  /**
   * Posted to the main thread like surveysReceived. responseModel is captured by reference, so
   * later changes the caller makes to it can show in what super.showToastError sees.
   */
  @Override
  public void showToastError(final ResponseModel responseModel) {
    handler_.post(new Runnable() {
      @Override
      public void run() {
        CyrusEventAggregator_.super.showToastError(responseModel);
      }
    });
  }

  /**
   * Runs super.doGetPrecincts on a BackgroundExecutor thread instead of the caller's thread. The
   * method returns once the task is queued, so the caller gets no result or exception from the
   * work itself.
   */
  @Override
  public void doGetPrecincts() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doGetPrecincts();
        } catch (Throwable e) {
          // Any Throwable from the superclass work goes to the process-wide default uncaught
          // exception handler instead of being lost inside the executor.
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doPostDispositionHousehold(List<Disposition> dispositions) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doPostDispositionHousehold(dispositions);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doGetSurvey(Walklist walklist) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doGetSurvey(walklist);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doSendLogout() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doSendLogout();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doPostHouseholdDisposition(String houseid, int visitid, String time) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doPostHouseholdDisposition(houseid, visitid, time);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doGetDispositions() {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doGetDispositions();
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doPostTelemetry(String id, Location loc) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doPostTelemetry(id, loc);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doPostVoterDisposition(String voterid, int visitid, String time) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doPostVoterDisposition(voterid, visitid, time);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doPostPrecinctVoterStatus(String responseJSON) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doPostPrecinctVoterStatus(responseJSON);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

  @Override
  public void doPostSurveyResponses(String responsesJSON) {
    BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
      @Override
      public void execute() {
        try {
          CyrusEventAggregator_.super.doPostSurveyResponses(responsesJSON);
        } catch (Throwable e) {
          Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
        }
      }
    });
  }

}
