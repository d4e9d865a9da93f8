/*
 * Builds the main screen: a result list, a search box with live suggestions, a navigation drawer,
 * a toolbar, an ad banner, a bottom player bar and an options menu. Many widgets and flags are
 * kept in static fields so that PlayerApplication and other classes can reach the most recently
 * created view, for example progressBar, playPause and vibrate during playback. actionBarStatus
 * records search mode: 1 shows the back icon and keeps the player bar open, 0 shows the drawer
 * icon. Every search goes through search(), which starts asyncUrl with a fresh list. The list
 * scroll state is saved in onDestroyView and onSaveInstanceState and restored in onCreateView.
 */
package com.cysator.pordiez;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.miguelcatalan.materialsearchview.MaterialSearchView;
import com.cysator.pordiez.player.MusicService;

import java.net.URLEncoder;
import java.util.ArrayList;

public class MainFragment extends Fragment implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Both prefixes are copied once from ServerUrls when the class loads, so later changes to
     * those fields are not seen here.
     */
    private static String searchPrefix = ServerUrls.searchPrefix;
    private static String suggestPrefix =ServerUrls.suggestPrefix;
    /**
     * Static, so search mode survives recreating the view; onCreateView reads it to choose the
     * home icon and the height of the player bar.
     */
    public static int actionBarStatus = 0;
    /**
     * Static so that PlayerApplication's completion listener can reset the icon to play when a
     * track ends.
     */
    public static Button playPause;
    public int mediaPause;
    public Activity activity;
    public Context context;
    /**
     * Static; saveState reads it, so it must already be assigned by onCreateView before any state
     * is saved.
     */
    public static ListView listView;
    /**
     * In-memory list state, set by onDestroyView while the fragment sits on the back stack and
     * cleared once onCreateView has restored it.
     */
    private Bundle savedState;
    private FloatingActionButton fab;
    public static MaterialSearchView searchView;
    private DrawerLayout drawer;
    public ArrayList<jsonElements> jsonArray;
    Toolbar toolbar;
    private AdView mAdView;
    public static ConstraintLayout playerConstraintLayout;
    /**
     * When state is restored, onCreateView uses this list object directly as the adapter's rows;
     * if it is null, the current adapter stays.
     */
    public static ArrayList<jsonElements> searchResults;
    private ArrayList<String> searchSuggest = new ArrayList<>();
    /**
     * PlayerApplication.playFunnySong vibrates through this field, so it must be set by
     * onCreateView before any track is played.
     */
    public static Vibrator vibrate;
    /**
     * The latest suggestion request is kept so that a newer keystroke can cancel it while it is
     * still running.
     */
    AsyncTask suggestTask;
    public static TextView textView ;
    public static ActionBar actionBar;
    /**
     * PlayerApplication makes this visible while a track loads and hides it once preparation
     * finishes or the source cannot be set.
     */
    public static ProgressBar progressBar;



    public MainFragment(){
        mediaPause = 0;

    }

    /**
     * Runs every time the view is created and overwrites the static widget fields with this view's
     * widgets.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)  {

        activity = getActivity();
        context = getContext();
        View view = inflater.inflate(R.layout.fragment_nomng,container,false);

                   fab = (FloatingActionButton) view.findViewById(R.id.fab);
                   fab.setOnClickListener(new View.OnClickListener() {
                       @Override
                       public void onClick(View view) {
                           DialogFragment newFragment = new ExploreDialog();
                           newFragment.show(getFragmentManager(),null);
                           
                           // The interstitial is shown only if it has already loaded; otherwise
                           // only the dialog appears.
                           if (Ads.mInterstitialAdFlob.isLoaded()){
                               Ads.mInterstitialAdFlob.show();
                           }
                       }
                   });

        drawer = (DrawerLayout) view.findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                activity, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        // syncState matches the toggle icon to whether the drawer is currently open.
        toggle.syncState();

        NavigationView navigationView = (NavigationView) view.findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        mAdView = (AdView)view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
            // While the ad overlay covers the screen, playback is paused if it is running.
            // Ads.stopMusicPlayer is called either way.
            mAdView.setAdListener(new AdListener() {

                @Override
                public void onAdOpened() {
                    // Code to be executed when an ad opens an overlay that
                    // covers the screen.
                    Log.d("admob", "onAdOpened: " );
                    if (PlayerApplication.mediaPlayer.isPlaying()) {
                        PlayerApplication.stopM();
                    }
                    Ads.stopMusicPlayer(context);


                }

                @Override
                public void onAdClosed() {
                    // Code to be executed when the user is about to return
                    // to the app after tapping on an ad.
                    Log.d("admob", "onAdClosed: " );
                }
            });



        jsonArray = new ArrayList<jsonElements>();
                SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                sharedPref.getString("keyEntity","null");
        // The welcome feed is requested with a null list view, unlike search(), which passes
        // listView.
        new asyncUrl(jsonArray,null,context,activity)
                .execute(searchPrefix+"welcome");


        textView = (TextView)view.findViewById(R.id.textView4);

        toolbar = (Toolbar) view.findViewById(R.id.toolbar);

                 ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

         actionBar =  ((AppCompatActivity) getActivity()).getSupportActionBar();
          actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);
        playerConstraintLayout = (ConstraintLayout)view.findViewById(R.id.constraintPlayer);
        ViewGroup.LayoutParams params = playerConstraintLayout.getLayoutParams();

        // The player bar is shrunk to height 1 unless a track is playing or search mode is on. For
        // example, playing 0 with actionBarStatus 0 gives height 1, and playing 1 gives
        // WRAP_CONTENT with the current track name shown.
        if (PlayerApplication.playing != 1 && actionBarStatus !=1) {
            params.height = 1;
        }else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
              textView.setText(PlayerApplication.playingName);
        }

        playerConstraintLayout.setLayoutParams(params);
        if (actionBarStatus == 1)
        {
            // In search mode the home icon becomes the back icon, and the android.R.id.home branch
            // of onOptionsItemSelected then leaves search mode.
            actionBar.setHomeAsUpIndicator(R.drawable.backforward);

        }
        // Without this call the fragment gets no onCreateOptionsMenu, and the search menu item is
        // never bound to searchView.
        setHasOptionsMenu(true);


        // mutate gives this drawable its own state, so the gray tint does not change other
        // drawables loaded from the same resource.
        Drawable searchIc = DrawableCompat.wrap(
                AppCompatResources.getDrawable(context, R.drawable.ic_action_action_search)
        ).mutate();
        DrawableCompat.setTint(searchIc, Color.GRAY);


        searchView = (MaterialSearchView)view.findViewById(R.id.search_view);
        searchView.setEllipsize(true);
        searchView.setSuggestionIcon(searchIc);
        searchView.setOnQueryTextListener(new MaterialSearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                try{

                    ViewGroup.LayoutParams params = playerConstraintLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    playerConstraintLayout.setLayoutParams(params);
                    actionBar.setHomeAsUpIndicator(R.drawable.backforward);
                    actionBarStatus = 1;
                    // Encoding happens only here and in the item-click path, because search()
                    // appends the text to the URL unchanged.
                    String url = URLEncoder.encode(query,"UTF-8");
                    search(url);

                }catch (Exception e){
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {

                 // Suggestions depend on the first character of the keyEntity preference. The
                 // string "null" is the default and means unset, and then nothing happens. A value
                 // starting with '4' fetches suggestions for non-empty text; '2' and any other
                 // character do nothing.
                 if (sharedPref.getString("keyEntity","null").equals("null")){

                } else {
                     char[] languageChar = new char[1];
                     // Copies only the first character of the preference, so the stored value must
                     // be non-empty.
                     sharedPref.getString("keyEntity","null").getChars(0,1,languageChar,0);
                     switch (languageChar[0]){
                         case '2':
                             break;
                         case '4':
                             if (!newText.equals("")){
                                 try {
                                     String query = URLEncoder.encode(newText,"UTF-8");
                                     // cancel(true) stops the previous unfinished request, and
                                     // AsyncTask skips onPostExecute for a cancelled task, so an
                                     // older result does not replace the suggestions for newer
                                     // text.
                                     if (suggestTask != null && suggestTask.getStatus() != AsyncTask.Status.FINISHED){
                                         suggestTask.cancel(true);
                                     }

                                     // The request URL is suggestPrefix + "k=<encoded
                                     // text>&w=<keyEntity>".
                                     suggestTask = new rasyncUrl(searchView).execute(suggestPrefix+"k="+query+"&w="+ sharedPref.getString("keyEntity","null"));


                                 } catch (Exception e){
                                     e.printStackTrace();
                                 }
                             }
                             break;

                     }
                }
                return false;
            }
        });
        // Tapping a suggestion opens the player bar, runs the search and closes the search box.
        // Unlike a submit, it leaves actionBarStatus and the home icon unchanged.
        searchView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String query =(String)parent.getItemAtPosition(position);
                Log.d("swswwsswsw", "onItemClick: "+query);
                try{

                    ViewGroup.LayoutParams params = playerConstraintLayout.getLayoutParams();
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    playerConstraintLayout.setLayoutParams(params);
                    String url = URLEncoder.encode(query,"UTF-8");
                    search(url);

                }catch (Exception e){
                    e.printStackTrace();
                }
                searchView.closeSearch();
            }
        });



                 listView = (ListView)view.findViewById(R.id.listView);

                            progressBar = (ProgressBar) view.findViewById(R.id.progressBar2);
                            progressBar.setVisibility(View.INVISIBLE);
                            playPause = (Button)view.findViewById(R.id.button3);

                    // The saved bundle is used only when no in-memory state exists from
                    // onDestroyView. It holds the bundle from saveState(), so this first
                    // getParcelable returns that bundle, and the later getParcelable with the same
                    // key returns the list view's own state from inside it.
                    if (savedInstanceState != null && this.savedState == null) {
                        try {
                            this.savedState = savedInstanceState.getParcelable("listview.state");
                        }catch (Exception e){
                            Toast.makeText(context,"Error",Toast.LENGTH_SHORT).show();
                        }
                    }
                    if (savedState != null){

                        Log.d("swswswswsw", "onCreateView: null degil" );
                        // The rows come from the static searchResults list. The adapter is replaced
                        // only when that list is non-null, before the scroll state is restored.
                        jsonArray = MainFragment.searchResults;

                        if (jsonArray !=null){
                            listView.setAdapter(new adapterCustom(context,activity,jsonArray));
                        }
                        listView.onRestoreInstanceState(this.savedState.getParcelable("listview.state"));


                    }

        // Cleared so that a later recreation does not apply the same scroll state again.
        this.savedState = null;

                     // If a track is playing, it is paused and the icon is set to play. If it is
                     // paused at a position above 1 ms, playback resumes and MusicService is sent
                     // CMD_PAUSE. At position 0 or 1 the click does nothing.
                     playPause.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            if (PlayerApplication.mediaPlayer.isPlaying()) {
                            	PlayerApplication.stopM();
                                playPause.setBackground(getResources().getDrawable(R.drawable.playimg));
                                PlayerApplication.playing = 0;
                            } else if (!PlayerApplication.mediaPlayer.isPlaying() && PlayerApplication.mediaPlayer.getCurrentPosition() > 1) {
                                
                                playPause.setBackground(getResources().getDrawable(R.drawable.mmermmerf));
                                PlayerApplication.startM();
                                PlayerApplication.playing = 1;
                                Intent intent = new Intent(context, MusicService.class);
                intent.setAction(MusicService.ACTION_CMD);
                intent.putExtra(MusicService.CMD_NAME, MusicService.CMD_PAUSE);
                context.startService(intent);

                            }
                        }
                    });

        vibrate = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);

        // Ads.showInter is called on every view creation.
        Ads.showInter(context);

        return view;
    }

    public void updateSearch(){

    }

/**
 * The caller must pass an already URL-encoded query, since it is appended to searchPrefix
 * unchanged; both callers encode it. A fresh list is created for every search, and Ads.count
 * is set to 1.
 */
