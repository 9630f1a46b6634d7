/*
 * Lists locked entries from a List<UsersModel> in a RecyclerView and removes one only after two
 * dialogs. Each row shows the entry's profile picture, name and number, plus a lock or unlock icon
 * chosen by one adapter-wide flag. Tapping a row's close icon opens a confirm dialog, and its
 * unlock button opens a password prompt. When the typed text matches the stored master password,
 * the entry's own delete() runs, it leaves the list, the hosting activity refreshes its lock count
 * and all rows are rebound. The context must be a LockGroupListActivity, because the password step
 * casts it to that type.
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
import com.tools.ui.LockGroupListActivity;
import com.tools.util.PreferenceStore;
import com.tools.wa.R;

import java.util.List;

public class LockGroupAdapter extends LockableAdapter<LockGroupAdapter.LockGroupViewHolder> {
    /**
     * Held by reference, since plain assignment does not copy, so removals made here also change
     * the caller's list.
     */
    private List<UsersModel> users;
    /**
     * Applies to every row at once: true draws the lock icon and false the unlock icon. Change it
     * through setLocked so the rows are redrawn.
     */
    boolean locked = true;
    Context context;

    public LockGroupAdapter(Context context, List<UsersModel> users, boolean locked) {
        this.users = users;
        this.context = context;
        this.locked = locked;
    }

    /**
     * Shows the confirm dialog for the entry at position, titled with name and showing that
     * entry's profile picture. Unlock passes the same three arguments on to showPasswordDialog.
     * The lock button only closes the dialog and changes nothing.
     */
    private void showConfirmDialog(final String message, final String name, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // requestWindowFeature must run before setContentView, because Android rejects it once
        // content has been set.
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
        // position is the one stored on the holder when the close icon was tapped, so it has to be
        // a valid index into users at this moment.
        UsersModel model = users.get(position);
        tvTitle.setText(name);

        // If the profile image cannot be loaded, the default user drawable is shown instead.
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

                // The password dialog is opened before this one is dismissed, so the screen passes
                // straight from one dialog to the next.
                showPasswordDialog(message, name, position);
                dialog.dismiss();
            }
        });

        Window window = dialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER;
        // The AND with the inverted mask clears only the blur bit and leaves every other window
        // flag as it was.
        wlp.flags &= ~WindowManager.LayoutParams.FLAG_BLUR_BEHIND;
        window.setAttributes(wlp);

        // The dialog spans the full screen width, and its height follows its content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Clearing both flags makes the dialog window focusable and lets it work with the soft
        // keyboard, which the password field in the next dialog relies on.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
    }

    /**
     * Prompts for the master password before removing the entry at position. An empty entry and a
     * wrong password each show a toast and leave the dialog open, and cancel closes it with
     * nothing changed.
     */
    private void showPasswordDialog(final String message, final String name, final int position) {
        final Dialog dialog = new Dialog(context);
        dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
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
                // Leading and trailing spaces are trimmed, so "  abc " is checked as "abc", and
                // input made only of spaces counts as empty.
                String password = etPassword.getText().toString().trim();
                // The empty check comes first, so blank input never reaches the stored-password
                // lookup. The comparison after it is exact and case sensitive.
                if (password.isEmpty()) {
                    Toast.makeText(context, "Enter your password", Toast.LENGTH_SHORT).show();
                } else if (new PreferenceStore(context).getString("master_password").equals(password)) {
                    // Only the group row shown at this position is deleted.
                    users.get(position).delete();
                    // Removing at an index shifts every later entry down by one. For example,
                    // removing index 1 from [A, B, C] leaves [A, C], with C now at index 1.
                    users.remove(position);
                    ((LockGroupListActivity) context).updateLockCount();
                    // A full refresh rebinds every row, so each holder stores its new position
                    // before the next close tap. Without it, shifted rows would keep stale indexes
                    // and could remove the wrong entry.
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
        // The row count follows the backing list, so it drops by one after each removal.
        return users.size();
    }

    @Override
    public LockGroupViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return inflateViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(LockGroupViewHolder viewHolder, int position) {
        bindItem(viewHolder, position);
    }

    /**
     * Stores the model and position on the holder. The close icon's listener is set only once per
     * holder, so it reads these fields to act on whatever entry the holder shows now.
     */
    public void bindItem(LockGroupViewHolder holder, int position) {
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

        // Concatenating with "" turns a null name or number into the text "null" instead of
        // failing, and it also accepts values that are not Strings.
        holder.nameView.setText("" + model.getName());
        holder.phoneView.setText("" + model.getNumber());

    }

    /**
     * Switches the lock icon for every row and redraws the whole list.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
        notifyDataSetChanged();
    }

    /**
     * Inflated with attachToRoot false because the RecyclerView attaches the row itself.
     */
    public LockGroupViewHolder inflateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.row_user_lock_list, viewGroup, false);
        return new LockGroupViewHolder(v);
    }

    /**
     * A non-static inner class, so its listeners can call the adapter's private dialogs. It holds
     * the row's views plus the user and position from the latest bind.
     */
    public class LockGroupViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, phoneView;
        ImageView profileImage, lockIcon, closeButton;
        UsersModel user;
        int position;

        public LockGroupViewHolder(View view) {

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
            // user and position are read when the icon is tapped, not when the listener is
            // created, so a recycled holder always acts on its current entry.
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("Are you sure want to remove password?", user.getName(), position);
                }
            });

        }
    }
}
