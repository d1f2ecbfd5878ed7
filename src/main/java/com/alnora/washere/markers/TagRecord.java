/*
 * Fetches text from a URL or local file and passes it, as JSON, to a subclass parser. load runs
 * openStream, readText, JSONObject construction and parseResults in that order. Subclasses supply
 * the URL format, the parsing and the coordinate accessor.
 */
package com.alnora.washere.markers;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class TagRecord extends DataSource{
	protected List results = null;
	
	protected static InputStream openStream(String url) {
		if(url == null) {
			throw new NullPointerException();
		}
		InputStream inputStream = null;
		URLConnection urlConnection = null;
		try {
			if (url.startsWith("file://")) {
				inputStream = new FileInputStream(url.replace("file://", ""));
			} else {
				urlConnection = new URL(url).openConnection();
				urlConnection.setReadTimeout(10000);
				urlConnection.setConnectTimeout(10000);
				inputStream = urlConnection.getInputStream();
			}
		}
		catch(Exception e) {
			try {
				inputStream.close();
			}
			catch(Exception e2) {
			}
			try {
				if(urlConnection instanceof HttpURLConnection) {
					((HttpURLConnection) urlConnection).disconnect();
				}
			}
			catch(Exception e2) {
			}
			e.printStackTrace();
			// Any failure yields null after the connection is released; load turns that into a
			// NullPointerException.
			inputStream = null;
		}
		return inputStream;
	}
	
	public abstract String buildUrl(double latitude, double longitude, double altitude, float radius, String phoneNumber, int tagStatus, int counter);
	
	protected String readText(InputStream input) {
		if(input == null) {
			throw new NullPointerException();
		}
		BufferedReader reader = new BufferedReader(new InputStreamReader(input), 8192);
		StringBuilder builder = new StringBuilder();
		String line = null;
		try {
			// Each line is re-terminated with a newline; on IOException the text read so far is
			// returned.
			while ((line = reader.readLine()) != null) {
				builder.append(line + "\n");
			}
		}
		catch(IOException e) {
			e.printStackTrace();
		}
		finally {
			try {
				// The caller's stream is closed here whether or not reading succeeded.
				input.close();
			}
			catch(IOException e) {
				e.printStackTrace();
			}
		}		
		return builder.toString();
	}
	
	public abstract List parseResults(JSONObject raw);
	
	public abstract JSONArray getCoordinates();
	
	public List load(String url) {
		if(url == null) {
			throw new NullPointerException();
		}
		InputStream input = openStream(url);
		if(input == null) {
			throw new NullPointerException();
		}
		JSONObject raw = null;
		String text = readText(input);
		if(text == null) {
			throw new NullPointerException();
		}
		try {
			raw = new JSONObject(text);
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
		// Malformed JSON is logged and then surfaced as a NullPointerException, just like an
		// unopenable URL.
		if(raw == null) throw new NullPointerException();
		return parseResults(raw);
	}
}
