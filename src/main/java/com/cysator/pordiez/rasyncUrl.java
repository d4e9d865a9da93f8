/*
 * Fetches a URL on a background thread, reads the strings in its JSON "results" array and shows
 * them as suggestions in the given MaterialSearchView. doInBackground fills the list, and
 * onPostExecute hands it to the search view on the UI thread. The returned status string is not
 * consulted there.
 */
package com.cysator.pordiez;

import android.os.AsyncTask;
import android.util.Log;

import com.miguelcatalan.materialsearchview.MaterialSearchView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class rasyncUrl extends AsyncTask<String, Void, String> {

    /**
     * Filled only in doInBackground; each task gets a fresh list, since an AsyncTask instance can
     * be executed only once.
     */
    private ArrayList<String> jsonArray;
    private MaterialSearchView searchView;

    public rasyncUrl(MaterialSearchView sv) {
        jsonArray = new ArrayList<>();
        this.searchView = sv;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg0) {
        String url = arg0[0];

        HttpHandler sh = new HttpHandler();
        // Making a request to url and getting response
        String jsonStr = sh.makeServiceCall(url);

        // The handler's result is compared against the strings "networkError" and "null" before
        // any parsing is tried.
        if(jsonStr.equals("networkError")) {
            return jsonStr;
        }

        if (!jsonStr.equals("null")) {
            try {
                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                JSONArray jsonResponse = jsonObj.getJSONArray("results");

                // looping through all suggestions
                for (int i = 0; i < jsonResponse.length(); i++) {

                    String c = jsonResponse.getString(i);

                    jsonArray.add(c);
                }
                return "OK";

            } catch (final Exception e) {
                // A parse failure partway through leaves the list partly filled, and onPostExecute
                // still shows whatever was added.
                return "failed";
            }

        } else {
            Log.e("ContentValues", "Couldn't get json from server.");

            return "failed";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
            // Show the collected suggestions in the search view
            if(jsonArray.size() != 0) {
                String[] list = new String[jsonArray.size()];
                list = jsonArray.toArray(list);
                searchView.setSuggestions(list);
            }
    }
}
