/*
 * Opens a system chooser to compose an email from the Unity activity. Without an attachment it
 * sends ACTION_SENDTO with a mailto: URI, so only mail apps match. With an attachment it uses
 * ACTION_SEND and shares the file through a FileProvider content URI.
 */
package com.valtavik.service;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.content.FileProvider;

import com.valtavik.utils.ExternalResources;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.List;

public class MailComposer {
    /**
     * attachmentPath is an optional attachment file path. Without it, SENDTO with mailto: is used.
     */
    public static void show(String destination, String subject, String body, String attachmentPath) {
        Intent i = new Intent().setType("message/rfc822")
                .putExtra(Intent.EXTRA_SUBJECT, subject)
                .putExtra(Intent.EXTRA_TEXT, body);

        // The recipient is added only when non-empty; otherwise the user fills it in.
        if (!TextUtils.isEmpty(destination))
            i.putExtra(Intent.EXTRA_EMAIL, new String[] { destination });

        if (!TextUtils.isEmpty(attachmentPath))
        {
            i.setAction(Intent.ACTION_SEND);

            // The authority is the package name plus .ImageCacheProvider. FileProvider throws
            // IllegalArgumentException if the file lies outside that provider's configured paths.
            Uri attachmentUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".ImageCacheProvider", new File(attachmentPath));

            // Read access is granted to every app that can handle this send, because the user
            // chooses the target only later in the chooser.
            List<ResolveInfo> resInfoList = UnityPlayer.currentActivity.getPackageManager().queryIntentActivities(i, PackageManager.MATCH_DEFAULT_ONLY);
            for (ResolveInfo resolveInfo : resInfoList)
                UnityPlayer.currentActivity.grantUriPermission(resolveInfo.activityInfo.packageName, attachmentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

            i.putExtra(Intent.EXTRA_STREAM, attachmentUri);
        }
        else
        {
            i.setAction(Intent.ACTION_SENDTO);

            Uri data = Uri.parse("mailto:");
            // setData clears the message/rfc822 type set above, so the mailto: scheme alone
            // decides which apps match.
            i.setData(data);
        }

        // The chooser title comes from the popup_email_sent string, and the result returns to the
        // activity with request code 10014.
        UnityPlayer.currentActivity.startActivityForResult(Intent.createChooser(i, ExternalResources.getString("popup_email_sent")), 10014);
    }
}
