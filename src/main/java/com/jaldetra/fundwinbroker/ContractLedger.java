/*
 * Shows one account's contracts for a financial year in a scrolling list and turns the same rows
 * into a brokerage bill PDF that can be previewed or shared. onCreate reads the account code, name
 * and city from the intent, sets the default period from universal.yearcode, and starts AllTask.
 * AllTask queries the database off the main thread and then replaces the contents of
 * contractledgeritemsArrayList, the list object the adapter displays. Picking a date range sets
 * parameterquery and the printed period, then runs AllTask again. generatepdf walks that list,
 * which the query orders by item name, writing contract rows, per-item subtotals, a grand total,
 * an item summary, bank details and a signature.
 */
package com.jaldetra.fundwinbroker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.amulyakhare.textdrawable.TextDrawable;
import com.itextpdf.text.BaseColor;
import com.itextpdf.text.Chunk;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Element;
import com.itextpdf.text.Font;
import com.itextpdf.text.FontFactory;
import com.itextpdf.text.Image;
import com.itextpdf.text.PageSize;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.Phrase;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.BaseFont;
import com.itextpdf.text.pdf.PdfPCell;
import com.itextpdf.text.pdf.PdfPTable;
import com.itextpdf.text.pdf.PdfWriter;
import com.leavjenn.smoothdaterangepicker.date.SmoothDateRangePickerFragment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Fields here are shared between onCreate, the click handlers, AllTask and generatepdf, all of
 * which run their list and view work on the main thread.
 */
public class ContractLedger extends AppCompatActivity {
    /**
     * Created in onCreate over contractledgeritemsArrayList and notified by AllTask whenever that
     * list's contents change.
     */
    ContractLedgerAdapter contractLedgerAdapter;
    RecyclerView recyclerView;
    TextView textViewName;
    ImageView imageViewIc;
    /**
     * Account code from the "pcode" extra; 0 or no extras means no header and no fetch. The query
     * uses it to decide, per contract, whether this account is the buyer or the seller.
     */
    int p_code;
    TextView textViewCity;
    /**
     * uptodate is printed in the PDF header as day/month/year; p_name also names the PDF file, and
     * p_city is printed as the place.
     */
    String uptodate,p_city,p_name;
    /**
     * Extra SQL condition appended after the account, company and year filters; it stays empty
     * until a range is picked, so the first fetch covers the whole year code.
     */
    String parameterquery="";
    /**
     * Set by the preview or share click just before generatepdf runs; "share" sends the file, any
     * other value opens the viewer.
     */
    String shareorpreview;
    ImageView imageViewShare,imageViewBack;
    ImageView imageViewPreView;
    FloatingActionButton floatingActionButton;
    ImageView imageViewDate;
    /**
     * Start of the printed period, day/month/year, paired with uptodate.
     */
    String fromdate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();

        // clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // finally change the color
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.parseColor("#f9b11e"));
        }
        // The layout must be inflated before initializcomp, since findViewById returns null
        // without it.
        setContentView(R.layout.activity_contract_ledger);
        initializcomp();
        // For a year code whose first four characters are 2023 and last four 2024, the period
        // becomes "1/04/2023" to "31/03/2024".
        fromdate="1/04/"+universal.yearcode.substring(0,4);
        uptodate="31/03/"+universal.yearcode.substring(universal.yearcode.length()-4);
        // The adapter keeps a reference to this list, so later clear and addAll calls on it show
        // up after notifyDataSetChanged without making a new adapter.
        contractLedgerAdapter =new ContractLedgerAdapter(ContractLedger.this,contractledgeritemsArrayList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(contractLedgerAdapter);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            p_code = extras.getInt("pcode");
            // A code of 0 leaves the name, city and badge empty and skips the fetch, so the list
            // stays empty.
            if (p_code != 0) {
                p_city = extras.getString("pcity");
                p_name = extras.getString("pname");
                textViewName.setText(extras.getString("pname"));
                textViewCity.setText(extras.getString("pcity"));
                // Builds a round badge from the first letter of the name, upper-cased;
                // substring(0,1) needs the name extra to be non-empty.
                TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.parseColor("#8D662F")).useFont(Typeface.DEFAULT).fontSize(60).bold().toUpperCase().endConfig().buildRound(textViewName.getText().toString().substring(0,1), Color.parseColor("#FDB31E"));
                imageViewIc.setImageDrawable(drawable);
                // The first fetch uses the empty parameterquery, so it loads every contract of the
                // year code for this account.
                new AllTask(ContractLedger.this).execute();
            }
        }
        imageViewDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The last three arguments open the picker at 1 April of the first year in the
                // year code.
                SmoothDateRangePickerFragment smoothDateRangePickerFragment = SmoothDateRangePickerFragment.newInstance(
                        new SmoothDateRangePickerFragment.OnDateRangeSetListener() {
                            @Override
                            public void onDateRangeSet(SmoothDateRangePickerFragment view,
                                                       int yearStart, int monthStart,
                                                       int dayStart, int yearEnd,
                                                       int monthEnd, int dayEnd) {
                                // The picker reports months from 0 like Calendar, so both are
                                // moved to 1-12; picking 5 January gives monthStart 0, which
                                // becomes 1.
                                monthStart=monthStart+1;
                                int monthendint=monthEnd+1;
                                // query dates are month/day/year, display dates are day/month/year
                                String enddate=monthendint+"/"+dayEnd+"/"+yearEnd;
                                String startdate=monthStart+"/"+dayStart+"/"+yearStart;
                                // Picking 1 to 30 April 2023 gives " and
                                // contractdetail.CONTRACTDATE Between '4/1/2023' and '4/30/2023'",
                                // which AllTask appends to its WHERE clause.
                                parameterquery=" and contractdetail.CONTRACTDATE Between '"+startdate+"' and '"+enddate+"'";
                                // Both lists are cleared before the new task starts; AllTask
                                // fills the rows again when it ends.
                                contractledgeritemsArrayList.clear();
                                bottomatableArrayList.clear();
                                // execute returns at once; the two period strings below are set on
                                // the main thread before the task's result arrives and are read
                                // only by generatepdf.
                                new AllTask(ContractLedger.this).execute();
                                // With the April example these become "1/4/2023" and "30/4/2023",
                                // printed in the bill header.
                                fromdate=dayStart+"/"+monthStart+"/"+yearStart;
                                uptodate=dayEnd+"/"+monthendint+"/"+yearEnd;
                            }
                        }, Integer.parseInt(universal.yearcode.substring(0,4)), Calendar.APRIL, 1);

                // Only day, month and year are changed, so both limits keep the current time of
                // day.
                Calendar calendarmin = Calendar.getInstance();
                calendarmin.set(Calendar.DAY_OF_MONTH, 1);
                // The limits keep the pick inside the financial year, from 1 April of the first
                // year to 31 March of the last.
                calendarmin.set(Calendar.MONTH, Calendar.APRIL);
                calendarmin.set(Calendar.YEAR, Integer.parseInt(universal.yearcode.substring(0,4)));
                smoothDateRangePickerFragment.setMinDate(calendarmin);

                Calendar calendarmax = Calendar.getInstance();
                calendarmax.set(Calendar.DAY_OF_MONTH, 31);
                calendarmax.set(Calendar.MONTH, Calendar.MARCH);
                calendarmax.set(Calendar.YEAR, Integer.parseInt(universal.yearcode.substring((universal.yearcode.length()-4))));
                smoothDateRangePickerFragment.setMaxDate(calendarmax);

                smoothDateRangePickerFragment.setAccentColor(Color.parseColor("#ffb61f"));
                // Uses the platform fragment manager.
                smoothDateRangePickerFragment.show(getFragmentManager(), "smoothDateRangePicker");
            }
        });
        imageViewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen and returns to the one that started it.
                finish();
            }
        });
        imageViewPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any IO or PDF error is only printed to the log; the user sees no message and no
                // viewer opens.
                try {
                    shareorpreview="pre";
                    generatepdf();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        });
        imageViewShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as preview, but the finished file is offered to other apps instead of the
                // viewer.
                try {
                    shareorpreview="share";
                    generatepdf();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (DocumentException e) {
                    e.printStackTrace();
                }
            }
        });
                // Opens the contract note screen for a new contract: the static codes on
                // ContractItem, ContractSeller and ContractBuyer are reset to 0 and contractno 0
                // is passed, unlike a row tap, which passes the tapped contract's number.
                floatingActionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent =new Intent(ContractLedger.this,ContractNote.class);
                        ContractItem.pd_code=0;
                        ContractSeller.sellercode=0;
                        ContractBuyer.buyercode=0;
                        intent.putExtra("contractno",0);
                        startActivity(intent);
                    }
                });
    }



    /**
     * Binds the header views, list and buttons; it must run after setContentView.
     */
    private void initializcomp() {
        recyclerView=findViewById(R.id.recyclerView);
        textViewName=findViewById(R.id.textView6);
        imageViewIc=findViewById(R.id.imageView7);
        textViewCity=findViewById(R.id.textView29);
        imageViewShare=findViewById(R.id.imageView5);
        imageViewBack=findViewById(R.id.imageView8);
        imageViewPreView=findViewById(R.id.imageView12);
        floatingActionButton=findViewById(R.id.floatingActionButton);
        imageViewDate=findViewById(R.id.imageView19);
    }

    /**
     * One entry per item group, filled while generatepdf writes each subtotal row and then read to
     * build the item summary table; cleared at the start of each PDF and on each date pick.
     */
    ArrayList<bottomatable> bottomatableArrayList=new ArrayList<>();
    /**
     * Builds the bill from contractledgeritemsArrayList into FUNDWINBROKER/<p_name>.pdf on
     * external storage, then shares or previews it according to shareorpreview. The grouping by
     * item works because AllTask orders rows by item name; rows of one item that were not adjacent
     * would get separate subtotals. IO and PDF errors are passed to the caller.
     */
    public void generatepdf() throws IOException, DocumentException {

        Font myFont, myFont1;

        // a bill needs at least one contract
        if (contractledgeritemsArrayList.isEmpty()) {
            Toast.makeText(this, "NO CONTRACTS", Toast.LENGTH_SHORT).show();
            return;
        }

        // item totals are rebuilt for every generated document
        bottomatableArrayList.clear();

        //creating new document
        Document document = new Document(PageSize.A4, 10, 10, 10, 10);


        // A failed mkdirs is only logged; createNewFile below then throws an IOException for the
        // missing folder, which the click handlers print.
        File folder = new File(Environment.getExternalStorageDirectory(), "FUNDWINBROKER");
        boolean success = true;
        if (!folder.exists()) {
            success = folder.mkdirs();
        }
        if (!success) {
            Log.d("App", "failed to create directory");
        }
        // The name depends only on the account name, so a new bill for the same account replaces
        // the earlier file.
        String file = new File(folder, p_name+".pdf").getPath();
        File pdfFile = new File(file);
        if (pdfFile.exists()) {
            pdfFile.delete();
            pdfFile.createNewFile();
        } else {
            pdfFile.createNewFile();
        }

        // The writer must be attached before document.open, or nothing added afterwards is written
        // to the file.
        PdfWriter writer = PdfWriter.getInstance(document, new FileOutputStream(pdfFile.getAbsoluteFile()));
        document.open();

        String fontpath = "assets/fonts/MontserratBold.ttf";
        // bf, the embedded bold face, is used for headings, subtotals and totals; bf1, the regular
        // face below, for ordinary contract rows.
        BaseFont bf = BaseFont.createFont(fontpath, "UTF-8", BaseFont.EMBEDDED);
        myFont = new Font(bf, 18);
        //setting font for testing document
        String fontpath1 = "assets/fonts/MontserratRegular.ttf";
        BaseFont bf1 = BaseFont.createFont(fontpath1, "UTF-8", BaseFont.EMBEDDED);
        myFont1 = new Font(bf1, 11);//main Head Font


        Font normalbold = FontFactory.getFont("Helvetica-Bold", 18);
        Font normalFontBlack = FontFactory.getFont("Helvetica", 10);

        //Created a paragraph/Chunks and inserted the paragraph into the document.
        Paragraph p1 = new Paragraph();
        // Company header built from the values held in universal: name, a footer line, address,
        // city, state, phone and email.
        p1.add(new Chunk(universal.cname, myFont));
        p1.setAlignment(Element.ALIGN_CENTER);

        p1.add(new Chunk("\n "));
        p1.add(new Chunk(universal.foot, myFont1));

        p1.add(new Chunk("\n "));
        p1.add(new Chunk(universal.add1 +" "+ universal.add2 +" "+ universal.add3+"\n"+universal.pcity+" "+universal.pstate, myFont1));

        p1.add(new Chunk("\n "));
        p1.add(new Chunk("Contact : " +universal.phone +", Email : " +universal.email, myFont1));

        p1.add(new Chunk("\n "));
        p1.add(new Chunk("\n "));
        p1.add(new Chunk("BROKERAGE BILL", new Font(bf, 15)));

        p1.add(new Chunk("\n "));
        // Shows either the whole year from onCreate or the last range picked.
        p1.add(new Chunk("From : "+fromdate +"   Upto: "+uptodate, myFont1));

        p1.add(new Chunk("\n "));
        document.add(p1);



        // Contract dates are printed as day/month/year in the rows.
        SimpleDateFormat sdfo = new SimpleDateFormat("dd/MM/yyyy");


        Paragraph p2 = new Paragraph();
        p2.add(new Chunk("To "+p_name, new Font(bf, 12)));
        p2.setAlignment(Element.ALIGN_LEFT);

        p2.add(new Chunk("\n "));
        p2.add(new Chunk("Place : "+p_city, new Font(bf, 12)));

        p2.add(new Chunk("\n "));

        document.add(p2);

        //creating new Table 1

        PdfPTable billtable = new PdfPTable(new float[]{.3f,.7f,1f,2.5f,1.5f,1f,1f,1f,1f});
        billtable.setWidthPercentage(100);
        // The 20 points taken off match the 10-point left and right margins; the locked width
        // below makes this total win over the percentage.
        billtable.setTotalWidth(PageSize.A4.getWidth()-20);

        billtable.setLockedWidth(true);


        // The header cells are added in this order, and that order fixes which column each later
        // cell lands in.
        PdfPCell firsntcel,secondcel,thidrcel,FourthCell,FivthCell,SixCell,SevenCell,EightCell,NineCel;

        firsntcel =new PdfPCell(new Phrase("SR#",new Font(bf, 9)));
        firsntcel.setBackgroundColor(new BaseColor(231,190,152));
        firsntcel.setBorder(Rectangle.NO_BORDER);
        firsntcel.setMinimumHeight(30);
        firsntcel.setHorizontalAlignment(Element.ALIGN_LEFT);
        firsntcel.setVerticalAlignment(Element.ALIGN_MIDDLE);


        // Column for TrnType, which the query sets to 'Buy' or 'Sell'.
        secondcel =new PdfPCell(new Phrase("TP",new Font(bf, 10)));
        secondcel.setBackgroundColor(new BaseColor(231,190,152));
        secondcel.setBorder(Rectangle.NO_BORDER);
        secondcel.setPaddingLeft(10);
        secondcel.setMinimumHeight(30);
        secondcel.setVerticalAlignment(Element.ALIGN_MIDDLE);

        thidrcel =new PdfPCell(new Phrase("DATE",new Font(bf, 10)));
        thidrcel.setBackgroundColor(new BaseColor(231,190,152));
        thidrcel.setBorder(Rectangle.NO_BORDER);
        thidrcel.setMinimumHeight(20);
        thidrcel.setVerticalAlignment(Element.ALIGN_MIDDLE);

        FourthCell =new PdfPCell(new Phrase("ACCOUNT NAME",new Font(bf, 10)));
        FourthCell.setBackgroundColor(new BaseColor(231,190,152));
        FourthCell.setBorder(Rectangle.NO_BORDER);
        FourthCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        FivthCell =new PdfPCell(new Phrase("ITEMNAME",new Font(bf, 10)));
        FivthCell.setBackgroundColor(new BaseColor(231,190,152));
        FivthCell.setBorder(Rectangle.NO_BORDER);
        FivthCell.setHorizontalAlignment(Element.ALIGN_LEFT);
        FivthCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        SixCell =new PdfPCell(new Phrase("QTY",new Font(bf, 10)));
        SixCell.setBackgroundColor(new BaseColor(231,190,152));
        SixCell.setBorder(Rectangle.NO_BORDER);
        SixCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        SixCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        SevenCell =new PdfPCell(new Phrase("BILL RATE",new Font(bf, 10)));
        SevenCell.setBackgroundColor(new BaseColor(231,190,152));
        SevenCell.setBorder(Rectangle.NO_BORDER);
        SevenCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        SevenCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        EightCell =new PdfPCell(new Phrase("BROK. RATE",new Font(bf, 9)));
        EightCell.setBackgroundColor(new BaseColor(231,190,152));
        EightCell.setBorder(Rectangle.NO_BORDER);
        EightCell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        EightCell.setVerticalAlignment(Element.ALIGN_MIDDLE);

        NineCel =new PdfPCell(new Phrase("BROK. AMOUNT",new Font(bf, 9)));
        NineCel.setBackgroundColor(new BaseColor(231,190,152));
        NineCel.setBorder(Rectangle.NO_BORDER);
        NineCel.setMinimumHeight(30);
        NineCel.setHorizontalAlignment(Element.ALIGN_RIGHT);
        NineCel.setVerticalAlignment(Element.ALIGN_MIDDLE);

        // The nine header cells fill exactly one row of the nine-column table.
        billtable.addCell(firsntcel);
        billtable.addCell(secondcel);
        billtable.addCell(thidrcel);
        billtable.addCell(FourthCell);
        billtable.addCell(FivthCell);
        billtable.addCell(SixCell);
        billtable.addCell(SevenCell);
        billtable.addCell(EightCell);
        billtable.addCell(NineCel);

        // Running sums for the current item group only; they are written out and set back to zero
        // each time the item name changes.
        Double BrokerageAmount=0.0;
        Double TotalQty=0.0;
        // There is at least one fetched row, checked above. groupitem holds the item of the group
        // being summed. It starts at the first row so that no subtotal is written before that row.
        String groupitem=contractledgeritemsArrayList.get(0).ItemName;
        // Numbers contract rows only, not subtotal rows, and picks the stripe: odd numbers get
        // white, even a light tint.
        int srnumber=1;
        BaseColor backcolor;
        for(contractledgeritems ledgeritem : contractledgeritemsArrayList ){

            if (srnumber%2==1){
                backcolor =new BaseColor(255,255,255);
            }else {
                backcolor =new BaseColor(252,240,228);
            }
            // A matching item name needs no extra row; the sums below still take in this contract.
            // ItemName of the first row must not be null, since equals is called on it.
            if(groupitem.equals(ledgeritem.ItemName)){

            }else{
                // subtotal row for the previous item
                BaseColor subtotalcolor =new BaseColor(255,255,255);
                PdfPCell srnumbes,acname,date,buyerpartyname,itemname,qty,rate,brokerrage,brkrage;
                srnumbes =new PdfPCell(new Phrase("",new Font(bf1, 8)));
                srnumbes.setBackgroundColor(subtotalcolor);
                srnumbes.setBorder(Rectangle.NO_BORDER);
                srnumbes.setPaddingLeft(3);
                srnumbes.setMinimumHeight(20);
                srnumbes.setHorizontalAlignment(Element.ALIGN_LEFT);

                acname =new PdfPCell(new Phrase("",new Font(bf1, 8)));
                acname.setBackgroundColor(subtotalcolor);
                acname.setBorder(Rectangle.NO_BORDER);
                acname.setPaddingLeft(10);
                acname.setMinimumHeight(20);
                acname.setHorizontalAlignment(Element.ALIGN_LEFT);

                date =new PdfPCell(new Phrase("",new Font(bf1, 8)));
                date.setBackgroundColor(subtotalcolor);
                date.setBorder(Rectangle.NO_BORDER);
                date.setHorizontalAlignment(Element.ALIGN_LEFT);

                buyerpartyname =new PdfPCell(new Phrase("",new Font(bf1, 8)));
                buyerpartyname.setBackgroundColor(subtotalcolor);
                buyerpartyname.setBorder(Rectangle.NO_BORDER);
                buyerpartyname.setHorizontalAlignment(Element.ALIGN_LEFT);

                itemname =new PdfPCell(new Phrase(groupitem,new Font(bf, 9)));
                itemname.setBackgroundColor(subtotalcolor);
                itemname.setBorder(Rectangle.NO_BORDER);
                itemname.setVerticalAlignment(Element.ALIGN_CENTER);
                itemname.setHorizontalAlignment(Element.ALIGN_LEFT);

                // Records the finished group for the summary table before the sums are reset.
                bottomatable bottomatable = new bottomatable();
                bottomatable.itemname=groupitem;
                bottomatable.totalqty=TotalQty;
                bottomatableArrayList.add(bottomatable);

                // zerotoempty leaves the cell blank when the group's quantities sum to 0.
                qty =new PdfPCell(new Phrase(zerotoempty(TotalQty),new Font(bf, 9)));
                qty.setBackgroundColor(subtotalcolor);
                qty.setBorder(Rectangle.NO_BORDER);
                qty.setHorizontalAlignment(Element.ALIGN_RIGHT);
                qty.setVerticalAlignment(Element.ALIGN_CENTER);

                rate =new PdfPCell(new Phrase("",new Font(bf1, 8)));
                rate.setBackgroundColor(subtotalcolor);
                rate.setBorder(Rectangle.NO_BORDER);
                rate.setHorizontalAlignment(Element.ALIGN_RIGHT);

                brokerrage =new PdfPCell(new Phrase("",new Font(bf1, 8)));
                brokerrage.setBackgroundColor(subtotalcolor);
                brokerrage.setBorder(Rectangle.NO_BORDER);
                brokerrage.setHorizontalAlignment(Element.ALIGN_RIGHT);

                brkrage =new PdfPCell(new Phrase(zerotoempty(BrokerageAmount),new Font(bf, 9)));
                brkrage.setBackgroundColor(subtotalcolor);
                brkrage.setVerticalAlignment(Element.ALIGN_CENTER);
                brkrage.setBorder(Rectangle.NO_BORDER);
                brkrage.setHorizontalAlignment(Element.ALIGN_RIGHT);

                billtable.addCell(srnumbes);
                billtable.addCell(acname);
                billtable.addCell(date);
                billtable.addCell(buyerpartyname);
                billtable.addCell(itemname);
                billtable.addCell(qty);
                billtable.addCell(rate);
                billtable.addCell(brokerrage);
                billtable.addCell(brkrage);
                // The new group starts with this row: the sums are reset here and this contract's
                // values are added just below.
                groupitem=ledgeritem.ItemName;
                TotalQty=0.0;
                BrokerageAmount=0.0;
            }
                // Rows A qty 2, A qty 3, B qty 5 give: at the B row a subtotal of 5 for A is
                // written, then TotalQty becomes 5 for B, which the subtotal after the loop
                // prints.
                TotalQty=TotalQty+ledgeritem.ContractQnty;
                BrokerageAmount=BrokerageAmount+ledgeritem.brokeragers;

            PdfPCell srnumbes,acname,date,buyerpartyname,itemname,qty,rate,brokerrage,brkrage;
            srnumbes =new PdfPCell(new Phrase(Integer.toString(srnumber) ,new Font(bf1, 8)));
            srnumbes.setBackgroundColor(backcolor);
            srnumbes.setBorder(Rectangle.NO_BORDER);
            srnumbes.setPaddingLeft(3);
            srnumbes.setMinimumHeight(20);
            srnumbes.setHorizontalAlignment(Element.ALIGN_LEFT);

            // The account column shows the side this account took, Buy or Sell, not a name; the
            // other party's name is in the next column but one.
            acname =new PdfPCell(new Phrase(ledgeritem.TrnType ,new Font(bf1, 8)));
            acname.setBackgroundColor(backcolor);
            acname.setBorder(Rectangle.NO_BORDER);
            acname.setPaddingLeft(10);
            acname.setMinimumHeight(20);
            acname.setHorizontalAlignment(Element.ALIGN_LEFT);

            date =new PdfPCell(new Phrase(sdfo.format(ledgeritem.contractdate),new Font(bf1, 8)));
            date.setBackgroundColor(backcolor);
            date.setBorder(Rectangle.NO_BORDER);
            date.setHorizontalAlignment(Element.ALIGN_LEFT);

            buyerpartyname =new PdfPCell(new Phrase(ledgeritem.partyname,new Font(bf1, 8)));
            buyerpartyname.setBackgroundColor(backcolor);
            buyerpartyname.setBorder(Rectangle.NO_BORDER);
            buyerpartyname.setHorizontalAlignment(Element.ALIGN_LEFT);

            itemname =new PdfPCell(new Phrase(ledgeritem.ItemName,new Font(bf1, 8)));
            itemname.setBackgroundColor(backcolor);
            itemname.setBorder(Rectangle.NO_BORDER);
            itemname.setHorizontalAlignment(Element.ALIGN_LEFT);

            // Zero quantities, rates and amounts print as blank cells through zerotoempty.
            qty =new PdfPCell(new Phrase(zerotoempty(ledgeritem.ContractQnty),new Font(bf1, 8)));
            qty.setBackgroundColor(backcolor);
            qty.setBorder(Rectangle.NO_BORDER);
            qty.setHorizontalAlignment(Element.ALIGN_RIGHT);

            rate =new PdfPCell(new Phrase(zerotoempty(ledgeritem.billrate),new Font(bf1, 8)));
            rate.setBackgroundColor(backcolor);
            rate.setBorder(Rectangle.NO_BORDER);
            rate.setHorizontalAlignment(Element.ALIGN_RIGHT);

            brokerrage =new PdfPCell(new Phrase(zerotoempty(ledgeritem.brokeragerate),new Font(bf1, 8)));
            brokerrage.setBackgroundColor(backcolor);
            brokerrage.setBorder(Rectangle.NO_BORDER);
            brokerrage.setHorizontalAlignment(Element.ALIGN_RIGHT);

            brkrage =new PdfPCell(new Phrase(zerotoempty(ledgeritem.brokeragers),new Font(bf1, 8)));
            brkrage.setBackgroundColor(backcolor);
            brkrage.setBorder(Rectangle.NO_BORDER);
            brkrage.setHorizontalAlignment(Element.ALIGN_RIGHT);

            billtable.addCell(srnumbes);
            billtable.addCell(acname);
            billtable.addCell(date);
            billtable.addCell(buyerpartyname);
            billtable.addCell(itemname);
            billtable.addCell(qty);
            billtable.addCell(rate);
            billtable.addCell(brokerrage);
            billtable.addCell(brkrage);
            // Increases only after a contract row, so subtotals do not change the numbering or the
            // striping.
            srnumber=srnumber+1;

        }

        // subtotal row for the last item
        BaseColor subtotalcolor =new BaseColor(255,255,255);
        PdfPCell srnumbes,acname,date,buyerpartyname,itemname,qty,rate,brokerrage,brkrage;
        srnumbes =new PdfPCell(new Phrase("",new Font(bf1, 8)));
        srnumbes.setBackgroundColor(subtotalcolor);
        srnumbes.setBorder(Rectangle.NO_BORDER);
        srnumbes.setPaddingLeft(3);
        srnumbes.setMinimumHeight(20);
        srnumbes.setHorizontalAlignment(Element.ALIGN_LEFT);

        acname =new PdfPCell(new Phrase("",new Font(bf1, 8)));
        acname.setBackgroundColor(subtotalcolor);
        acname.setBorder(Rectangle.NO_BORDER);
        acname.setPaddingLeft(10);
        acname.setMinimumHeight(20);
        acname.setHorizontalAlignment(Element.ALIGN_LEFT);

        date =new PdfPCell(new Phrase("",new Font(bf1, 8)));
        date.setBackgroundColor(subtotalcolor);
        date.setBorder(Rectangle.NO_BORDER);
        date.setHorizontalAlignment(Element.ALIGN_LEFT);

        buyerpartyname =new PdfPCell(new Phrase("",new Font(bf1, 8)));
        buyerpartyname.setBackgroundColor(subtotalcolor);
        buyerpartyname.setBorder(Rectangle.NO_BORDER);
        buyerpartyname.setHorizontalAlignment(Element.ALIGN_LEFT);

        itemname =new PdfPCell(new Phrase(groupitem,new Font(bf, 9)));
        itemname.setBackgroundColor(subtotalcolor);
        itemname.setBorder(Rectangle.NO_BORDER);
        itemname.setVerticalAlignment(Element.ALIGN_CENTER);
        itemname.setHorizontalAlignment(Element.ALIGN_LEFT);

        bottomatable bottomatable = new bottomatable();
        bottomatable.itemname=groupitem;
        bottomatable.totalqty=TotalQty;
        bottomatableArrayList.add(bottomatable);

        qty =new PdfPCell(new Phrase(zerotoempty(TotalQty),new Font(bf, 9)));
        qty.setBackgroundColor(subtotalcolor);
        qty.setBorder(Rectangle.NO_BORDER);
        qty.setHorizontalAlignment(Element.ALIGN_RIGHT);
        qty.setVerticalAlignment(Element.ALIGN_CENTER);

        rate =new PdfPCell(new Phrase("",new Font(bf1, 8)));
        rate.setBackgroundColor(subtotalcolor);
        rate.setBorder(Rectangle.NO_BORDER);
        rate.setHorizontalAlignment(Element.ALIGN_RIGHT);

        brokerrage =new PdfPCell(new Phrase("",new Font(bf1, 8)));
        brokerrage.setBackgroundColor(subtotalcolor);
        brokerrage.setBorder(Rectangle.NO_BORDER);
        brokerrage.setHorizontalAlignment(Element.ALIGN_RIGHT);

        brkrage =new PdfPCell(new Phrase(zerotoempty(BrokerageAmount),new Font(bf, 9)));
        brkrage.setBackgroundColor(subtotalcolor);
        brkrage.setVerticalAlignment(Element.ALIGN_CENTER);
        brkrage.setBorder(Rectangle.NO_BORDER);
        brkrage.setHorizontalAlignment(Element.ALIGN_RIGHT);

        billtable.addCell(srnumbes);
        billtable.addCell(acname);
        billtable.addCell(date);
        billtable.addCell(buyerpartyname);
        billtable.addCell(itemname);
        billtable.addCell(qty);
        billtable.addCell(rate);
        billtable.addCell(brokerrage);
        billtable.addCell(brkrage);


        // srnumber is now one past the last row number, so with 3 contracts it is 4 and the total
        // row gets the tint, alternating with the white row 3.
        if (srnumber%2==1){
            backcolor =new BaseColor(255,255,255);
        }else {
            backcolor =new BaseColor(252,240,228);
        }

        PdfPCell TotalCounting,TotalQtydata,EmptyBroker,brokerage;
        TotalCounting =new PdfPCell(new Phrase("TOTAL",new Font(bf, 12)));
        TotalCounting.setBackgroundColor(backcolor);
        TotalCounting.setBorder(Rectangle.NO_BORDER);
        TotalCounting.setPaddingLeft(10);
        TotalCounting.setMinimumHeight(20);
        // The colspans of the total row are 5 + 1 + 2 + 1 = 9, which matches the nine columns of
        // billtable. Any row whose cells do not add up to 9 would shift the following cells into
        // the next row.
        TotalCounting.setColspan(5);
        TotalCounting.setHorizontalAlignment(Element.ALIGN_CENTER);
        TotalCounting.setVerticalAlignment(Element.ALIGN_MIDDLE);
        billtable.addCell(TotalCounting);

        Double Grandqty=0.0;
        Double Grandbroker=0.0;
        // Grand totals are summed again over every contract instead of from the subtotals.
        for(contractledgeritems ledgeritem : contractledgeritemsArrayList){
            Grandqty=Grandqty+ledgeritem.ContractQnty;
            Grandbroker=Grandbroker+ledgeritem.brokeragers;
        }
        // Rounds to two places: 10.126 becomes 1012.6, rounds to 1013, and gives 10.13.
        Double grandroqty =(double) Math.round(Grandqty * 100) / 100;
        Double grandrobroker =(double) Math.round(Grandbroker * 100) / 100;

        // Printed with Double.toString, so a zero total shows "0.0" here, while zero row values
        // are blank.
        TotalQtydata=new PdfPCell(new Phrase(Double.toString(grandroqty),new Font(bf, 10)));
        TotalQtydata.setBackgroundColor(backcolor);
        TotalQtydata.setBorder(Rectangle.NO_BORDER);
        TotalQtydata.setMinimumHeight(20);
        TotalQtydata.setHorizontalAlignment(Element.ALIGN_RIGHT);
        TotalQtydata.setVerticalAlignment(Element.ALIGN_MIDDLE);
        billtable.addCell(TotalQtydata);

        EmptyBroker=new PdfPCell(new Phrase("",new Font(bf, 10)));
        EmptyBroker.setBackgroundColor(backcolor);
        EmptyBroker.setBorder(Rectangle.NO_BORDER);
        EmptyBroker.setMinimumHeight(20);
        // Covers the BILL RATE and BROK. RATE columns, leaving the amount under BROK. AMOUNT.
        EmptyBroker.setColspan(2);
        EmptyBroker.setVerticalAlignment(Element.ALIGN_MIDDLE);
        billtable.addCell(EmptyBroker);

        brokerage=new PdfPCell(new Phrase(Double.toString(grandrobroker),new Font(bf, 10)));
        brokerage.setBackgroundColor(backcolor);
        brokerage.setBorder(Rectangle.NO_BORDER);
        brokerage.setMinimumHeight(20);
        brokerage.setHorizontalAlignment(Element.ALIGN_RIGHT);
        brokerage.setVerticalAlignment(Element.ALIGN_MIDDLE);
        billtable.addCell(brokerage);

        document.add(billtable);


        // Two equal columns in a fixed 200-point table, left-aligned; after the header it has one
        // row per item group, in the order the groups appeared.
        PdfPTable tottable =new PdfPTable(new float[]{.5f,.5f});
        tottable.setTotalWidth(200);
        tottable.setHorizontalAlignment(Element.ALIGN_LEFT);
        tottable.setLockedWidth(true);

        PdfPCell itemheader,totalqtyheader,itemname1,totalqty;

        itemheader =new PdfPCell(new Phrase("ITEM NAME",new Font(bf, 9)));
        itemheader.setBackgroundColor(new BaseColor(231,190,152));
        itemheader.setBorder(Rectangle.NO_BORDER);
        itemheader.setMinimumHeight(20);
        itemheader.setHorizontalAlignment(Element.ALIGN_LEFT);
        itemheader.setVerticalAlignment(Element.ALIGN_MIDDLE);


        totalqtyheader =new PdfPCell(new Phrase("TOTAL QTY.",new Font(bf, 10)));
        totalqtyheader.setBackgroundColor(new BaseColor(231,190,152));
        totalqtyheader.setBorder(Rectangle.NO_BORDER);
        totalqtyheader.setPaddingRight(10);
        totalqtyheader.setMinimumHeight(20);
        totalqtyheader.setVerticalAlignment(Element.ALIGN_MIDDLE);
        totalqtyheader.setHorizontalAlignment(Element.ALIGN_RIGHT);

        tottable.addCell(itemheader);
        tottable.addCell(totalqtyheader);

        for (bottomatable bottomatableselect:bottomatableArrayList){

            itemname1 =new PdfPCell(new Phrase(bottomatableselect.itemname,new Font(bf, 9)));
            itemname1.setBackgroundColor(new BaseColor(252,240,228));
            itemname1.setBorder(Rectangle.NO_BORDER);
            itemname1.setMinimumHeight(20);
            itemname1.setHorizontalAlignment(Element.ALIGN_LEFT);
            itemname1.setVerticalAlignment(Element.ALIGN_MIDDLE);

            // Shows the group's quantity sum as accumulated in generatepdf, without further
            // rounding.
            totalqty =new PdfPCell(new Phrase(Double.toString(bottomatableselect.totalqty),new Font(bf, 10)));
            totalqty.setBackgroundColor(new BaseColor(252,240,228));
            totalqty.setBorder(Rectangle.NO_BORDER);
            totalqty.setPaddingRight(10);
            totalqty.setMinimumHeight(20);
            totalqty.setVerticalAlignment(Element.ALIGN_MIDDLE);
            totalqty.setHorizontalAlignment(Element.ALIGN_RIGHT);

            tottable.addCell(itemname1);
            tottable.addCell(totalqty);
        }

        // A blank line separates the bill table from the summary table.
        document.add(new Chunk("\n "));
        document.add(tottable);


        //adding bank details in Pdf
        Paragraph p3 = new Paragraph();
        // Bank name, account holder, account number, IFSC and PAN all come from universal.
        p3.setAlignment(Element.ALIGN_LEFT);

        p3.add(new Chunk("\n",normalbold));

        p3.add(new Chunk("BANK DETAILS",new Font(bf, 10)));
        p3.add(new Chunk("\n"));
        p3.add(new Chunk(universal.BankName,new Font(bf, 10)));
        p3.add(new Chunk("\n"));
        p3.add(new Chunk(universal.AcName,new Font(bf, 10)));
        p3.add(new Chunk("\n"));
        p3.add(new Chunk("Account Number : "+universal.AcNO,new Font(bf, 10)));
        p3.add(new Chunk("\n"));
        p3.add(new Chunk("IFSC : "+universal.ifsc,new Font(bf, 10)));
        p3.add(new Chunk("\n"));
        p3.add(new Chunk("\n "));
        p3.add(new Chunk("Our Pan : "+universal.cpan,new Font(bf, 10)));
        document.add(p3);


        // universal.SignImg holds Base64 image bytes; they are decoded to a bitmap and written
        // back as PNG for iText. BitmapFactory returns null for bytes it cannot decode, so the
        // string must hold a real image.
        byte[] b = Base64.decode(universal.SignImg, Base64.DEFAULT);
        Bitmap bitmap1 = BitmapFactory.decodeByteArray(b, 0, b.length);
        ByteArrayOutputStream stream1 = new ByteArrayOutputStream();
        bitmap1.compress(Bitmap.CompressFormat.PNG, 100, stream1);
        Image SignImg = Image.getInstance(stream1.toByteArray());
        // Scaled to 50 by 50 points whatever the original shape.
        SignImg.scaleAbsolute(50f, 50f);
        SignImg.setAlignment(Image.ALIGN_RIGHT);


        Paragraph phead = new Paragraph();
        phead.setIndentationRight(10);
        phead.setAlignment(Element.ALIGN_RIGHT);

        phead.add(new Chunk("For : "+universal.cname, new Font(bf, 10)));
        phead.add(new Chunk("\n"));
        // The signature image sits between the company line and the signatory label, all
        // right-aligned with a 10-point right indent.
        phead.add(SignImg);
        phead.add(new Chunk("Authorised Signatory",new Font(bf, 10)));

        phead.add(new Chunk("\n"));

        document.add(phead);



        // Closing the document finishes writing the file; this must happen before the file is
        // shared or opened.
        document.close();
        writer.close();

        if(shareorpreview.equals("share")) {

            // getUriForFile needs a FileProvider registered under the package name plus
            // ".provider"; the read-permission flag lets the receiving app open the content URI.
            Uri uri = FileProvider.getUriForFile(ContractLedger.this, getApplicationContext().getPackageName() + ".provider", pdfFile);
            Intent share = new Intent();
            share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            share.setAction(Intent.ACTION_SEND);
            share.setType("application/pdf");
            share.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(share, "Share"));
        }else {
            // The viewer gets the plain file path in the "path" extra.
            Intent insmain=new Intent(ContractLedger.this,pdfview.class);
            insmain.putExtra("path",file);
            startActivity(insmain);
        }
    }

    /**
     * Blanks zero values in the PDF: 0.0 gives "" and 2.5 gives "2.5". The comparison unboxes the
     * Double, so the value must not be null.
     */
    public String zerotoempty(Double value){

        if (value==0){
            return "";
        }else {
            return Double.toString(value);
        }
    }
    /**
     * Builds a borderless, unpadded cell in the embedded bold font at 12 points with the given
     * alignment; the font is loaded again on each call.
     */
    public PdfPCell getCell(String text, int alignment) throws IOException, DocumentException {
        String fontpath = "assets/fonts/MontserratBold.ttf";
        BaseFont bf = BaseFont.createFont(fontpath, "UTF-8", BaseFont.EMBEDDED);
        PdfPCell cell = new PdfPCell(new Phrase(text,new Font(bf, 12)));
        cell.setPadding(0);
        cell.setHorizontalAlignment(alignment);
        cell.setBorder(PdfPCell.NO_BORDER);
        return cell;
    }

    // AsyncTask that fetches the ledger data from sql server
    public class AllTask extends AsyncTask<Integer, Integer, String> {
        /**
         * Stays 1 on success; set to 0 when no connection is returned or the query throws, which
         * makes onPostExecute show the error toast.
         */
        Integer errorint = 1;
        Activity act;
        /**
         * Filled on the background thread and copied into the adapter's list only in
         * onPostExecute, so the displayed list is changed only on the main thread.
         */
        ArrayList<contractledgeritems> rows = new ArrayList<>();
        public AllTask(Activity act) {
            // The activity is kept for the error toast.
            this.act = act;


        }

        /**
         * Runs on the main thread before doInBackground, so the adapter sees a list cleared by the
         * date picker before the new rows arrive.
         */
        @Override
        protected void onPreExecute() {
            // the list may have been cleared for this task
            contractLedgerAdapter.notifyDataSetChanged();
        }


        @Override
        protected String doInBackground(Integer... params) {
            // For each contract where this account is buyer or seller, every CASE takes the buyer
            // side when BuyerCode matches: 'Buy', the seller's name from B, BuyerComm and
            // BuyerBrokerageRs; otherwise 'Sell', the buyer's name from A, and the seller fields.
            // Rows are limited to universal.c_code and universal.yearcode plus parameterquery, and
            // the item-name order is what generatepdf's grouping relies on.
            String query="SELECT BILLRATE,C_NO,CONTRACTNO,CONTRACTDATE,C.C_NAME AS CmpName, \n"
                    + "CASE\n"
                    + "    WHEN BuyerCode = " +p_code+ " THEN 'Buy'\n"
                    + "    ELSE 'Sell'\n"
                    + "END as TrnType,\n"
                    + "CASE\n"
                    + "    WHEN BuyerCode = " +p_code+ " THEN B.p_name  \n"
                    + "    ELSE A.P_NAME  \n"
                    + "END as partyname,ContractQnty,D.PD_NAME AS ITEMNAME,\n"
                    + "CASE\n"
                    + "    WHEN BuyerCode = " +p_code+ " THEN BuyerComm \n"
                    + "    ELSE SellerComm \n"
                    + "END as BrokerageRate,\n"
                    + "CASE\n"
                    + "    WHEN BuyerCode = " +p_code+ " THEN BuyerBrokerageRs\n"
                    + "    ELSE SellerBrokerageRs \n"
                    + "END as BrokerageRs FROM CONTRACTDETAIL INNER JOIN COMPANYINFO AS C ON C.C_code = CONTRACTDETAIL.C_CODE INNER JOIN ITEMMASTER AS D ON D.PD_code = CONTRACTDETAIL.PD_CODE  INNER JOIN AccountMaster AS A ON A.P_code = CONTRACTDETAIL.BUYERCODE  INNER JOIN AccountMaster AS B ON B.P_code = CONTRACTDETAIL.SellerCode where (BuyerCode = "+p_code+" or SellerCode = "+p_code+" )and ContractDetail.c_code ="+universal.c_code+" and contractdetail.YearCode='"+universal.yearcode+"'"+parameterquery +" order by ItemName,ContractDetail.CONTRACTDATE asc";

            // CONN returns null when it cannot connect, which the check below handles.
            Connection con = new ConnectionClass().CONN();
            // Rows are read into this task's own list; onPostExecute puts them in
            // contractledgeritemsArrayList, the same list object the adapter holds, and notifies.
            // If no connection is returned or the query fails, errorint becomes 0 and the error
            // is shown.
            if (con == null) {
                errorint = 0;
            }
            else {
                try {
                    Statement stmt = con.createStatement();
                    ResultSet rs = stmt.executeQuery(query);

                    // Each result row becomes one contractledgeritems in rows.
                    while (rs.next()) {

                        contractledgeritems contractledgeritems=new contractledgeritems();

                        // JDBC matches column labels without regard to case, so "BillRate" reads
                        // BILLRATE and "brokeragers" reads the BrokerageRs alias.
                        contractledgeritems.billrate=rs.getDouble("BillRate");
                        contractledgeritems.TrnType=rs.getString("TrnType");
                        contractledgeritems.C_NO=rs.getInt("C_NO");
                        contractledgeritems.contractno=rs.getInt("contractno");
                        contractledgeritems.ContractQnty=rs.getDouble("contractQnty");
                        // Rounds to two places: 7.456 gives 745.6, rounds to 746, and becomes
                        // 7.46; the rate and amount below are rounded the same way.
                        contractledgeritems.ContractQnty=(double) Math.round(contractledgeritems.ContractQnty * 100) / 100;

                        contractledgeritems.contractdate=rs.getDate("CONTRACTDATE");
                        contractledgeritems.partyname=rs.getString("partyname");
                        contractledgeritems.brokeragerate=rs.getDouble("BrokerageRate");
                        contractledgeritems.brokeragerate=(double) Math.round(contractledgeritems.brokeragerate * 100) / 100;
                        contractledgeritems.brokeragers=rs.getDouble("brokeragers");
                        contractledgeritems.brokeragers=(double) Math.round(contractledgeritems.brokeragers * 100) / 100;
                        contractledgeritems.ItemName=rs.getString("ItemName");

                        rows.add(contractledgeritems);

                    }
                } catch (SQLException e) {
                    // Rows read before the exception stay in rows, so onPostExecute still shows
                    // them along with the error toast.
                    errorint = 0;
                    e.printStackTrace();

                } finally {
                    // The connection is closed on both the success and the error path.
                    ConnectionClass.close(con);
                }
            }
                // The result string is not used; onPostExecute reads rows and errorint instead.
                return null;
            }

        @Override
        protected void onPostExecute(String aVoid) {
            // The same list object is cleared and refilled rather than replaced, because the
            // adapter holds a reference to it.
            contractledgeritemsArrayList.clear();
            contractledgeritemsArrayList.addAll(rows);
            contractLedgerAdapter.notifyDataSetChanged();
            // The list has already been replaced, possibly with nothing, before the error is
            // shown.
            if (errorint == 0) {
                Toast.makeText(act, "Could Not Connect to Server", Toast.LENGTH_SHORT).show();
            }

        }

    }

    // contract ledger item
    class contractledgeritems{
        /**
         * TrnType and partyname describe the contract from this account's side: its own role, and
         * the name of the other party.
         */
        String partyname,TrnType,ItemName;
        /**
         * Quantity, brokerage rate and brokerage amount are already rounded to two places when
         * AllTask builds the item.
         */
        Double ContractQnty,brokeragerate,brokeragers,billrate;
        int contractno,C_NO;
        Date contractdate;
    }

    /**
     * One item group's name and summed quantity, written by generatepdf at each subtotal row.
     */
    class bottomatable{
        String itemname;
        Double totalqty;
    }

    // recyclerview adapter for the contract ledger
    ArrayList<contractledgeritems> contractledgeritemsArrayList =new ArrayList<>();
    /**
     * Binds each contract to a row of the contractledgerinf layout; tapping a row opens that
     * contract in ContractNote.
     */
    public class ContractLedgerAdapter extends RecyclerView.Adapter<ContractLedgerAdapter.myholder> {
        private Activity act;
        private ArrayList<contractledgeritems> mylist;
        /**
         * Keeps the list reference as given, so changes made by AllTask are seen after
         * notifyDataSetChanged.
         */
        public ContractLedgerAdapter(Activity act, ArrayList<ContractLedger.contractledgeritems> mylist) {
            this.act = act;
            this.mylist = mylist;
        }

        @NonNull
        @Override
        public ContractLedgerAdapter.myholder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // attachToRoot is false because RecyclerView adds the row view to its parent itself.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.contractledgerinf,viewGroup,false);
            return new myholder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ContractLedgerAdapter.myholder holder, final int i) {

            // Unlike the PDF, numbers here use Double.toString, so zero shows as "0.0".
            holder.ItemName.setText(mylist.get(i).ItemName);
            holder.Qty.setText(Double.toString(mylist.get(i).ContractQnty));
            SimpleDateFormat sdfo = new SimpleDateFormat("dd/MM/yyyy");
            // contractdate must not be null for this format call.
            holder.date.setText(sdfo.format(mylist.get(i).contractdate));
            holder.ContractNo.setText(Integer.toString(mylist.get(i).contractno));
            // Shows "BUY" or "SELL" from the query's TrnType.
            holder.TrnType.setText(mylist.get(i).TrnType.toUpperCase());
            holder.ContractRate.setText(Double.toString(mylist.get(i).brokeragerate));
            holder.PartyName.setText(mylist.get(i).partyname);
            holder.BrokrageRs.setText(Double.toString(mylist.get(i).brokeragers));
            holder.textViewC_No.setText(Integer.toString(mylist.get(i).C_NO));


        }

        @Override
        public int getItemCount() {
            // Follows the shared list, so it is 0 until AllTask finishes and after a date pick
            // clears the list.
            return mylist.size();
        }

        class myholder extends RecyclerView.ViewHolder{
            TextView ItemName,Qty,date,ContractNo,TrnType,PartyName,ContractRate,BrokrageRs,textViewC_No;

            /**
             * Finds each row's text views; the tap listener set here reads the contract number
             * back from the ContractNo view.
             */
            public myholder(@NonNull final View itemView) {
                super(itemView);
                ItemName=itemView.findViewById(R.id.textView32);
                Qty=itemView.findViewById(R.id.textView33);
                date=itemView.findViewById(R.id.textView37);
                TrnType=itemView.findViewById(R.id.textView31);
                PartyName=itemView.findViewById(R.id.textView30);
                ContractRate=itemView.findViewById(R.id.textView35);
                BrokrageRs=itemView.findViewById(R.id.textView36);
                ContractNo=itemView.findViewById(R.id.textView38);
                textViewC_No=itemView.findViewById(R.id.textView45);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(act, ContractNote.class);
                        // The text came from Integer.toString in onBindViewHolder, so parseInt
                        // gets back the same contract number.
                        intent.putExtra("contractno",(Integer.parseInt (ContractNo.getText().toString())));
                        startActivity(intent);


                    }
                });

            }
        }
    }

}
