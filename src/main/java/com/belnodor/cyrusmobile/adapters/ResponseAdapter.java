/*
 * Shows a question's responses as a list of toggle buttons and keeps each Response's answered flag
 * and timestamp in step with the clicks. setQuestion loads the responses and starts a fresh button
 * list. getView then builds or rebinds one ToggleButton per position and gives it a click
 * listener. In single-choice mode the listener clears the other responses and the other buttons
 * created so far. In multiple-choice mode it updates only the clicked response, and checking a
 * response of type "0" opens a modal dialog asking for free-form text.
 */
package com.belnodor.cyrusmobile.adapters;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.belnodor.cyrusmobile.android.R;
import com.belnodor.cyrusmobile.app.CyrusApplication;
import com.belnodor.cyrusmobile.models.Question;
import com.belnodor.cyrusmobile.models.Response;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.App;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

/**
 * Injected bean: context and app are filled in by the ResponseAdapter_ subclass, not by this
 * class.
 */
@EBean
public class ResponseAdapter extends BaseAdapter {
	@RootContext
	Context context;

	@App
	CyrusApplication app;
	
	private Response[] responses;
	private Question question;
	/**
	 * Holds each ToggleButton that getView created, so a single-choice click can uncheck the
	 * others; a recycled view is not added a second time.
	 */
	private List<ToggleButton> buttons;
	
	@Override
	public int getCount() {
		return responses.length;
	}

	@Override
	public Response getItem(int i) {
		return responses[i];
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		
		// Copied into a final local so the anonymous listener can capture the position it was
		// bound for.
		final int x = i;
		final Response response = responses[i];
		ToggleButton rv = null;
		// A recycled view is bound again to this position: its text, checked state and listener.
		if(view == null) {
			rv = new ToggleButton(context);
			buttons.add(rv);
		} else {
			rv = (ToggleButton)view;
		}
		rv.setText(responses[i].getResponse());
		rv.setTextOn(response.getResponse());
		rv.setTextOff(response.getResponse());
		rv.setChecked(response.isAnswered());
		rv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ToggleButton tb = (ToggleButton)view;
				boolean single;
				// Only the exact string "0" selects single-choice mode; any other value allows
				// several answers.
				if(question.getMultiple().equals("0")) {
					single = true;
				} else {
					single = false;
				}
				// When getMultiple() is "0", the loop clears every other button, so at
				// most one response stays answered. Otherwise each toggle is kept on its
				// own.
				if(single) {
					// only the clicked button stays selected
					for(int i=0; i<responses.length; i++) {
						if(i != x) {
							responses[i].setAnswered(false);
						} else if(tb.isChecked()) {
							responses[i].setAnswered(true);
							// Responses at index x and index i are the same response here.
							responses[x].setAnsweredTimestamp(app.getTimestamp());
							if("0".equals(responses[x].getResponse_type())) {
								showFreeForm(tb, responses[x]);
							}
						} else if(!tb.isChecked()) {
							responses[i].setAnswered(false);
						}
					}
					// Every other button built so far is cleared, whichever response it shows.
					for(ToggleButton stb : buttons) {
						if(stb != tb) {
							stb.setChecked(false);
						}
					}
				} else {
					// Unchecking here clears the flag but leaves the earlier timestamp on the
					// response.
					responses[x].setAnswered(tb.isChecked());
					if(tb.isChecked()) {
						responses[x].setAnsweredTimestamp(app.getTimestamp());
						if("0".equals(responses[x].getResponse_type())) {
							showFreeForm(tb, responses[x]);
						}
					}
				}
				
			}

			
		});
		
		return rv;
	}

	/**
	 * The dialog cannot be cancelled, so the user must either save text or press cancel. Cancel
	 * undoes the selection by clearing the flag and unchecking the button. Saving with an empty
	 * field shows a toast and keeps the dialog open.
	 */
	private void showFreeForm(final ToggleButton tb, final Response response) {
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.dialog_freeform);
		dialog.setTitle(question.getQuestion());
		dialog.setCancelable(false);
		final EditText etDialog = (EditText) dialog.findViewById(R.id.etDialogFFA);
		Button btnDialog = (Button) dialog.findViewById(R.id.btnDialogFFA);
		Button btnDialogCancel = (Button) dialog.findViewById(R.id.btnDialogFFACancel);

		btnDialog.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if("".equals(etDialog.getText().toString())) {
					Toast.makeText(context, "Please enter an answer", Toast.LENGTH_SHORT).show();
				} else {
					response.setFreeformText(etDialog.getText().toString());
					dialog.dismiss();
				}
			}
		});

		btnDialogCancel.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				response.setAnswered(false);
				tb.setChecked(false);
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	public Response[] getResponses() {
		return responses;
	}

	public void setResponses(Response[] responses) {
		this.responses = responses;
	}

	public Question getQuestion() {
		return question;
	}

	/**
	 * Also swaps in the question's responses and replaces the button list, so buttons from a
	 * previous question are not unchecked by later clicks; buttons is created only here, so
	 * getView needs this call first.
	 */
	public void setQuestion(Question question) {
		this.buttons = new ArrayList<ToggleButton>();
		this.question = question;
		this.setResponses(this.question.getResponse());
	}
}
