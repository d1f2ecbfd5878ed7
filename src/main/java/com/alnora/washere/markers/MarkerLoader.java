/*
 * Turns a server's JSON search response into map markers for the viewer's area. buildUrl forms a
 * query from the position, radius, filter values and the signed-in user's session details. The
 * inherited load fetches that URL and hands the JSON to parseResults. parseResults groups entries
 * that share exact coordinates into one folder marker per location, builds a tag marker for each
 * lone entry, and reports quota and count figures to MarkerRepository. The last parsed coordinate
 * array is kept for getCoordinates, and the alert bitmap loaded at construction is shared by all
 * instances.
 */
package com.alnora.washere.markers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;

import com.alnora.washere.marker.Marker;
import com.alnora.washere.marker.TagMarker;
import com.alnora.washere.session.UserSession;
import com.washere.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads tag data from a server via json.
 *
 *
 */
public class MarkerLoader extends TagRecord{
    private static final String searchUrl = "https://tags.example/".concat("searchTag");
    private static Bitmap placeholderBitmap = null;
    /**
     * Static, so tag markers from every loader share it; each new loader decodes and replaces it.
     */
    private static Bitmap messageAlertBitmap = null;

    /**
     * Reset on each parseResults call: null until a response carries a coordinate array, then that
     * array, so getCoordinates reflects only the latest parse.
     */
    JSONArray coordinates = null;
    Context context;
    /**
     * Construct the marker loader.
     *
     * @param resource The resource to be used to load the message alert bitmap.
     */
    public MarkerLoader(Resources resource, Context context) {
        if(resource == null) {
            throw new NullPointerException();
        }
        // Context must be set before parsing, because folder markers take their icon from its
        // resources; unlike resource, it is not null-checked.
        this.context = context;
        loadBitmaps(resource);
    }

