/*
 * Fragment for the item part of a contract: item name, date, quality, quantity, bharti, bill
 * number, bill rate and remark. Its views and pd_code are static so ContractNote's save and load
 * tasks can reach them. For a new contract the date label is prefilled with today's date. Tapping
 * the label opens a date picker that writes the chosen day back in the same dd/MM/yyyy form, which
 * the save tasks parse.
 */
package com.jaldetra.fundwinbroker;

import android.app.DatePickerDialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ContractItem extends Fragment {
    /**
     * Static so ContractNote reads and fills them directly; each onCreateView replaces them with
     * the latest inflated views.
     */
    public static EditText editTextBharti, editTextQuality, editTextQty, editTextBillno, editTextRemark, editTextBillRate;
    private OnFragmentInteractionListener mListener;
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    ImageButton imageButtonItem;
    public static TextView textViewItemName, textViewDate;
    /**
     * Zero means no item chosen; the save button requires it to be nonzero, and GetDetails sets it
     * from a stored contract.
     */
    public static int pd_code;
    private String mParam1;
    private String mParam2;


    public ContractItem() {
        // Required empty public constructor
    }

    public static ContractItem newInstance(String param1, String param2) {
        ContractItem fragment = new ContractItem();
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
        View view = inflater.inflate(R.layout.fragment_contract_item, container, false);
        initializecomp(view);
        addclicklistner();
        // Depends on ContractNote.contractno already holding the value from the intent; for an
        // existing contract the date is filled by GetDetails instead.
        if (ContractNote.contractno == 0) {
            // This pattern must match the one the save tasks parse, or saving fails with a
            // ParseException and the error toast.
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String currentDateandTime = sdf.format(new Date());
            textViewDate.setText(currentDateandTime);
        }
        return view;
    }

    private void addclicklistner() {
        imageButtonItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showitemdialog showitemdialog = new showitemdialog();
                showitemdialog.showdialog(getActivity(), "CONTRACTITEM");
            }
        });
        textViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showdatedialog();
            }
        });
    }
    /**
     * The picker always opens on today, not on the date currently shown, because myCalendar is a
     * fresh Calendar instance.
     */
    public void showdatedialog() {
        final SimpleDateFormat postFormater = new SimpleDateFormat(
                "dd/MM/yyyy");

        final Calendar myCalendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                // monthOfYear is zero-based, as Calendar expects: picking 5 March gives 2, which
                // Calendar.MONTH reads as March and the formatter prints as 05/03 with the year.
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // newDate keeps the current time of day, but the dd/MM/yyyy pattern drops it, so
                // only the day reaches the label.
                Calendar newDate = Calendar.getInstance();
                newDate.set(year, monthOfYear, dayOfMonth);
                textViewDate.setText(postFormater.format(newDate.getTime()));
            }
        };

        // getContext requires the fragment to be attached; R.style.DialogTheme styles the picker.
        new DatePickerDialog(getContext(),R.style.DialogTheme, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * imageButton2 and textView5 are the same ids ContractBuyer uses, but each lookup searches
     * only this fragment's own inflated view.
     */
    private void initializecomp(View view) {
        imageButtonItem = view.findViewById(R.id.imageButton2);
        textViewItemName = view.findViewById(R.id.textView5);
        editTextQuality = view.findViewById(R.id.editText7);
        editTextQty = view.findViewById(R.id.editText6);
        editTextBharti = view.findViewById(R.id.editText8);
        editTextBillRate = view.findViewById(R.id.editTextBillRate);
        editTextBillno = view.findViewById(R.id.editText9);
        editTextRemark = view.findViewById(R.id.editText14);
        textViewDate = view.findViewById(R.id.textView16);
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
