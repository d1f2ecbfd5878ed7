/*
 * Supplies list rows for alert JSON objects, each showing a user name, a MM/dd/yy date and a
 * shortened location, tinted by read state and carrying a delete icon. getView reuses rows through
 * an AlertViewHolder kept as the view's tag, so views are looked up and fonts set only when a row
 * is first inflated. Each delete icon gets a DeleteTagClickListener bound to this adapter and that
 * row's position. A null alerts list makes the adapter report zero rows.
 */
package com.alnora.washere.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alnora.washere.font.FontProvider;
import com.washere.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertsAdapter extends BaseAdapter
{
   final List alerts;
   android.support.v4.app.FragmentActivity activity;
   String responseText;
   InputStream responseStream = null;
   /**
    * Overwritten on every getView call with the alert of the row being bound.
    */
   JSONObject currentAlert;
   StringBuilder responseBuilder = null;
   private FontProvider fontProvider;
   
	public AlertsAdapter(android.support.v4.app.FragmentActivity activity, List alerts) {
		fontProvider = new FontProvider(activity);
		this.alerts = alerts;
		this.activity = activity;
	}

	private AlertViewHolder createViewHolder(View v) {
		AlertViewHolder alertViewHolder = new AlertViewHolder();
		alertViewHolder.titleText =(TextView)v.findViewById(R.id.userAlerts);
		alertViewHolder.dateText =(TextView)v.findViewById(R.id.dateAlerts);
		alertViewHolder.locationText =(TextView)v.findViewById(R.id.locationAlerts);
		alertViewHolder.deleteIcon = (ImageView)v.findViewById(R.id.deleteAlertItem);
		alertViewHolder.container = (RelativeLayout)v.findViewById(R.id.layoutForAlertItem);
		return alertViewHolder;
	}
	
	/**
	 * time is milliseconds since the epoch, shown in the default time zone and locale; a new
	 * formatter is built on each call.
	 */
	public static String formatDate(long time, String dataFormat){
        SimpleDateFormat formatter = new SimpleDateFormat(dataFormat);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return formatter.format(calendar.getTime());
    }
	
	public JSONObject getAlert(int position) {
		// Each element must be a JSONObject, and a position outside the list throws; null is
		// returned only when the list itself is null.
		return (alerts != null ? ((JSONObject)alerts.get(position)) : null);
	}

	@Override
	public int getCount() {
		return (alerts!= null ? alerts.size() : 0);
	}
	
	@Override
	public Object getItem(int position) {
		return getAlert(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * setBackground needs API 16, so the lint check for newer APIs is suppressed here.
	 */
	@Override
	@SuppressLint("NewApi")
	public View getView(int position, View convertView, ViewGroup parent) {
		AlertViewHolder v = null;
		currentAlert = getAlert(position);
		
		LayoutInflater vi = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Only a fresh inflate builds a holder and sets typefaces; a recycled view brings its
		// holder along in the tag.
		if (convertView == null) {
			convertView = vi.inflate(R.layout.alerts_item, null);
			v = createViewHolder(convertView);
			convertView.setTag(v);
			v.titleText.setTypeface(fontProvider.getBodyTypeface());
			v.dateText.setTypeface(fontProvider.getBodyTypeface());
			v.locationText.setTypeface(fontProvider.getBodyTypeface());
		}
		else
		{
			v = (AlertViewHolder)convertView.getTag();
		}
		
		// Defaults to 1, so an alert without readFlag gets the normal background; only 0 selects
		// the red one.
		int readFlag =1;
		try {
			readFlag =  currentAlert.getInt("readFlag");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		if(readFlag == 0)
		{
			v.container.setBackground(activity.getResources().getDrawable(R.drawable.alert_red_background));
		}
		else
		{
			v.container.setBackground(activity.getResources().getDrawable(R.drawable.edittext_background));
		}

		// Any missing field stops the remaining updates, so a recycled row can keep text from the
		// alert it showed before.
		try {
			long date =  currentAlert.getLong("date");
	        v.titleText.setText(currentAlert.getString("userName"));
	        v.dateText.setText(formatDate(date, "MM/dd/yy"));
			// Locations longer than 7 characters become the first 5 plus "...", e.g. "Springfield"
			// shows as "Sprin..."; 6- or 7-character ones are shown whole.
			if(currentAlert.getString("location").length() > 7)
			{
			String shotLoction = currentAlert.getString("location").substring(0, 5);
			shotLoction = shotLoction +"...";
			v.locationText.setText(shotLoction);
			}
			else
			{
				v.locationText.setText(currentAlert.getString("location"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Replaced on every bind, so a recycled row always deletes the position it currently
		// shows.
		v.deleteIcon.setOnClickListener(new DeleteTagClickListener(this, position));
		return convertView;
	}
}