    /**
     * Build tag Markers
     *
     * @param jsonObject
     * @return The Marker.
     */
    private Marker buildTagMarker(JSONObject jsonObject){
        // Returns null for null input or an entry missing name or position. It also returns null
        // when any other field it reads (thumbnailImage, messageStatus, imagePath, tagId) is
        // absent, since the JSONException is caught and newMarker stays null.
        TagMarker newMarker = null;
        if(jsonObject == null) {
            newMarker = null;
        }
        else if(jsonObject.has("firstName") && jsonObject.has("latitude") && jsonObject.has("longitude")) {
            try {
                // The thumbnail arrives as Base64 text; it is decoded to bytes and then to a
                // Bitmap that becomes the marker image.
                byte[] decodedString = Base64.decode(jsonObject.getString("thumbnailImage"), Base64.DEFAULT);
                Bitmap tagImageBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
                newMarker =  new TagMarker(jsonObject.getString("firstName"), jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"), 0.0, Color.BLACK,  tagImageBitmap, jsonObject.getInt("messageStatus"),messageAlertBitmap, jsonObject.getString("imagePath"), jsonObject.getInt("tagId"), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newMarker;
    }

    /**
     * Build Folder Markers
     *
     * @param jsonObject
     * @return The Marker.
     */
    private Marker buildFolderMarker(JSONObject jsonObject){
        // Folder markers read only name, position and tagId. They use the bundled folder icon,
        // pass no message status, alert bitmap or image path, and set the final flag true where
        // tag markers pass false.
        TagMarker newMarker = null;
        if(jsonObject == null) {
            newMarker = null;
        }
        else if(jsonObject.has("firstName") && jsonObject.has("latitude") && jsonObject.has("longitude")) {
            try {
                BitmapDrawable folderDrawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.folder);
                newMarker =  new TagMarker(jsonObject.getString("firstName"), jsonObject.getDouble("latitude"), jsonObject.getDouble("longitude"), 0.0, Color.BLACK,  folderDrawable.getBitmap(), 0, null, null, jsonObject.getInt("tagId"), true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return newMarker;
    }

    /**
     * Builds the URL needed to download the data.
     *
     * @param latitude
     * @param longitude
     * @param altitude
     * @param radius
     * @param phoneNumber
     * @param tagStatus
     * @param counter
     * @return        String of the URL.
     */
    public String buildUrl(double latitude, double longitude, double altitude, float radius,String phoneNumber, int tagStatus, int counter) {
        // Radius is widened to double before concatenation. Email and password pass through
        // Uri.encode, while user and device ids are appended as they are; UserSession.session must
        // be set or this throws a NullPointerException.
        return searchUrl + "?latitude=" + latitude + "&longitude=" + longitude + "&radius=" + (double) radius + "&tagStatus=" + tagStatus + "&counter=" + counter +"&userId=" + UserSession.session.getUserId()+ "&appId=" + "YOUR_APP_ID" + "&client=" + "android" + "&email=" + Uri.encode(UserSession.session.getEmail()) + "&password=" + Uri.encode(UserSession.session.getPassword())+ "&deviceId=" + UserSession.session.getDeviceId() + "&userType=user";

    }

    /**
     * Parses the results from the server.
     *
     * @param jsonObject jsonObject response from server.
     * @return A List
     */
    public List parseResults(JSONObject jsonObject)
    {
        JSONObject jObjRst = null;
        if(jsonObject == null) {
            // A null response yields null rather than an empty list, so callers must handle both.
            return null;
        } else {
            try {
                jObjRst = jsonObject.getJSONObject("result");
            } catch (JSONException e) {
                e.printStackTrace();
                // A missing result object is treated as an empty one, so the call returns an empty
                // list.
                jObjRst = new JSONObject(); // no result: no tags
            }
            coordinates = null;
            List<Marker> list = new ArrayList<Marker>();
            Marker newTag;
            Marker newFolder;
            List<JSONObject> tagList = new ArrayList<JSONObject>();
            List<JSONObject> folderList = new ArrayList<JSONObject>();
            try {
                // A quotaFinish response only raises the repository flag and returns an empty
                // list; no count or markers are read.
                if(jObjRst.has("response") && jObjRst.getString("response").equalsIgnoreCase("quotaFinish")) {
                    MarkerRepository.setQuotaFinished(true);
                } else {
                    if(jObjRst.has("tagCount")) {
                        MarkerRepository.setTagCount(jObjRst.getLong("tagCount"));
                    }
                    if(jObjRst.has("coordinate")) {
                        coordinates = jObjRst.getJSONArray("coordinate");
                    }
                    if(coordinates != null) {
                        int coordinateCount = coordinates.length();
                        // Groups entries by exact latitude/longitude equality. For entries A(1,2),
                        // B(1,2) and C(3,4): at j=0, A matches B at i=1>0, so A goes into
                        // folderList; at j=1, B matches that folder and is skipped. C matches only
                        // itself (i==j, which takes neither branch) and goes into tagList. Each
                        // shared location thus yields one folder built from its first entry.
                        for(int j=0; j<coordinateCount; j++)
                        {
                            boolean found = false;
                            JSONObject tag = coordinates.getJSONObject(j);

                            // Entries whose position already belongs to a recorded folder are
                            // skipped here.
                            if(folderList.size() > 0)
                            {
                                for(int i=0 ; i < folderList.size() ; i++)
                                {
                                    if(tag.getDouble("latitude") == folderList.get(i).getDouble("latitude")  &&  tag.getDouble("longitude") == folderList.get(i).getDouble("longitude"))
                                    {
                                        found = true;
                                    }
                                }
                            }
                            if(!found)
                            {
                                boolean tagFolder = false;
                                boolean addFolder = false;

                                for(int i=0; i<coordinateCount; i++)
                                {
                                    if((tag.getDouble("latitude") == coordinates.getJSONObject(i).getDouble("latitude"))  &&  tag.getDouble("longitude") == coordinates.getJSONObject(i).getDouble("longitude"))
                                    {
                                        if(i > j)
                                        {
                                            tagFolder = true;
                                            // addFolder keeps the entry from being added once per
                                            // later duplicate; for example, three entries at one
                                            // spot add just the first.
                                            if(addFolder == false){
                                                folderList.add(tag);
                                                addFolder = true;
                                            }
                                        }
                                        else if(i < j)
                                        {
                                            tagFolder = true;
                                        }
                                    }
                                }
                                if(!tagFolder)
                                {
                                    tagList.add(tag);
                                }
                            }
                        }
                        // Folders are added before tags, so the list comes out in that order
                        // rather than response order.
                        for(int i=0; i< folderList.size(); i++ )
                        {
                            JSONObject folder = folderList.get(i);
                            newFolder = buildFolderMarker(folder);
                            if(newFolder != null) {
                                list.add(newFolder);
                            }
                        }
                        for(int i=0 ; i < tagList.size(); i++)
                        {
                            JSONObject newTagJSON = tagList.get(i);
                            newTag = buildTagMarker(newTagJSON);
                            if(newTag != null) {
                                list.add(newTag);
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                // A JSONException during grouping leaves the list empty, because markers are only
                // added after both groups are complete.
                e.printStackTrace();
            }
            return list;
        }
    }

    public JSONArray getCoordinates(){
        return coordinates;
    }

    /**
     * Load the bitmaps used by the markers.
     *
     * @param resource The resource used to create the bitmaps.
     */
    protected void loadBitmaps (Resources resource) {
        if(resource == null) {
            throw new NullPointerException();
        }
        // Reassigns the shared static bitmap on every construction; tag markers built afterwards
        // use this one.
        messageAlertBitmap = BitmapFactory.decodeResource(resource, R.drawable.message_alert);
    }
}
