/*
 * Runs one HTTP GET off the main thread and turns the JSON answer into either rows for a list or
 * one stored key. doInBackground fetches and parses, filling the caller's list or the keyEntity
 * field. onPostExecute then publishes that state on the main thread. Whether listView was null at
 * construction picks the path for both methods, so the two always take the same one.
 */
package com.cysator.pordiez;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * With a list view, loads search results into it (and into MainFragment.searchResults). Without
 * one (the welcome call), stores the answer's "keyEntity" in the default SharedPreferences. The
 * result is "OK", "null" or the network error marker.
 */
public class asyncUrl extends AsyncTask<String, Void, String> {

    /**
     * Owned by the caller; this task only appends to it and never clears it, so a list reused
     * across searches keeps earlier rows.
     */
    private ArrayList<jsonElements> jsonArray;
    private ListView listView;
    private Context context;
    private Activity activity;
    /**
     * Written in the background only on the welcome path. It stays null when the fetch or the
     * parse fails, and onPostExecute then skips the write.
     */
    private String keyEntity;

    public asyncUrl(ArrayList<jsonElements> jsonArray, ListView listView, Context context, Activity activity) {
        this.jsonArray = jsonArray;
        this.listView = listView;
        this.context = context;
        this.activity = activity;
    }

    @Override
    protected String doInBackground(String... params) {
        String jsonStr = new HttpHandler().makeServiceCall(params[0]);
        // The two markers from HttpHandler become the task result unchanged, with no parsing.
        if (jsonStr.equals("networkError") || jsonStr.equals("null")) {
            return jsonStr;
        }
        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // A null list view marks the welcome call, so only keyEntity is read and "results" is
            // never touched.
            if (listView == null) {
                keyEntity = jsonObj.getString("keyEntity");
                return "OK";
            }
            JSONArray results = jsonObj.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject s = results.getJSONObject(i);
                // Every result must carry all five string fields, or getString throws and the loop
                // stops. The last three constructor fields are left empty.
                jsonArray.add(new jsonElements(s.getString("name"), s.getString("duration"), s.getString("image"),
                        s.getString("audiodownload"), s.getString("views"), "", "", ""));
            }
            return "OK";
        } catch (Exception e) {
            // Rows parsed before the failure are still shown.
            Log.e("ContentValues", "Json parsing error: " + e.getMessage());
            return "null";
        }
    }

    @Override
    protected void onPostExecute(String sResult) {
        super.onPostExecute(sResult);
        if (listView == null) {
            if (keyEntity != null) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putString("keyEntity", keyEntity).apply();
            }
            return;
        }
        // Hands MainFragment the list object itself, not a copy, so both refer to the same rows.
        MainFragment.searchResults = jsonArray;
        listView.setAdapter(new adapterCustom(context, activity, jsonArray));
    }
}
