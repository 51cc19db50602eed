/*
 * Shows an alert offering to download or update the platform app; update picks the title and
 * button text. Cancel does nothing. Confirm records "download_app_popup_click" in
 * EventId.EventAttribute.eventAction, reports the tracked properties of that event, and opens the
 * configured download address with ACTION_VIEW.
 */
package com.mivaria.operate.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;

import com.mivaria.operate.report.EventId;
import com.mivaria.operate.report.EventReport;
import com.mivaria.operate.support.AlContext;
import com.mivaria.operate.support.Res;
import com.mivaria.operate.support.track.Tracker;

import org.json.JSONObject;

/**
 * Asks to download the platform app, or to update it. Confirming reports the popup click with
 * EventId.EventAttribute.eventReferrer and opens the download address.
 */
public class VendingAppDownload {
    public void download(Activity activity, boolean update) {
        new AlertDialog.Builder(activity)
                .setTitle(Res.string(update ? "thee_ope_vending_app_update_title" : "thee_ope_vending_app_download_title"))
                .setMessage(Res.string("thee_ope_vending_app_download_message"))
                .setNegativeButton(Res.string("thee_ope_cancel"), null)
                .setPositiveButton(Res.string(update ? "thee_ope_vending_app_update" : "thee_ope_vending_app_download"), (dialog, which) -> {
                    // A static field, so the value stays set after this click.
                    EventId.EventAttribute.eventAction = "download_app_popup_click";
                    EventReport.report(new JSONObject(Tracker.opt("download_app_popup_click").properties()));
                    // The address comes from the options given at init, such as base + "download"
                    // in the example game.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AlContext.options().vendingDownloadUrl)));
                })
                .show();
    }
}
