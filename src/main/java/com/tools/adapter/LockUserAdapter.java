/*
 * Shows locked single-user entries from a List<UsersModel> in a RecyclerView, each row with
 * profile picture, name, number and a lock-state icon. Tapping a row's close icon sends the
 * entry's name and stored position through a confirm dialog to a password dialog. A password equal
 * to the stored master password calls the entry's delete(), removes it from the list, asks the
 * LockUserListActivity to refresh its lock count and rebinds all rows. Every step reads the
 * position saved on the holder by its latest bind, so rebinding after each change keeps those
 * indexes current.
 */
package com.tools.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.tools.model.UsersModel;
import com.tools.ui.LockUserListActivity;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.List;

/**
 * Rows of locked single users, with the same two-step removal as LockGroupAdapter.
 */
public class LockUserAdapter extends LockableAdapter<LockUserAdapter.LockUserViewHolder> {
    /**
     * Assigned by reference, so removing an entry here also shrinks the list the caller passed in.
     */
    private List<UsersModel> users;
    /**
     * One flag for all rows; setLocked changes it and redraws everything.
     */
    boolean locked = true;
    Context context;

    public LockUserAdapter(Context context, List<UsersModel> users, boolean locked) {
        this.users = users;
        this.context = context;
        this.locked = locked;
    }

    /**
     * Opens the confirm step for the entry at position, using name as the title and that entry's
     * profile picture. The unlock button forwards to the password prompt; the lock button only
     * dismisses.
     */
    private void showConfirmDialog(final String message, final String name, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // The no-title feature must be requested before setContentView, or Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.custom_useralert);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        ImageView ivProfile_image;
        TextView tvmsg, tvTitle;
        Button btnUnlock, btnLock;
        ivProfile_image = (ImageView) dialog.findViewById(R.id.ivProfile_image);
        tvmsg = (TextView) dialog.findViewById(R.id.tvmsg);
        tvTitle = (TextView) dialog.findViewById(R.id.tvTitle);
        btnUnlock = (Button) dialog.findViewById(R.id.btnUnlock);
        btnLock = (Button) dialog.findViewById(R.id.btnLock);
        // Reads the list at the stored position, which must still be in range when this dialog
        // opens.
        UsersModel model = users.get(position);
        tvTitle.setText(name);

        // Falls back to the default user drawable if the profile image fails to load.
        Picasso.with(context)
                .load(model.getProfile())
                .fit()
                .error(R.drawable.user)
                .into(ivProfile_image);

        btnLock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });
        btnUnlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The password dialog is shown first and the confirm dialog closed after, so one
                // replaces the other without a gap.
                showPasswordDialog(message, name, position);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Clears just the blur-behind bit; the rest of the window flags stay as they were.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Removing both flags lets the dialog take focus and accept keyboard input.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Like the confirm dialog, this one is an app window. Empty or wrong input
     * shows a toast and keeps the dialog open.
     */
    private void showPasswordDialog(final String message, final String name, final int position) {
        // position was fixed when the close icon was tapped; the list is only touched again when a
        // correct password is entered.
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Like the confirm dialog, the no-title request has to come before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.popup_unlock_password);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();


        Button btnCancel, btnLock;
        final EditText etPassword;
        btnLock = (Button) dialog.findViewById(R.id.btnLock);
        btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
        etPassword = (EditText) dialog.findViewById(R.id.etPassword);
        btnLock.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means a password typed with stray spaces around it still matches, and
                // an entry of spaces alone is treated as empty.
                String password = etPassword.getText().toString().trim();
                // Blank input is rejected before the stored password is read; the later match is
                // exact and case sensitive.
                if (password.isEmpty()) {
                    Toast.makeText(context, "Enter your password", Toast.LENGTH_SHORT).show();
                } else if (new PreferenceStore(context).getString("master_password").equals(password)) {
                    // Only the row shown at this position is deleted; other locks with the same
                    // name stay.
                    users.get(position).delete();
                    // Drops the row from the list, so each later entry moves up one index. The
                    // lock-count call that follows needs the context to be a LockUserListActivity,
                    // or the cast throws ClassCastException.
                    users.remove(position);
                    ((LockUserListActivity) context).updateLockCount();
                    // Rebinding all rows refreshes the positions stored in the holders after the
                    // shift.
                    notifyDataSetChanged();
                    dialog.dismiss();
                } else {
                    Toast.makeText(context, "Enter your correct password", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    @Override
    public int getItemCount() {
        // Follows the backing list, so the count falls by one after each removal.
        return users.size();
    }

    @Override
    public LockUserViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(LockUserViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    /**
     * The holder keeps the model and position so its close-icon listener, created once, always
     * uses the entry from the latest bind.
     */
    public void bindItem(LockUserViewHolder holder, int position) {
        UsersModel model = users.get(position);
        holder.user = model;
        holder.position = position;
        if (locked)
            Picasso.with(context)
                    .load(R.drawable.lock_wa)
                    .into(holder.lockIcon);
        else
            Picasso.with(context)
                    .load(R.drawable.unlock_wa)
                    .into(holder.lockIcon);
        Picasso.with(context)
                .load(model.getProfile())
                .fit()
                .error(R.drawable.user)
                .into(holder.profileImage);

        // Prefixing "" prints a null name or number as "null" and also accepts values that are not
        // Strings.
        holder.nameView.setText("" + model.getName());
        holder.phoneView.setText("" + model.getNumber());

    }

    /**
     * Changes the icon for every row, then redraws the list.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        notifyDataSetChanged();
    }

    /**
     * attachToRoot is false because the RecyclerView adds the row view itself.
     */
    public LockUserViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_user_lock_list, viewGroup, false);
        return new LockUserViewHolder(v);
    }

    /**
     * An inner class so its click handler can reach the adapter's dialogs. It caches the row's
     * views and the user and position from the latest bind.
     */
    public class LockUserViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, phoneView;
        ImageView profileImage, lockIcon, closeButton;
        UsersModel user;
        int position;

        public LockUserViewHolder(View view) {

            super(view);
            nameView = (TextView) view.findViewById(R.id.tvName);
            phoneView = (TextView) view.findViewById(R.id.tvPhoneNumber);
            lockIcon = (ImageView) view.findViewById(R.id.ivLock);
            profileImage = (ImageView) view.findViewById(R.id.ivProfile_image);
            closeButton = (ImageView) view.findViewById(R.id.btnClose);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Reads the user and position fields at tap time, so the handler matches the current
            // bind even after the holder is recycled.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("Are you sure want to remove password?", user.getName(), position);
                }
            });

        }
    }
}
