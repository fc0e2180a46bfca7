/*
 * Binds rows of a device-contact cursor into a RecyclerView list, where each row shows a photo or
 * name-based avatar, the contact name, an email and a checkbox. Selection comes from a
 * caller-supplied list of contacts, matched by id each time a row is bound. Taps on the row or its
 * checkbox flip the bound contact's own flag and report that contact to the caller's listener. The
 * adapter itself never adds to or removes from the selection list.
 */
package com.calvolia.foundation.ui.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.android.foundation.entity.AndroidDeviceFile;
import com.android.foundation.ui.adapter.CursorRecyclerViewAdapter;
import com.android.foundation.ui.component.FNCheckBox;
import com.android.foundation.ui.component.FNOptionChooser;
import com.android.foundation.ui.component.FNTextView;
import com.android.foundation.ui.component.FNUserImage;
import com.android.foundation.util.FNObjectUtil;
import com.calvolia.foundation.R;
import com.calvolia.foundation.bean.BNEDeviceContact;

import java.util.ArrayList;

public class ContactAdaptor extends CursorRecyclerViewAdapter<ContactAdaptor.ContactViewHolder> {

    private FNOptionChooser.OnItemSelectionChangeListener onItemSelectionChangeListener;
    /**
     * Shared by reference with the caller. isSelected reads it on every bind, so changes the
     * caller makes show up the next time a row is rebound.
     */
    private ArrayList<BNEDeviceContact> selectedContacts;

    public ContactAdaptor(Context context, Cursor cursor, ArrayList<BNEDeviceContact> selectedContacts,
                          FNOptionChooser.OnItemSelectionChangeListener onItemSelectionChangeListener){
        super(context, cursor, null);
        this.selectedContacts = selectedContacts;
        this.onItemSelectionChangeListener = onItemSelectionChangeListener;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, Cursor cursor, int position) {
        // A fresh contact object is built from the cursor row on each bind and kept on the holder,
        // so a later click acts on that same object.
        BNEDeviceContact deviceContact = BNEDeviceContact.deviceContact(getContext(), cursor, position);
        holder.file = deviceContact;

        boolean isSelected = isSelected(deviceContact);

        // Without a photo URI, the name is handed to setURL in place of a URL; otherwise the URI
        // is loaded. Both paths use the avatar drawable as the fallback image.
        if(FNObjectUtil.isEmpty(deviceContact.getPhotoUri()))
            holder.imageView.setURL(null, deviceContact.getContactName(), R.drawable.avatar);
        else
            holder.imageView.setURI(deviceContact.getPhotoUri(), R.drawable.avatar);

        holder.nameView.setText(deviceContact.getContactName());
        holder.emailView.setText(deviceContact.emailID);

        holder.selectionView.setChecked(isSelected);
        // The match is copied onto the object because onClick toggles from this flag. For example,
        // a contact whose id is in the list binds as true, and the first tap sends it to the
        // listener as false.
        deviceContact.setSelected(isSelected);
    }

    /**
     * This is a linear scan by id, so each bound row costs time proportional to the list size. An
     * empty list leaves every row unchecked.
     */
    public boolean isSelected(BNEDeviceContact item){
        for (BNEDeviceContact selectedContact : getSelectedContacts()) {
            if(selectedContact.getId() == item.getId() ){
                return true;
            }
        }

        return false;
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.person_summary_row, parent, false);
        return new ContactViewHolder(itemView);
    }

    public ArrayList<BNEDeviceContact> getSelectedContacts(){
        return selectedContacts;
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        FNUserImage imageView;
        FNTextView nameView;
        FNTextView emailView;
        FNCheckBox selectionView;
        AndroidDeviceFile file;

        public ContactViewHolder(View itemView){
            super(itemView);
            imageView = (FNUserImage) itemView.findViewById(R.id.person_image);
            nameView = (FNTextView) itemView.findViewById(R.id.person_name);
            emailView = (FNTextView) itemView.findViewById(R.id.person_detail);

            selectionView = (FNCheckBox) itemView.findViewById(R.id.person_select);
            selectionView.setVisibility(View.VISIBLE);

            itemView.setOnClickListener(this);
            selectionView.setOnClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            // The cast holds because onBindViewHolder stores a BNEDeviceContact in file.
            BNEDeviceContact contact = (BNEDeviceContact) file;
            contact.setSelected(!contact.isSelected);
            // The position is always reported as 0 and the third argument as null, so receivers
            // must identify the contact from the object itself. The checkbox is set afterwards so
            // it matches the flag even when the tap landed on the row rather than the box.
            onItemSelectionChangeListener.onItemChange(0, contact, null);

            selectionView.setChecked(contact.isSelected);
        }
    }
}
