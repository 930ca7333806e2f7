/*
 * Declares the calls the app makes to one server script, handler.php, where the action query
 * parameter picks the operation and most calls carry a session id as ses_id. Every path starts
 * with {host}, so each method takes the server base as its first argument. GET calls fetch data
 * decoded into model objects, and POST calls report results and return a ResponseModel.
 * CyrusRestClient_ implements each method with the same URL template, and RestClientErrorHandling
 * lets a caller install a handler that turns failures into null results.
 */
package com.belnodor.cyrusmobile.data;

import com.belnodor.cyrusmobile.models.Dispositions;
import com.belnodor.cyrusmobile.models.Households;
import com.belnodor.cyrusmobile.models.PrecinctVoters;
import com.belnodor.cyrusmobile.models.Precincts;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Session;
import com.belnodor.cyrusmobile.models.Surveys;
import com.belnodor.cyrusmobile.models.Walklists;

import org.androidannotations.annotations.rest.Get;
import org.androidannotations.annotations.rest.Post;
import org.androidannotations.annotations.rest.Rest;
import org.androidannotations.api.rest.RestClientErrorHandling;
import org.springframework.http.converter.json.GsonHttpMessageConverter;

/**
 * Response bodies are read as JSON by Gson and every request passes through an
 * HTTPLoggingInterceptor; no rootUrl is set, so the whole base comes from the host argument.
 */
@Rest(converters = {GsonHttpMessageConverter.class}, interceptors = {HTTPLoggingInterceptor.class} )
public interface CyrusRestClient extends RestClientErrorHandling {

    // Every template fixes platform=android and version=1.0.0; only the placeholders in braces
    // vary between calls.
    @Get("{host}/handler.php?platform=android&version=1.0.0&action=get_visit_results&ses_id={sessionId}")
    Dispositions GetDispositions(String host, String sessionId);

    @Get("{host}/handler.php?platform=android&version=1.0.0&action=get_voter_list&ses_id={sessionId}&precinct={precinct}")
    PrecinctVoters GetPrecinctVoters(String host, String sessionId, String precinct);

    @Get("{host}/handler.php?platform=android&version=1.0.0&action=get_precincts&ses_id={sessionId}")
    Precincts GetPrecincts(String host, String sessionId);

    @Get("{host}/handler.php?platform=android&version=1.0.0&action=get_households&ses_id={sessionId}&list_id={listId}")
    Households GetHouseholds(String host, String sessionId, String listId);

    // The caller formats latitude and longitude as strings before the call.
    @Get("{host}/handler.php?platform=android&version=1.0.0&action=get_walklists&ses_id={sessionId}&user_id={userId}&latitude={latitude}&longitude={longitude}")
    Walklists GetWalklists(String host, String sessionId, String userId, String latitude, String longitude);

    @Get("{host}/handler.php?platform=android&version=1.0.0&action=get_surveys&ses_id={sessionId}&survey_id={surveyId}")
    Surveys GetSurveys(String host, String sessionId, String surveyId);

    @Get("{host}/handler.php?platform=android&version=1.0.0&action=end_session&ses_id={sessionId}")
    Session EndSession(String host, String sessionId);

    // The only call without ses_id and the only one that adds format=JSON; it sends username,
    // password and account id as query parameters.
    @Get("{host}/handler.php?platform=android&version=1.0.0&action=authenticate&format=JSON&username={username}&password={password}&acct_id={accountId}")
    Session Authenticate(String host, String username, String password, String accountId);

    // A POST whose values all sit in the query string; altitude and battery are fixed at 0 in the
    // template rather than taken from arguments.
    @Post("{host}/handler.php?platform=android&version=1.0.0&action=post_telemetry&ses_id={sessionId}&esn={esn}&latitude={latitude}&longitude={longitude}&haccuracy={haccuracy}&vaccuracy={vaccuracy}&signal={signal}&altitude=0&battery=0")
    ResponseModel PostTelemetry(String host, String sessionId, String esn, String latitude, String longitude, String haccuracy, String vaccuracy, String signal);

    // This, PostHouseholdDisposition and PostVoterDisposition declare identical templates for
    // post_visit_result, so for equal arguments they send identical requests.
    @Post("{host}/handler.php?platform=android&version=1.0.0&action=post_visit_result&ses_id={sessionId}&results={results}")
    ResponseModel PostDispositionResponses(String host, String sessionId, String results);

    @Post("{host}/handler.php?platform=android&version=1.0.0&action=post_visit_result&ses_id={sessionId}&results={results}")
    ResponseModel PostHouseholdDisposition(String host, String sessionId, String results);

    // Survey answers use the parameter name responses rather than results.
    @Post("{host}/handler.php?platform=android&version=1.0.0&action=post_response&ses_id={sessionId}&responses={responses}")
    ResponseModel PostSurveyResponses(String host, String sessionId, String responses);

    @Post("{host}/handler.php?platform=android&version=1.0.0&action=post_voted_status&ses_id={sessionId}&results={results}")
    ResponseModel VotedStatus(String host, String sessionId, String results);

    @Post("{host}/handler.php?platform=android&version=1.0.0&action=post_visit_result&ses_id={sessionId}&results={results}")
    ResponseModel PostVoterDisposition(String host, String sessionId, String results);

}
