/*
 * Shows the license text from the license.html asset and reports acceptance to the host activity.
 * The accept button stays hidden, with an info text in its place, until LicenseScrollListener
 * finds the text scrolled to its end. A tap then calls onLicenseAccepted on the activity and pops
 * this screen off the back stack.
 */
package com.alnora.washere.alert;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alnora.washere.widget.ObservableScrollView;
import com.washere.R;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class LicenseFragment extends Fragment implements OnClickListener
{

	/**
	 * The host activity, cast in onAttach; onClick relies on it being set.
	 */
	public SignUpCallback listener;
	TextView infoText;
	Button completeButton;
	/**
	 * Read by LicenseScrollListener, together with infoText and completeButton, to test the scroll
	 * position and swap their visibility.
	 */
	ObservableScrollView scrollView;

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState)
	{
		View conditionsView = inflater
				.inflate(
						R.layout.dialog_for_license,
						container, false);
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		TextView contentText = (TextView) conditionsView
				.findViewById(R.id.textViewtest);
		infoText = (TextView) conditionsView
				.findViewById(R.id.informationTextview);

		completeButton = (Button) conditionsView
				.findViewById(R.id.contentReadComplete);
		infoText.setVisibility(View.VISIBLE);
		completeButton.setVisibility(View.GONE);
		// The fallback text, shown as plain text if the asset cannot be opened or read.
		String html = "Failed loading html.";
		InputStream licenseStream = null;
		try
		{
			licenseStream = getResources().getAssets()
					.open("license.html");
			html = IOUtils.toString(licenseStream);
			contentText.setText(Html.fromHtml(html));
		}
		catch (IOException e)
		{
			contentText.setText(html);
		}
		finally
		{
			// closeQuietly also accepts a null stream, which is what remains when open failed.
			IOUtils.closeQuietly(licenseStream);
		}

		scrollView = (ObservableScrollView) conditionsView
				.findViewById(R.id.webViewForLicense);
		scrollView
				.setOnScrollChangedCallback(new
						LicenseScrollListener(this));

		completeButton.setOnClickListener(this);
		return conditionsView;
	}
	

	/**
	 * The host activity must implement SignUpCallback; any other activity fails the attach with a
	 * ClassCastException.
	 */
	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try
		{
			listener = (SignUpCallback) activity;
		}
		catch (ClassCastException e)
		{
			throw new ClassCastException(activity
					.toString()
					+ " must implement OnHeadlineSelectedListener");
		}
	}

	@Override
	public void onClick(View view)
	{
		listener.onLicenseAccepted();
		getFragmentManager().popBackStack();

	}

}
