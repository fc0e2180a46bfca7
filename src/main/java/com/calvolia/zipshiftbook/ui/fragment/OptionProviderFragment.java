/*
 * Lets the user pick an employee and then choose which kind of journal entry to add: commendation,
 * disciplinary action or information. getArgs reads the journal bean and an optional evaluation
 * type. loadView sets up the three tiles and hides one of them when the type is limited to
 * commendation or disciplinary action. The dropdown opens an employee picker whose answer comes
 * back through onActivityResult into selectedEmp. Tapping a tile checks that an employee is
 * chosen, then opens AddJournalFragment with that entry's type code.
 */
package com.calvolia.zipshiftbook.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.foundation.sorting.FNListSort;
import com.android.foundation.ui.component.FNDropDown;
import com.android.foundation.ui.component.FNTileView;
import com.android.foundation.util.FNStringUtil;
import com.calvolia.foundation.entity.EOEmpMain;
import com.calvolia.foundation.ui.base.HWFragment;
import com.calvolia.foundation.ui.fragment.HWEmpPickerFragment;
import com.calvolia.zipshiftbook.activities.R;
import com.calvolia.zipshiftbook.bean.BNEEmpJournal;
import com.calvolia.zipshiftbook.helper.ZSBEnums;

import java.util.ArrayList;

public class OptionProviderFragment extends HWFragment
{
    private FNDropDown employeeBrowser;

    private FNTileView commendationView;

    /**
     * Tile for adding a disciplinary entry. The click handler matches it by the view id
     * addDisiplanary.
     */
    private FNTileView desiplnaryView;

    private FNTileView infoView;
    private ZSBEnums evalType;
    /**
     * Supplies both the employee list for the picker and the type descriptions used in the add
     * screen headers.
     */
    private BNEEmpJournal bneEmpJournal;

    /**
     * Stays null until the picker returns a valid employee, and validate() blocks every tile
     * action while it is null.
     */
    private EOEmpMain selectedEmp;

    @Override protected void getArgs()
    {
        super.getArgs();

        bneEmpJournal = (BNEEmpJournal) getParcelable("bneEmpJournal");

        // A missing or empty evalType falls back to ALL, which hides none of the tiles.
        evalType  = isEmpty(getArgsString("evalType")) ? ZSBEnums.ALL: ZSBEnums.fromID(getArgsString("evalType"));

    }

    protected void loadView()
    {
        employeeBrowser = (FNDropDown) findViewById(R.id.employeeBrowser);
        // Does nothing on first load. If the view is rebuilt after a pick, it puts the earlier
        // choice back into the dropdown.
        setEmployee();

        populateCommendationTile();
        populateDisiplinaryTile();
        populateInformationTile();


        // DISCIPLINARY_ACTION hides the commendation tile and COMMENDATION hides the disciplinary
        // tile. The information tile is shown for every value.
        if (evalType.equals(ZSBEnums.DISCIPLINARY_ACTION))
        {
            commendationView.setVisibility(View.GONE);
        }
        else if (evalType.equals(ZSBEnums.COMMENDATION))
        {
            desiplnaryView.setVisibility(View.GONE);
        }
    }

    private void populateCommendationTile()
    {
        commendationView = (FNTileView) findViewById(R.id.addCommendation);
        commendationView.setTitle(FNStringUtil.getStringForID(R.string.commendation));
        commendationView.setOnClickListener(this);
        commendationView.setImageResource(R.drawable.thumb_up);
        commendationView.hideCountField();
        commendationView.setCardViewBg(android.R.color.white);
        commendationView.setTitleColor(R.color.text_color);
    }

    private void populateDisiplinaryTile()
    {
        desiplnaryView = (FNTileView) findViewById(R.id.addDisiplanary);
        desiplnaryView.setTitle(FNStringUtil.getStringForID(R.string.disciplinaryAction));
        desiplnaryView.setImageResource(R.drawable.thumb_down);
        desiplnaryView.setOnClickListener(this);
        desiplnaryView.hideCountField();
        desiplnaryView.setCardViewBg(android.R.color.white);
        desiplnaryView.setTitleColor(R.color.text_color);
    }

    private void populateInformationTile()
    {
        infoView = (FNTileView) findViewById(R.id.addInfo);
        infoView.hideCountField();
        infoView.setImageResource(R.drawable.information);
        infoView.setOnClickListener(this);
        infoView.setTitle(FNStringUtil.getStringForID(R.string.information));
        infoView.setCardViewBg(android.R.color.white);
        infoView.setTitleColor(R.color.text_color);
    }

