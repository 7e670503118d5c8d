/*
 * Progress dialog that shows a title and message in a custom inflated layout. Values given before
 * show are cached in fields; show inflates the layout, finds both TextViews and then routes the
 * cached values through setMessage and setTitle, which from then on write straight into the views.
 */
package com.garrorex.app;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garrorex.esporta.R;

public class LafProgressDialog extends AlertDialog {

    Context context;
	boolean _cancelable = false;
	String _message;
	String _title;
	TextView tvTitle;
	TextView tvMsg;

    public LafProgressDialog(Context context) {
        super(context);
        this.context = context;

          }

	public static LafProgressDialog show(Context context, String title, String message) {
		return show(context, title, message, false);
	}

	/**
	 * The fields must be filled before show, since show reads them when it builds the view.
	 */
	public static LafProgressDialog show(Context context, String title, String message, boolean cancelable) {
		LafProgressDialog dialog = new LafProgressDialog(context);

		dialog._title = title;
		dialog._message = message;
		dialog._cancelable = cancelable;

		dialog.show();
	    return dialog;
    }

	@Override
	public void show() 
	{
        View frame = LayoutInflater.from(context).inflate(R.layout.laf_progress_dialog, null);
		tvTitle = (TextView) frame.findViewById(R.id.tvTitle);
		tvMsg = (TextView) frame.findViewById(R.id.tvMessage);
		this.setMessage(_message);
		this.setTitle(_title);
		this.setView(frame);
		this.setCancelable(_cancelable);
		super.show();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	/**
	 * Before show this only stores the text; afterwards non-empty text replaces the view's text
	 * and an empty string hides the view, which a later non-empty call does not make visible
	 * again.
	 */
	public void setMessage(String msg)
	{

		if(tvMsg == null) {
			_message = msg;
		}
		else {
			if (msg.length() > 0) {
				tvMsg.setText(msg);
			} else {
				tvMsg.setVisibility(View.GONE);
			}
		}
	}

	public void setTitle(String title)
	{
		if(tvTitle == null) {
			_title = title;
		}
		else {
			if (title.length() > 0) {
				tvTitle.setText(title);
			} else {
				tvTitle.setVisibility(View.GONE);
			}
		}
	}
}
