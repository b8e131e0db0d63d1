/*
 * Fragment for the buyer part of a contract form: a buyer-name label, commission-rate and
 * contact-person fields, and a button that opens a selection dialog. Its views and buyercode sit
 * in static fields so ContractNote can read them when saving and fill them when loading a stored
 * contract. The view fields are assigned only once onCreateView has run, so any reader needs this
 * fragment's view created first.
 */
package com.jaldetra.fundwinbroker;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

public class ContractBuyer extends Fragment {

    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageButton imageButtonSelectBuyer;
    /**
     * Static so ContractNote's tasks reach these views without a reference to the fragment; each
     * onCreateView overwrites them with the newest inflated views.
     */
    public static TextView textViewBuyerName;
    public static EditText editTextBuyerCommRate, editTextBuyerContactPerson;
    private String mParam1;
    private String mParam2;
    /**
     * Zero means no buyer chosen: ContractNote refuses to save while it is 0 or equal to the
     * seller code, and GetDetails sets it from a stored contract.
     */
    public static int buyercode;

    public ContractBuyer() {
        // Required empty public constructor
    }

    /**
     * The two strings go into the arguments bundle, which onCreate copies back into mParam1 and
     * mParam2.
     */
    public static ContractBuyer newInstance(String param1, String param2) {
        ContractBuyer fragment = new ContractBuyer();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.fragment_contract_buyer, container, false);

        // Views must be found first, because the listener is attached to imageButtonSelectBuyer,
        // which is null until initializecomp assigns it.
        initializecomp(view);
        addclicklistner();

        return view;
    }

    private void addclicklistner() {
        imageButtonSelectBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                acdialog acdialog = new acdialog();
                // The hosting activity and the tag CONTRACTBUYER are handed to
                // acdialog.showdialog.
                acdialog.showdialog(getActivity(), "CONTRACTBUYER");
            }
        });
    }

    private void initializecomp(View view) {
        imageButtonSelectBuyer = view.findViewById(R.id.imageButton2);
        textViewBuyerName = view.findViewById(R.id.textView5);
        editTextBuyerCommRate = view.findViewById(R.id.editText6);
        editTextBuyerContactPerson = view.findViewById(R.id.editTextBillRate);
    }

    /**
     * Does nothing while mListener is null.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
