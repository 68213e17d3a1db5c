/*
 * Shows the custom_dialoge layout as a themed AlertDialog with a title, a message and two text
 * buttons. Both methods build and show the dialog first and only then look up its views and fill
 * in the texts, so the lookups run once the dialog's content exists. AlertDialogWithCallBack also
 * reports an OK press to the given callback. A null context shows nothing and returns quietly.
 */
package com.dalrotix.sweettel.main.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dalrotix.sweettel.R;
import com.dalrotix.sweettel.main.listener.AlertDialogueCallback;

public class CustomDialouge {

    /**
     * Both buttons only dismiss the dialog. When isCancel is false the cancel button is made
     * INVISIBLE, which hides it but keeps its space in the layout, and its text is still set
     * below.
     */
    public static void AlertDialog(Context context, boolean isCancel, String title, String message, String CancelBtn, String OkBtn) {
        if(context!=null) {
            View subView = LayoutInflater.from(context).inflate(R.layout.custom_dialoge, null);

            //--Building dialog
            AlertDialog.Builder AlertBox = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog));

            AlertBox.setView(subView);
            // show() creates the dialog's content, and the findViewById calls below are made on
            // that shown dialog.
            final AlertDialog dialog = AlertBox.show();


            final TextView ok_btn = (TextView) dialog.findViewById(R.id.ok);
            final TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel);
            final TextView dialog_title = (TextView) dialog.findViewById(R.id.title);
            final TextView dialog_message = (TextView) dialog.findViewById(R.id.message);
            if(!isCancel)
                cancel_btn.setVisibility(View.INVISIBLE);

            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // title.
            dialog_title.setText(title);
            //message.
            dialog_message.setText(message);
            cancel_btn.setText(CancelBtn);
            ok_btn.setText(OkBtn);
        }
    }
    /**
     * Same dialog as AlertDialog, except that an OK press dismisses the dialog and then calls
     * callback.AlertDialogueOkPressed. Cancel only dismisses and never calls back, so the caller
     * hears nothing when the user cancels.
     */
    public static void AlertDialogWithCallBack(Context context, boolean isCancel, String title, String message, String CancelBtn, String OkBtn, final AlertDialogueCallback callback) {
        if(context!=null) {
            View subView = LayoutInflater.from(context).inflate(R.layout.custom_dialoge, null);

            //--Building dialog
            AlertDialog.Builder AlertBox = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.myDialog));

            AlertBox.setView(subView);
            final AlertDialog dialog = AlertBox.show();


            final TextView ok_btn = (TextView) dialog.findViewById(R.id.ok);
            final TextView cancel_btn = (TextView) dialog.findViewById(R.id.cancel);
            final TextView dialog_title = (TextView) dialog.findViewById(R.id.title);
            final TextView dialog_message = (TextView) dialog.findViewById(R.id.message);
            if(!isCancel)
                cancel_btn.setVisibility(View.INVISIBLE);

            ok_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Runs after dismiss(), so the dialog is already closing when the callback
                    // fires; the empty string is the only value ever passed.
                    callback.AlertDialogueOkPressed("");
                }
            });
            cancel_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // title.
            dialog_title.setText(title);
            //message.
            dialog_message.setText(message);
            cancel_btn.setText(CancelBtn);
            ok_btn.setText(OkBtn);
        }
    }
}
