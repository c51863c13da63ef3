/*
 * Shows a search bar that does not search by itself: tapping the bar opens SearchActivity, where
 * the search takes place. init sets the search icon, hides the clear button and asks for the soft
 * keyboard. onPrepareOptionsMenu hides the menu's own search and refresh items while this fragment
 * is shown.
 */
package com.example.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.torteren.mobilenumbertracker.calleridanddialer.R;
import com.torteren.mobilenumbertracker.calleridanddialer.SearchActivity;

public class SearchFragment extends Fragment {
    public static String data3 = "API_C2L/1";
    View rootView;
    private ImageView leftAction;
    Boolean searchEnabled = false;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_search, container, false);

        init();

        return rootView;

    }


    public void init() {
        // Needed so that onPrepareOptionsMenu is called for this fragment.
        setHasOptionsMenu(true);

        leftAction = (ImageView) rootView.findViewById(R.id.left_action);

        leftAction.setImageResource(R.drawable.ic_search_black_24dp);

        ImageView clearText = (ImageView) rootView.findViewById(R.id.clear_btn);

        // The clear button stays hidden because no text is typed in this bar.
        clearText.setVisibility(View.GONE);

        EditText searchBar = (EditText) rootView.findViewById(R.id.search_bar_text);

        // getActivity is not null here, because onCreateView runs only while the fragment is
        // attached.
        InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // SHOW_IMPLICIT is only a request, and the system may choose not to show the keyboard.
        inputMethodManager.showSoftInput(searchBar, InputMethodManager.SHOW_IMPLICIT);

        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                    // Every tap opens a new SearchActivity.
                    Intent intent = new Intent(getContext(), SearchActivity.class);
                    startActivity(intent);

            }
        });

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // The host menu must contain both items, because findItem's result is used without a null
        // check.
        menu.findItem(R.id.nav_search).setVisible(false);
        menu.findItem(R.id.nav_refresh).setVisible(false);
        super.onPrepareOptionsMenu(menu);


    }




}
