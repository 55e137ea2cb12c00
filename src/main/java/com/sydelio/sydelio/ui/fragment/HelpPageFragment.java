/*
 * Shows one of four help pages, chosen by an index passed through the arguments bundle. onCreate
 * reads the index, then onCreateView fills an image, a title and an HTML body from the matching
 * resource array and makes the whole page clickable. onAttach requires the host activity to
 * receive those clicks, and onDetach drops that reference.
 */
package com.sydelio.sydelio.ui.fragment;

import android.app.Activity;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydelio.sydelio.R;

public class HelpPageFragment extends Fragment {

    /**
     * Zero-based; stays 0 when no arguments are set, so the first page shows.
     */
    private int pageIndex;
    HelpFragmentListener mListener;

    /**
     * The index travels in the arguments bundle and is read back in onCreate.
     */
    public static HelpPageFragment newInstance(int pageNumber) {
        HelpPageFragment mHelpPageFragment = new HelpPageFragment();
        Bundle args = new Bundle();
        args.putInt("pageNumber", pageNumber);
        mHelpPageFragment.setArguments(args);
        return mHelpPageFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mRootView = inflater.inflate(R.layout.fragment_help, container, false);
        TextView titleTextView = (TextView) mRootView.findViewById(R.id.titleTextView);
        TextView bodyTextView = (TextView) mRootView.findViewById(R.id.bodyTextView);
        ImageView mImageView = (ImageView) mRootView.findViewById(R.id.imageView);

        TypedArray help;
        // Indexes 0 to 3 map to help_page_1 through help_page_4; any other value returns the bare
        // layout with no content and no click listener.
        switch(pageIndex) {
            case(0): help = getResources().obtainTypedArray(R.array.help_page_1); break;
            case(1): help = getResources().obtainTypedArray(R.array.help_page_2); break;
            case(2): help = getResources().obtainTypedArray(R.array.help_page_3); break;
            case(3): help = getResources().obtainTypedArray(R.array.help_page_4); break;
            default: return mRootView;
        }
        // Each help array holds the image at index 0, the title at 1 and an HTML body string at 2.
        mImageView.setImageDrawable(help.getDrawable(0));
        mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        titleTextView.setText(help.getString(1));
        bodyTextView.setText(Html.fromHtml(help.getString(2)));
        help.recycle();

        mRootView.setOnClickListener(new HelpPageClickListener(this));
        return mRootView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A failed cast is rethrown with a message naming the activity and the interface it
            // lacks.
            mListener = (HelpFragmentListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement HelpFragmentListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("pageNumber");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the detached fragment holds no reference to the activity.
        mListener = null;
    }
}
