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

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link ContractSeller#newInstance} factory method to
 * create an instance of this fragment.
 */
public class ContractSeller extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Static, so it is shared by every instance and outlives the fragment. ContractNoteList zeroes
     * it before opening a new contract.
     */
    public static int sellercode;
    private String mParam1;
    private String mParam2;
    ImageButton imageButtonSelectSeller;

    /**
     * These static views point at the views from the most recent onCreateView, since
     * initializecomp reassigns them each time.
     */
    public static TextView textViewSellerName;
    public static EditText editTextSellerCommRate,editTextSellerContactPerson;

    private OnFragmentInteractionListener mListener;

    public ContractSeller() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment ContractSeller.
     */
    public static ContractSeller newInstance(String param1, String param2) {
        // Parameters go in the arguments Bundle, which the fragment keeps across recreation. They
        // are read back in onCreate.
        ContractSeller fragment = new ContractSeller();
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
        // Inflate the layout for this fragment
        View rootview= inflater.inflate(R.layout.fragment_contract_seller, container, false);
        // Views must be looked up before listeners are attached, or imageButtonSelectSeller is
        // still null.
        initializecomp(rootview);
        addclicklistner();

        return  rootview;
    }

    private void addclicklistner()
    {


        imageButtonSelectSeller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    // The "CONTRACTSELLER" tag is passed to acdialog as given.
                    new acdialog().showdialog(getActivity(),"CONTRACTSELLER");
            }
        });

    }

    private void  initializecomp(View rootview){


        imageButtonSelectSeller=rootview.findViewById(R.id.imageButton2);


        textViewSellerName=rootview.findViewById(R.id.textView5);
        editTextSellerCommRate=rootview.findViewById(R.id.editText6);
        editTextSellerContactPerson=rootview.findViewById(R.id.editTextBillRate);




    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
