/*
 * Implements CyrusRestClient over one Spring RestTemplate. Each method puts its arguments into a
 * map keyed by placeholder name, appends its template to rootUrl and calls exchange with its HTTP
 * verb and no request body, returning the JSON body decoded by Gson. The template, converter list
 * and interceptor are set once in the constructor and shared by all calls. A
 * NestedRuntimeException propagates while no RestErrorHandler is set; after setRestErrorHandler it
 * goes to the handler and the method returns null instead.
 */
package com.belnodor.cyrusmobile.data;

import android.content.Context;

import com.belnodor.cyrusmobile.models.Dispositions;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.Precincts;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Session;
import com.belnodor.cyrusmobile.models.Surveys;
import com.belnodor.cyrusmobile.models.Walklists;

import java.util.ArrayList;
import java.util.HashMap;

import org.androidannotations.api.rest.RestErrorHandler;
import org.springframework.core.NestedRuntimeException;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.ClientHttpRequestInterceptor;
import org.springframework.http.converter.json.GsonHttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public final class CyrusRestClient_
    implements CyrusRestClient
{
    /**
     * Shared by every call; it holds the Gson converter and the HTTPLoggingInterceptor configured
     * in the constructor.
     */
    private RestTemplate restTemplate;
    /**
     * Null until setRestErrorHandler is called; each catch block reads it to choose between
     * rethrowing and returning null.
     */
    private RestErrorHandler restErrorHandler;
    /**
     * Left empty, so rootUrl.concat(template) yields the template unchanged and the host variable
     * must supply the full server base.
     */
    private String rootUrl;

    /**
     * Configures the template completely; no method changes it afterwards.
     */
    public CyrusRestClient_(Context context) {
        rootUrl = "";
        restTemplate = new RestTemplate();
        // Clearing the default converters leaves Gson as the only one, so each response body is
        // decoded by Gson into the requested model class.
        restTemplate.getMessageConverters().clear();
        restTemplate.getMessageConverters().add(new GsonHttpMessageConverter());
        // A fresh list is installed before adding, so HTTPLoggingInterceptor is the sole
        // interceptor and runs on every exchange.
        restTemplate.setInterceptors(new ArrayList<ClientHttpRequestInterceptor>());
        restTemplate.getInterceptors().add(new HTTPLoggingInterceptor());
    }

    /**
     * Changes how later failures are reported, from thrown exceptions to handler callbacks with
     * null results; passing null restores rethrowing.
     */
    public void setRestErrorHandler(RestErrorHandler arg0) {
        restErrorHandler = arg0;
    }

    /**
     * Fetches dispositions; the steps here repeat in every method below with a different template,
     * verb and result type.
     */
    public Dispositions GetDispositions(String host, String sessionId) {
        Dispositions result;
        try {
            // Keys must match the template placeholders exactly; a key left out makes template
            // expansion throw before any request is sent, with an exception this catch does not
            // intercept.
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            // With host "H" and sessionId "S" the GET goes to
            // H/handler.php?platform=android&version=1.0.0&action=get_visit_results&ses_id=S;
            // getBody is null if the reply has no body, so null can also mean an empty response.
            result = ((ResponseEntity<Dispositions>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=get_visit_results&ses_id={sessionId}"), HttpMethod.GET, null, Dispositions.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            // Only NestedRuntimeException subtypes, which include Spring's RestClientException for
            // I/O and HTTP status errors, reach this block; other runtime exceptions pass straight
            // out.
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                // A caller that set a handler must treat null as failure, since the handler has
                // already been told; with CyrusRestErrorHandler_ the report may run later on the
                // main thread, after this return.
                return null;
            }
        }
        return result;
    }

    /**
     * Same steps as GetDispositions, with a precinct placeholder added.
     */
    public PrecinctVoters GetPrecinctVoters(String host, String sessionId, String precinct) {
        PrecinctVoters result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            // The order of puts does not matter; expansion looks each placeholder up by name.
            hashmap_variables.put("precinct", precinct);
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<PrecinctVoters>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=get_voter_list&ses_id={sessionId}&precinct={precinct}"), HttpMethod.GET, null, PrecinctVoters.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Needs only host and sessionId.
     */
    public Precincts GetPrecincts(String host, String sessionId) {
        Precincts result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<Precincts>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=get_precincts&ses_id={sessionId}"), HttpMethod.GET, null, Precincts.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * The Java name listId reaches the query name list_id only through the placeholder, so
     * renaming it means changing the map key and the template together.
     */
    public Households GetHouseholds(String host, String sessionId, String listId) {
        Households result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("listId", listId);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<Households>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=get_households&ses_id={sessionId}&list_id={listId}"), HttpMethod.GET, null, Households.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Five arguments fill five placeholders; a latitude of "40.1" appears in the query as
     * latitude=40.1.
     */
    public Walklists GetWalklists(String host, String sessionId, String userId, String latitude, String longitude) {
        Walklists result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            hashmap_variables.put("userId", userId);
            hashmap_variables.put("longitude", longitude);
            hashmap_variables.put("latitude", latitude);
            result = ((ResponseEntity<Walklists>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=get_walklists&ses_id={sessionId}&user_id={userId}&latitude={latitude}&longitude={longitude}"), HttpMethod.GET, null, Walklists.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * surveyId fills the survey_id query parameter.
     */
    public Surveys GetSurveys(String host, String sessionId, String surveyId) {
        Surveys result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            hashmap_variables.put("surveyId", surveyId);
            result = ((ResponseEntity<Surveys>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=get_surveys&ses_id={sessionId}&survey_id={surveyId}"), HttpMethod.GET, null, Surveys.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * A GET whose reply is decoded into Session, the same type Authenticate returns.
     */
    public Session EndSession(String host, String sessionId) {
        Session result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<Session>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=end_session&ses_id={sessionId}"), HttpMethod.GET, null, Session.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Having no ses_id placeholder, this call can be made before any session id exists.
     */
    public Session Authenticate(String host, String username, String password, String accountId) {
        Session result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("username", username);
            hashmap_variables.put("accountId", accountId);
            hashmap_variables.put("host", host);
            hashmap_variables.put("password", password);
            // format=JSON is fixed in this template only.
            result = ((ResponseEntity<Session>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=authenticate&format=JSON&username={username}&password={password}&acct_id={accountId}"), HttpMethod.GET, null, Session.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Eight placeholders come from the arguments; altitude and battery are literal zeros in the
     * template, so the map has no entries for them.
     */
    public ResponseModel PostTelemetry(String host, String sessionId, String esn, String latitude, String longitude, String haccuracy, String vaccuracy, String signal) {
        ResponseModel result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("vaccuracy", vaccuracy);
            hashmap_variables.put("haccuracy", haccuracy);
            hashmap_variables.put("esn", esn);
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            hashmap_variables.put("signal", signal);
            hashmap_variables.put("longitude", longitude);
            hashmap_variables.put("latitude", latitude);
            // A POST with a null body: every telemetry value travels in the query string, and the
            // reply is decoded into ResponseModel.
            result = ((ResponseEntity<ResponseModel>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=post_telemetry&ses_id={sessionId}&esn={esn}&latitude={latitude}&longitude={longitude}&haccuracy={haccuracy}&vaccuracy={vaccuracy}&signal={signal}&altitude=0&battery=0"), HttpMethod.POST, null, ResponseModel.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * PostDispositionResponses, PostHouseholdDisposition and PostVoterDisposition build the same
     * URL and send the same empty-body POST, so a change to that request must be made in all
     * three.
     */
    public ResponseModel PostDispositionResponses(String host, String sessionId, String results) {
        ResponseModel result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("results", results);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<ResponseModel>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=post_visit_result&ses_id={sessionId}&results={results}"), HttpMethod.POST, null, ResponseModel.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Behaves exactly like PostDispositionResponses.
     */
    public ResponseModel PostHouseholdDisposition(String host, String sessionId, String results) {
        ResponseModel result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("results", results);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<ResponseModel>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=post_visit_result&ses_id={sessionId}&results={results}"), HttpMethod.POST, null, ResponseModel.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * All survey answers travel as one string in the responses parameter; any structure inside it
     * is up to the caller.
     */
    public ResponseModel PostSurveyResponses(String host, String sessionId, String responses) {
        ResponseModel result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("sessionId", sessionId);
            hashmap_variables.put("responses", responses);
            result = ((ResponseEntity<ResponseModel>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=post_response&ses_id={sessionId}&responses={responses}"), HttpMethod.POST, null, ResponseModel.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Posts to post_voted_status with the same results parameter name as the visit-result calls.
     */
    public ResponseModel VotedStatus(String host, String sessionId, String results) {
        ResponseModel result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("results", results);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<ResponseModel>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=post_voted_status&ses_id={sessionId}&results={results}"), HttpMethod.POST, null, ResponseModel.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }

    /**
     * Third method producing the post_visit_result request.
     */
    public ResponseModel PostVoterDisposition(String host, String sessionId, String results) {
        ResponseModel result;
        try {
            HashMap<String, Object> hashmap_variables = new HashMap<String, Object>();
            hashmap_variables.put("host", host);
            hashmap_variables.put("results", results);
            hashmap_variables.put("sessionId", sessionId);
            result = ((ResponseEntity<ResponseModel>)restTemplate.exchange(rootUrl.concat("{host}/handler.php?platform=android&version=1.0.0&action=post_visit_result&ses_id={sessionId}&results={results}"), HttpMethod.POST, null, ResponseModel.class, hashmap_variables)).getBody();
        } catch (NestedRuntimeException e) {
            if (restErrorHandler == null) {
                throw e;
            } else {
                restErrorHandler.onRestClientExceptionThrown(e);
                return null;
            }
        }
        return result;
    }
}
