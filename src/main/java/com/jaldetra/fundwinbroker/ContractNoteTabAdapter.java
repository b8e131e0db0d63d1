/*
 * Supplies the contract editor's view pager with three fragment pages (item, seller and buyer),
 * creating a new fragment each time the pager asks for a position.
 */
package com.jaldetra.fundwinbroker;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * The three pages of a contract, in the order of the tabs declared in activity_contract_note.
 */
public class ContractNoteTabAdapter extends FragmentPagerAdapter {

    public ContractNoteTabAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        // Position 0 gives ContractItem and 1 gives ContractSeller. Any other position falls to
        // ContractBuyer, and since getCount returns 3 that is only position 2.
        switch (position) {
            case 0:
                return new ContractItem();
            case 1:
                return new ContractSeller();
            default:
                return new ContractBuyer();
        }
    }

    @Override
    public int getCount() {
        return 3;
    }
}
