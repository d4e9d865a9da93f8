/*
 * Fetches a JSON catalogue of audio items in the background, or reuses the response cached in
 * ExploreCache, and shows the items in a RecyclerView grouped under category headers. onPreExecute
 * shows a blocking progress dialog. doInBackground flattens every category's contents into
 * jsonArray and records per-category counts in categoryCountBySection. onPostExecute reads both on
 * the UI thread to build the adapters. Its result string, "OK", "null" or "networkError", decides
 * whether the grid or the no-result image is shown.
 */
package com.cysator.pordiez;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class asyncUrleX extends AsyncTask<String, Void, String> {

    private RecyclerView.Adapter mAdapter;
    private ArrayList<jsonElements> jsonArray;
    private Context context;
    private Activity activity;
    private ProgressDialog pDialog;
    private RecyclerView mRecyclerView;
    private ImageView imageViewNoResult;
    /**
     * Each row holds one category's item count as text at index 0 and its name at index 1, in
     * response order.
     */
    String[][] categoryCountBySection;
    int sectionCount = 0;

    public asyncUrleX(Context context, Activity activity, RecyclerView recyclerView, RecyclerView.Adapter adapter, ImageView imageViewNoResult) {
        this.context = context;
        this.activity = activity;
        this.mRecyclerView = recyclerView;
        this.mAdapter = adapter;
        this.jsonArray = new ArrayList<jsonElements>();
        this.imageViewNoResult = imageViewNoResult;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        try {
            pDialog = new ProgressDialog(context);
            pDialog.setMessage(context.getResources().getString(R.string.loading));
            pDialog.setCancelable(false);
            pDialog.show();
        } catch (Exception e) {
        }

    }

    @Override
    protected String doInBackground(String... params) {
        HttpHandler sh = new HttpHandler();
        String url = params[0];

        // Making a request to url and getting response, unless a cached response exists
        String jsonStr;
        // The network is only called when nothing is cached. A "networkError" reply is returned
        // before caching, and onPostExecute then leaves both the grid and the no-result image
        // untouched.
        if (ExploreCache.jsonString == null) {
            jsonStr = sh.makeServiceCall(url + "zomexppriateodne203lore");
            if (jsonStr.equals("networkError") ) {
                return jsonStr;
            }
        }
        else {
            jsonStr = ExploreCache.jsonString;
        }
        if (!jsonStr.equals("null")) {
            try {
                // The raw response is cached before it is parsed. If parsing throws, "null" is
                // returned and onPostExecute clears the cache again, so a response that failed to
                // parse is not reused.
                ExploreCache.jsonString = jsonStr;

                JSONObject jsonObj = new JSONObject(jsonStr);

                // Getting JSON Array node
                JSONArray results = jsonObj.getJSONArray("results");
                sectionCount = results.length();
                categoryCountBySection = new String[sectionCount][2];
                // Items are appended category by category, so each category's items form one
                // contiguous run in jsonArray, which the header positions rely on.
                for (int i = 0; i < results.length(); i++) {

                    JSONObject c = results.getJSONObject(i);
                    JSONArray contents = c.getJSONArray("contents");
                    categoryCountBySection[i][0] = String.valueOf(contents.length());
                    categoryCountBySection[i][1] = c.getString("category");
                    for (int ii = 0; ii < contents.length(); ii++) {
                        JSONObject s = contents.getJSONObject(ii);
                        String title = s.getString("name");
                        String duration = s.getString("duration");
                        String imageURL = s.getString("image");
                        String audioURL = s.getString("audiodownload");
                        String views = s.getString("views");
                        s.getString("category");
                        // Only five fields come from the JSON. The last three constructor
                        // arguments are empty strings, and the category read on the line above is
                        // discarded.
                        jsonElements jsonElements = new jsonElements(title, duration, imageURL, audioURL, views, "", "", "");
                        jsonArray.add(jsonElements);
                    }

                }
                return "OK";

            } catch (Exception e) {
                Log.e("ContentValues", "Json parsing erge: " + e.getMessage());
                return "null";

            }

        } else {
            Log.e("ContentValues", "Couldn't get json from server.");
            return "null";

        }


    }

    @Override
    protected void onPostExecute(String sResult) {
        super.onPostExecute(sResult);
        Log.d("wdddwdwdwdw", "onPostExecute: " + sResult);
        // pDialog can be null here because any failure while creating it in onPreExecute is
        // swallowed.
        if (pDialog != null && pDialog.isShowing()) {
            try {
                pDialog.setCancelable(true);
                pDialog.dismiss();
                pDialog.cancel();
            } catch (Exception e) {
            }
        }
        if (sResult.equals("OK")) {
            mAdapter = new SimpleAdapter(context, activity, jsonArray);

            //This is the code to provide a sectioned grid
            List<SectionedGridRecyclerViewAdapter.Section> sections =
                    new ArrayList<SectionedGridRecyclerViewAdapter.Section>();
            //Sections
            int position = 0;
            // Each header's position is the running total of the preceding categories' counts. For
            // example, counts 3 and 5 put headers before flat items 0 and 3.
            for (int i = 0; i < sectionCount; i++) {

                sections.add(new SectionedGridRecyclerViewAdapter.Section(position, categoryCountBySection[i][1]));
                position += Integer.parseInt(categoryCountBySection[i][0]);

            }

            //Add your adapter to the sectionAdapter
            SectionedGridRecyclerViewAdapter.Section[] dummy = new SectionedGridRecyclerViewAdapter.Section[sections.size()];
            SectionedGridRecyclerViewAdapter mSectionedAdapter = new
                    SectionedGridRecyclerViewAdapter(activity, R.layout.expsection, R.id.section_text, mRecyclerView, mAdapter);
            mSectionedAdapter.setSections(sections.toArray(dummy));

            //Apply this adapter to the RecyclerView
            mRecyclerView.setAdapter(mSectionedAdapter);
            imageViewNoResult.setVisibility(View.INVISIBLE);

        } else if (sResult.equals("null")) {
            // On failure, the no-result image is shown and the cache is cleared, so the next run
            // fetches from the server again.
            imageViewNoResult.setVisibility(View.VISIBLE);
            ExploreCache.jsonString = null;
        }

    }

}