    protected void dataToView()
    {

    }

    protected void setAccessibility()
    {

    }

    @Override protected void setClickListeners()
    {
        // The tiles register their listeners in their populate methods, so only the dropdown needs
        // one here.
        employeeBrowser.setOnClickListener(this);
    }

    public void execute(View view)
    {
        switch (view.getId())
        {
            case R.id.addCommendation:
                // The header fills the addJournalType format with the bean's description for the
                // type code, and the same code is passed on as addType.
                openFragmentToAddJournal(String.format(FNStringUtil.getStringForID(R.string.addJournalType), bneEmpJournal.empEvalTypeDescForID(ZSBEnums.CMD.toString())), ZSBEnums.CMD.toString());

                break;
            case R.id.addDisiplanary:
                openFragmentToAddJournal(String.format(FNStringUtil.getStringForID(R.string.addJournalType), bneEmpJournal.empEvalTypeDescForID(ZSBEnums.DSCA.toString())), ZSBEnums.DSCA.toString());

                break;

            case R.id.addInfo:
                openFragmentToAddJournal(String.format(FNStringUtil.getStringForID(R.string.addJournalType), bneEmpJournal.empEvalTypeDescForID(ZSBEnums.INFO.toString())), ZSBEnums.INFO.toString());

                break;

            case R.id.employeeBrowser:
                showEmployeeList();
                break;
        }
    }

    /**
     * Shows the selectEmployee error and returns false when no employee has been picked.
     */
    private boolean validate()
    {
        if (selectedEmp == null)
        {
            showErrorIndicator(R.string.selectEmployee);
            return false;
        }
     
        return true;
    }

    private void openFragmentToAddJournal(String headerTxt, String addType)
    {
        // Opening the add screen without an employee is blocked here, before any bundle is built.
        if (!validate()) return;

        Bundle bundle = new Bundle();

        bundle.putString("headerTxt", headerTxt);
        bundle.putString("addType", addType);
        bundle.putParcelable("eoEmpMain", selectedEmp);
        bundle.putParcelable("bneEmpJournal", bneEmpJournal);

        updateFragment(new AddJournalFragment(), bundle);

        // The inherited willReloadBackScreen flag is set only after the add screen has been
        // opened.
        willReloadBackScreen = true;
    }

    protected int fragmentLayout()
    {
        return R.layout.add_journal_optionprovider;
    }

    private void showEmployeeList()
    {
        Bundle bundle = new Bundle();
        // This is the bean's own list, not a copy, so sorting it also changes
        // bneEmpJournal.eoEmpMainArray.
        ArrayList<EOEmpMain> eoEmpMainArrayList = bneEmpJournal.eoEmpMainArray;


        // The list is sorted by its title field before it is handed to the picker.
        FNListSort.sort(eoEmpMainArrayList, "title");
        bundle.putParcelableArrayList("eoEmpArrayList", eoEmpMainArrayList);

        // The current choice is passed only when one exists, so the picker can mark it.
        if (selectedEmp != null)
        {
            bundle.putParcelable("selectedEmp", selectedEmp);
        }

        bundle.putString("headerTxt", FNStringUtil.getStringForID(R.string.selectEmployee));

        HWEmpPickerFragment fragment = new HWEmpPickerFragment();
        // The same bundle is set as the fragment's arguments and also handed to updateFragment.
        fragment.setArguments(bundle);

        updateFragment(fragment, bundle);
    }

    private void setEmployee()
    {
        if (selectedEmp == null) return;

        employeeBrowser.setSelectedObject(selectedEmp, selectedEmp.getTitle());
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only results carrying selectedEmployee are handled here. All others go to the
        // superclass.
        if (data.getParcelableExtra("selectedEmployee") != null)
        {
            EOEmpMain selectedEmplyeeTemp = data.getParcelableExtra("selectedEmployee");

            // A primary key of zero or less counts as no selection, and the dropdown is cleared.
            if (selectedEmplyeeTemp == null || selectedEmplyeeTemp.primaryKey <= 0)
            {
                selectedEmplyeeTemp = null;
                employeeBrowser.resetDropDown();
            }

            // Holds either the valid picked employee or null after the reset above, and
            // setEmployee then shows it.
            this.selectedEmp = selectedEmplyeeTemp;

            setEmployee();
        }
        else
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
