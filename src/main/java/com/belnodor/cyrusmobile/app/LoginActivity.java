/*
 * Collects the user name, password and account number, optionally remembers them in preferences,
 * and authenticates against the REST service off the UI thread. onClickLogin validates the input,
 * picks the test or live API from the account prefix, saves or clears the stored credentials, and
 * checks connectivity before calling doLogin. doLogin runs in the background and hands its result
 * back to the UI thread. There, success is posted to the bus as EventLoginReceived, and failure
 * shows the server's message and dismisses the progress dialog.
 */
package com.belnodor.cyrusmobile.app;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.data.CyrusRestClient;
import com.belnodor.cyrusmobile.data.CyrusRestErrorHandler;
import com.belnodor.cyrusmobile.events.CyrusEventBus;
import com.belnodor.cyrusmobile.events.EventLoginReceived;
import com.belnodor.cyrusmobile.events.EventPrecinctsReceived;
import com.belnodor.cyrusmobile.models.Precincts;
import com.belnodor.cyrusmobile.models.ResponseModel;
import com.belnodor.cyrusmobile.models.Session;
import com.squareup.otto.Subscribe;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.App;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;
import org.androidannotations.annotations.rest.RestService;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_login)
@WindowFeature(Window.FEATURE_NO_TITLE)
@Fullscreen
public class LoginActivity extends ActionBarActivity {
	public static final String TAG = "CYRUS_LOGINACTIVITY";

	@App
	CyrusApplication app;
	@Bean
	CyrusEventBus bus;
	@Pref
	CyrusPreferences_ preferences;
	@RestService
	CyrusRestClient restClient;
	@Bean
	CyrusRestErrorHandler restClientErrorHandler;

	@ViewById(R.id.button)
	Button button;
	@ViewById(R.id.etUserName)
	EditText userName;
	@ViewById(R.id.etPassword)
	EditText userPassword;
	@ViewById(R.id.etAccountNumber)
	EditText userAccount;
	@ViewById(R.id.cbRemember)
	CheckBox cRemember;

	/**
	 * Created in onClickLogin; the lifecycle methods dismiss it if it is still showing, and the
	 * failure path dismisses it after a login attempt.
	 */
	ProgressDialog progress;

	@AfterInject
	void onAfterInject() {
		bus.register(this);
		// Routes REST failures to the shared error handler, so a failed call can come back as null
		// with the error already reported.
		restClient.setRestErrorHandler(restClientErrorHandler);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		bus.unregister(this);
	}

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(progress != null && progress.isShowing())
			progress.dismiss();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(progress != null && progress.isShowing())
			progress.dismiss();
	}

	@AfterViews
	void setup() {
		if(progress != null && progress.isShowing())
			progress.dismiss();

		// Only the stored user name is tested; if it exists, the other three fields are filled
		// from whatever values are stored for them.
		if(preferences.userName().exists()) {
			userName.setText(preferences.userName().get());
			userPassword.setText(preferences.userPassword().get());
			userAccount.setText(preferences.userAccount().get());
			cRemember.setChecked(preferences.rememberMe().get());
		} else {
			userName.setText("");
			userPassword.setText("");
			userAccount.setText("");
			cRemember.setChecked(false);
		}
	}

	@Click(R.id.button)
	void onClickLogin() {
		// Only the account number and password are checked: the account needs at least six
		// characters and the password at least one, so an account such as "12345" is rejected. The
		// six-character minimum also keeps the substring(0, 3) below in range.
		if ((userAccount.getText().toString().length() > 0 && userPassword.getText().toString().length() > 0) && userAccount.getText().toString().length() > 5) {
			// Show the progress dialog
			progress = ProgressDialog.show(this, null, "Logging in...", true);

			String userAccountTxt = userAccount.getText().toString();
			// An account starting with "000", such as "000123", switches the app to the test API;
			// this must happen before doLogin, which asks the app for its API host.
			if (userAccountTxt.substring(0, 3).equals("000")) {
				app.setUsingTestAPI(true);
			} else {
				app.setUsingTestAPI(false);
			}

			if(cRemember.isChecked()) {
				preferences.userName().put(userName.getText().toString());
				preferences.userPassword().put(userPassword.getText().toString());
				preferences.userAccount().put(userAccountTxt);
				preferences.rememberMe().put(cRemember.isChecked());
			} else {
				// clear() empties the whole preference store, not just the login fields, so other
				// values kept in this preference class are removed too.
				preferences.clear();
			}

			// Check for connectivity.  If there is no connectivity, then bail out here.
			if (!app.hasConnectivity()) {
				app.showNoConnectivityDialog(this);
				if(progress.isShowing() && progress != null)
					progress.dismiss();
			} else {
				doLogin(userAccountTxt);
			}

		} else {
			Toast.makeText(getBaseContext(), "Check your user name, password, and account number.", Toast.LENGTH_SHORT).show();
		}

	}

	@Background
	void doLogin(String userAccountTxt) {
		// Do the actual work here.  Once done, post an event back to the UI with the information.
		Session session = restClient.Authenticate(app.getApiHost(), userName.getText().toString(), userPassword.getText().toString(), userAccountTxt);
		// All three checks must pass for success; a null session still goes to onDoLoginFailed,
		// which then skips the toast.
		if (session != null && session.isResponseValid() && session.isValidSession())
			onDoLoginSuccess(session);
		else
			onDoLoginFailed(session);
	}

	@UiThread
	void onDoLoginSuccess(Session session) {
		bus.post(new EventLoginReceived(session));
	}

	@UiThread
	void onDoLoginFailed(ResponseModel response) {
		// A null response was already reported by the error handler.
		if (response != null)
			Toast.makeText(getApplicationContext(), response.getResponse_text(), Toast.LENGTH_SHORT).show();
		if(progress.isShowing() && progress != null)
			progress.dismiss();
	}

	@Subscribe
	public void onPrecinctsReceived(EventPrecinctsReceived<Precincts> event) {
	}
}
