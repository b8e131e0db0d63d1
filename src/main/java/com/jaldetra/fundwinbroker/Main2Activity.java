/*
 * Main menu screen. Each of its five buttons is wired by opens to start one other activity, and
 * the listener keeps the target class it was given.
 */
package com.jaldetra.fundwinbroker;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * The main menu, opened by companyandyear's Select: one button a screen.
 */
public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        opens(R.id.buttonAccounts, accountlist.class);
        opens(R.id.buttonContracts, ContractNoteList.class);
        opens(R.id.buttonItems, ItemList.class);
        opens(R.id.buttonReceipt, ReceiptActivity.class);
        opens(R.id.buttonSignature, uploadsignature.class);
    }

    /**
     * The listener captures screen, so every click builds a new Intent with no extras for that
     * class. A button id missing from activity_main2 would make findViewById return null and fail
     * here in onCreate.
     */
    private void opens(int buttonId, final Class<?> screen) {
        findViewById(buttonId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Main2Activity.this, screen));
            }
        });
    }
}
