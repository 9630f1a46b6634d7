/*
 * Backs a RecyclerView of contacts that can each be locked with the stored master password. It
 * keeps the list on screen plus a full copy to search in. filter rebuilds the on-screen list from
 * the full copy. A row click runs tryLockContact, which checks the remaining lock count and any
 * saved UsersModel row for the name. When it locks, lockContact saves a new UsersModel, marks the
 * contact and decrements numberOfLock. The click result then picks the limit dialog, an "already
 * set" toast or a success toast. The on-screen list is the caller's own list object, cleared and
 * refilled in place.
 */
package com.tools.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tools.model.UsersModel;
import com.tools.model.WAContactModel;
import com.tools.ui.LockUserPackageActivity;
import com.tools.util.Logger;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ContactLockAdapter extends RecyclerView.Adapter {
    Context context;
    PreferenceStore preferences;
    /**
     * Set to true by tryLockContact when numberOfLock is zero. Nothing in this class sets it back
     * to false, so from then on every click that returns true shows the limit dialog.
     */
    boolean lockLimitReached = false;
    /**
     * visibleContacts is what getItemCount and bindContact read, and filter mutates it.
     * allContacts is the snapshot that filter rebuilds from.
     */
    private List<WAContactModel> visibleContacts;
    private List<WAContactModel> allContacts;
    private String filterQuery = "";

    /**
     * The initial list is copied into allContacts so a later filter can bring back contacts it
     * removed from visibleContacts. Contacts added to the caller's list after construction are not
     * in that copy.
     */
    public ContactLockAdapter(Context context, List<WAContactModel> visibleContacts, PreferenceStore preferences) {
        this.visibleContacts = visibleContacts;
        this.context = context;
        this.preferences = preferences;
        allContacts = new ArrayList<WAContactModel>();
        allContacts.addAll(visibleContacts);
    }

    /**
     * Builds an untitled, cancelable dialog from custom_alertdialog. OK opens
     * LockUserPackageActivity and then dismisses; Cancel only dismisses.
     */
    private void showAlertDialog(int msg, String adText, int position) {
        final Dialog alert = new Dialog(context);
        alert.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.setContentView(R.layout.custom_alertdialog);
        alert.setCancelable(true);
        alert.setCanceledOnTouchOutside(true);

        alert.show();

        TextView tvMsg = (TextView) alert.findViewById(R.id.tvmsg);

        Button btnCancel = (Button) alert.findViewById(R.id.btnCancel);
        Button btnOk = (Button) alert.findViewById(R.id.btnSubmit);

        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {

                context.startActivity(new Intent(context, LockUserPackageActivity.class));
                alert.dismiss();

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
            }
        });
        // Window gravity, blur, size and focus flags are adjusted after show(). Clearing
        // FLAG_NOT_FOCUSABLE and FLAG_ALT_FOCUSABLE_IM lets the dialog window take focus and
        // interact with the input method.
        alert.getWindow().getAttributes().gravity = Gravity.CENTER;

        WindowManager.LayoutParams layoutParams = alert.getWindow().getAttributes();
        layoutParams.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        alert.getWindow().setAttributes(layoutParams);
        alert.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        alert.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public int getItemCount() {
        return visibleContacts.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createContactHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ContactViewHolder contactViewHolder = (ContactViewHolder) holder;
        bindContact(contactViewHolder, position);
    }

    /**
     * Stores the contact and its position in the holder, so the click listener acts on whatever
     * row is currently bound. position indexes visibleContacts, not allContacts. Concatenating
     * with "" turns a null name into the text "null". The profile image falls back to the user
     * drawable when there is no image or it fails to load.
     */
    public void bindContact(ContactViewHolder holder, int position) {
        WAContactModel mEntity = visibleContacts.get(position);
        holder.contact = mEntity;
        holder.position = position;
        holder.nameView.setText("" + mEntity.getContactName());
        holder.numberView.setText(mEntity.getContactNumber());
        if (mEntity.isPasswordSet()) {
            Picasso.with(context).load(R.drawable.lock_gray).into(holder.lockIcon);
        } else {
            Picasso.with(context).load(R.drawable.unlock_gray).into(holder.lockIcon);
        }
        if (mEntity.getContactImage() != null) {
            Picasso.with(context).load(mEntity.getContactImage()).placeholder(R.drawable.user).error(R.drawable.user).into(holder.profileImage);
        } else {
            Picasso.with(context).load(R.drawable.user).placeholder(R.drawable.user).error(R.drawable.user).into(holder.profileImage);
        }
    }

    /**
     * Despite its name, position receives the viewType from onCreateViewHolder. The row is
     * inflated with attachToRoot false because RecyclerView attaches it itself.
     */
    public ContactViewHolder createContactHolder(ViewGroup parent, int position) {
        View contactView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_user_list, parent, false);
        return new ContactViewHolder(contactView);
    }

    /**
     * Saves a single-contact row (isgroup "false", empty status) holding the master password from
     * preferences. The accessibility handler and tryLockContact later find this row by name. The
     * name and number are trimmed, matching the trimmed name that tryLockContact queries with.
     */
    public void lockContact(WAContactModel contact, int position) {
        UsersModel userObj = new UsersModel();
        userObj.setName(contact.getContactName().trim());
        userObj.setIsgroup("false");
        userObj.setStatus("");
        userObj.setProfile(contact.getContactImage());
        userObj.setNumber(contact.getContactNumber().trim());
        userObj.setPassword(preferences.getString("master_password"));
        userObj.setIspassword("true");
        userObj.save();

        // The contact object is changed in place. Both lists hold the same references, so the two
        // set calls keep them in step.
        contact.setPasswordSet(true);
        visibleContacts.set(position, contact);
        // position indexes the filtered list, so the contact is looked up in the full one
        int allIndex = allContacts.indexOf(contact);
        if (allIndex >= 0) {
            allContacts.set(allIndex, contact);
        }
        notifyDataSetChanged();
        Logger.log("", "" + preferences.getInt("numberOfLock"));
        // Each lock uses up one allowed lock; for example a count of 3 becomes 2. Once the count
        // reaches 0, tryLockContact refuses further locks. The log lines record the value before
        // and after.
        preferences.putInt("numberOfLock", preferences.getInt("numberOfLock") - 1);
        Logger.log("", "" + preferences.getInt("numberOfLock"));

    }

    /**
     * Matches names case-insensitively as a substring, using the default locale. For example,
     * query "an" keeps "Anna" and "Dan". An empty query restores every contact from allContacts.
     */
    public void filter(String text) {
        String query = text.toLowerCase(Locale.getDefault());
        filterQuery = query;
        visibleContacts.clear();
        if (query.length() == 0) {
            visibleContacts.addAll(allContacts);
        } else {
            for (WAContactModel s : allContacts) {
                if (s.getContactName().toLowerCase(Locale.getDefault()).contains(query)) {
                    visibleContacts.add(s);
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns true when the contact is not locked by this call. That happens either because no
     * locks remain (lockLimitReached is set) or because the first saved row with this name has
     * ispassword "true". It returns false after lockContact runs for a name with no saved row.
     * Example: with numberOfLock 2 and no row, it locks, the count becomes 1, and it returns
     * false.
     */
    public boolean tryLockContact(WAContactModel contact, int position) {
        List<UsersModel> userData = new ArrayList<>();
        // If the query throws, the error is logged and userData keeps its empty default, so the
        // contact is treated as having no saved row.
        try {
            userData = UsersModel.find(UsersModel.class, "name = ?", contact.getContactName().trim());

        } catch (Exception e) {
            Logger.log("", "" + e.getMessage());
        }

        // The limit is checked before the lookup result, so once the count is 0 even an
        // already-locked contact reports the limit.
        if (preferences.getInt("numberOfLock") == 0) {
            lockLimitReached = true;
            return true;

        } else {
            if (userData.isEmpty() || userData.size() == 0) {
                lockContact(contact, position);
                return false;
            } else if (userData.get(0).getIspassword().equals("true")) {
                return true;
            } else {
                return false;
            }
        }

    }

    /**
     * Holds the row's views plus the contact and position that bindContact refreshes on each bind.
     * The click listener is attached once here and reads those fields only when clicked.
     */
    public class ContactViewHolder extends RecyclerView.ViewHolder {

        WAContactModel contact;

        int position;
        TextView nameView;
        TextView numberView;
        ImageView lockIcon;
        ImageView profileImage;

        public ContactViewHolder(View contactView) {
            super(contactView);

            nameView = (TextView) contactView.findViewById(R.id.tvName);
            numberView = (TextView) contactView.findViewById(R.id.tvNumber);
            lockIcon = (ImageView) contactView.findViewById(R.id.ivLock);
            profileImage = (ImageView) contactView.findViewById(R.id.ivUserProfile);
            contactView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A true result with lockLimitReached set means no locks are left, so the
                    // dialog offering LockUserPackageActivity is shown. Any other true result
                    // means the contact already has a password.
                    if (tryLockContact(contact, position)) {
                        if (lockLimitReached) {
                            showAlertDialog(R.string.alert_msg, "", position);
                        } else {
                            Toast.makeText(context, "Already set password", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(context, "Set password successfully for " + contact.getContactName(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }

    }
}
