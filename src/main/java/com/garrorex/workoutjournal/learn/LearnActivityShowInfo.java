package com.garrorex.workoutjournal.learn;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.widget.TextView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;

/**
 * Shows the text of one learn content row, given as HTML in the "text" extra.
 */
public class LearnActivityShowInfo extends BaseActivityWorkoutJournal {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_show_info);
		menuAction = "Learn";

		String text = getIntent().getStringExtra("text");
		if (text == null) text = "";
		// Stored text marks line breaks with a literal backslash-n.
		text = text.replace("\\n", "<br />");

		TextView tvText = (TextView) findViewById(R.id.tvText);
		tvText.setText(Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY));
		tvText.setMovementMethod(LinkMovementMethod.getInstance());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