public void search(CharSequence query){
    Ads.count = 1;
    String url = searchPrefix+query.toString();
    jsonArray = new ArrayList<jsonElements>();
    // Unlike the welcome request, listView is passed here, together with the new list that the
    // results go into.
    new asyncUrl(jsonArray,listView,context,activity)
            .execute(url);
    // Hides the keyboard using the search box's window token; getActivity() must be non-null, so
    // the fragment must be attached.
    InputMethodManager inputManager  = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    inputManager.hideSoftInputFromWindow(searchView.getWindowToken(),0);
}

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu,menu);
        MenuItem item = menu.findItem(R.id.search);
        // Binds the toolbar search item to the search box, so searchView must already be set by
        // onCreateView.
        searchView.setMenuItem(item);
    }

    /**
     * Every branch returns false, so the framework keeps passing the item on, for example to the
     * activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The builder is created for every item but used only by the fpose branch.
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        switch (item.getItemId()){

            case R.id.store:
                rateUs();
                return false;
            case R.id.rei:
                Toast.makeText(context,"Aktif Değil",Toast.LENGTH_SHORT).show();
                return false;

            case R.id.fpose:

                builder1.setMessage("All music is in your \"Downloads\" folder");
                // The dialog is not cancelable, so only its two buttons can close it.
                builder1.setCancelable(false);

                builder1.setPositiveButton(
                        "Open folder",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                try {
                                    // If no app handles the downloads view, startActivity throws,
                                    // and the toast asks the user to open the folder manually.
                                    Intent intent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
                                    startActivity(intent);
                                }catch (Exception e){
                                    Toast.makeText(context,"Something gone wrong. Please open the folder manually",Toast.LENGTH_SHORT).show();
                                }                    }
                        });

                builder1.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alert11 = builder1.create();
                alert11.show();
                return false;

            case R.id.arrow:

                Toast.makeText(context,"Aktif Değil",Toast.LENGTH_SHORT).show();
                return false;
            // In search mode this clears the list, resets Ads.count to 0, hides the player
            // bar unless something is playing, may show an interstitial and goes back to the
            // drawer icon. Otherwise it opens the drawer.
            case android.R.id.home:
                if (actionBarStatus == 1){
                    ArrayList<jsonElements> emptyList = new ArrayList<jsonElements>();
                    Ads.count = 0;
                    // The list is emptied by setting a new adapter on an empty list; jsonArray
                    // itself is left unchanged.
                    listView.setAdapter(new adapterCustom(context,activity,emptyList));
                    if (PlayerApplication.playing == 0) {
                        ViewGroup.LayoutParams params = playerConstraintLayout.getLayoutParams();
                        params.height = 1;
                        playerConstraintLayout.setLayoutParams(params);
                    }
                    // This uses Ads.mInterstitialAd, while the floating button uses
                    // Ads.mInterstitialAdFlob.
                    if (Ads.mInterstitialAd.isLoaded()){
                        Ads.mInterstitialAd.show();
                    }
                    actionBarStatus = 0;
                    actionBar.setHomeAsUpIndicator(R.drawable.ic_menu);

                }else {

                    drawer.openDrawer(Gravity.START);
                }return false;

        }



        return false;
    }
    /**
     * Shows a rating dialog. A rating of 3.5 or more stores preferences.userRated as "1" and opens
     * the store page, while 3.0 only shows a thank-you toast. Both Rate and Cancel dismiss the
     * dialog.
     */
    private void rateUs(){

        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.rating);

        Button rate = (Button)dialog.findViewById(R.id.rate);
        Button cancel = (Button)dialog.findViewById(R.id.cancel);
        final RatingBar ratingBar = (RatingBar)dialog.findViewById(R.id.rating_bar);


        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (ratingBar.getRating() >= 3.5){
                    SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    editor.putString(preferences.userRated, "1");
                    // apply writes the preference in the background without blocking the click.
                    editor.apply();
                    launchMarket();

                }
                else {

                    Toast.makeText(context, "Thank you for your feedback", Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();

            }
        });

        dialog.show();

    }
    private void launchMarket() {
        // A market: URI for this app's own package; if no app can open it, the exception is
        // swallowed and nothing happens.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (Exception e) {

        }
    }

    /**
     * Handles three drawer items. Share sends plain text with a store link through a chooser, and
     * rate opens rateUs(). Player replaces the content with PlayerFragment on the back stack, so
     * Back returns here and onDestroyView first keeps the list state. The drawer is closed and
     * true is returned for any item.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

     if (id == R.id.shareApp) {

         try {
             Intent intent = new Intent(Intent.ACTION_SEND);
             intent.setType("text/plain");
             intent.putExtra(Intent.EXTRA_SUBJECT, "Music Downloader");
             String sAux = "\nLet me recommend you this music downloader application\n\n";
             sAux = sAux + "https://play.google.com/store/apps/details?id=" + "com.musicdownload.effectsSound" + "\n\n";
             intent.putExtra(Intent.EXTRA_TEXT, sAux);
             startActivity(Intent.createChooser(intent, "Share via"));
         } catch (Exception e) {
         }

         } else if (id == R.id.rateUs) {

             rateUs();

         } else if (id == R.id.player) {

             getFragmentManager().beginTransaction()
                     .replace(android.R.id.content, new PlayerFragment())
                     .addToBackStack(null).commit();
         }
        drawer.closeDrawer(Gravity.START);
        return true;
    }
    /**
     * Saves the bundle of saveState() under "listview.state", the form onCreateView reads back.
     * listView is static, so this is the state of the most recently created list.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("listview.state", saveState());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Keeps the list state in the field, because the instance survives on the back stack and
        // onCreateView restores it when the view returns.
        savedState = saveState();
    }
    /**
     * Wraps the list view's state in a bundle under "listview.state"; listView must be non-null
     * when this runs.
     */
    private Bundle saveState() {
        Bundle state = new Bundle();

        state.putParcelable("listview.state", listView.onSaveInstanceState());
        return state;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
            // Playback is paused whenever this fragment pauses, even if nothing is playing, and
            // the button goes back to the play icon.
            PlayerApplication.stopM();
            playPause.setBackground(getResources().getDrawable(R.drawable.playimg));
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
