// Stand-in for the search view library (not served by the registry): a search box that opens
// from a menu item, reports typing and submits to its listener, and lists suggestions under it.
package com.miguelcatalan.materialsearchview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

public class MaterialSearchView extends LinearLayout {
    private final EditText searchText;
    private final ListView suggestionsList;
    private OnQueryTextListener listener;
    private Drawable suggestionIcon;

    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);

        boolean onQueryTextChange(String newText);
    }

    public MaterialSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        searchText = new EditText(context);
        searchText.setSingleLine(true);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchText.setHint("Search");
        suggestionsList = new ListView(context);
        suggestionsList.setVisibility(GONE);
        addView(searchText);
        addView(suggestionsList);
        setVisibility(GONE);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (listener != null) {
                    listener.onQueryTextChange(s.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchText.setOnEditorActionListener((v, actionId, event) -> {
            submit();
            return true;
        });
    }

    /** An empty box submits nothing; a listener that returns false lets the box close. */
    private void submit() {
        String query = searchText.getText().toString();
        if (!TextUtils.isEmpty(query.trim()) && (listener == null || !listener.onQueryTextSubmit(query))) {
            closeSearch();
            searchText.setText(null);
        }
    }

    public void setMenuItem(MenuItem menuItem) {
        menuItem.setOnMenuItemClickListener(item -> {
            showSearch();
            return true;
        });
    }

    public void showSearch() {
        setVisibility(VISIBLE);
        searchText.requestFocus();
    }

    public void closeSearch() {
        suggestionsList.setVisibility(GONE);
        setVisibility(GONE);
    }

    public void setEllipsize(boolean ellipsize) {
        searchText.setEllipsize(ellipsize ? TextUtils.TruncateAt.END : null);
    }

    public void setSuggestionIcon(Drawable drawable) {
        suggestionIcon = drawable;
    }

    /**
     * Lists every suggestion as given; the library's adapter also filters them against the typed
     * text.
     */
    public void setSuggestions(String[] suggestions) {
        suggestionsList.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, suggestions) {
            @Override
            public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
                android.widget.TextView row = (android.widget.TextView) super.getView(position, convertView, parent);
                row.setCompoundDrawablesWithIntrinsicBounds(suggestionIcon, null, null, null);
                return row;
            }
        });
        suggestionsList.setVisibility(suggestions.length > 0 ? VISIBLE : GONE);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        suggestionsList.setOnItemClickListener(listener);
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.listener = listener;
    }
}
