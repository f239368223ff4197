/*
 * Creates Android notification channels from JSON settings parsed by ChannelInfo. createChannel
 * returns the parsed config unchanged below Android O, where channels do not exist. On O and later
 * it registers the configured channel, falls back to ChannelInfo.DEFAULT, and returns null when
 * both attempts fail.
 */
package com.valtavik.service;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.valtavik.utils.InternalResources;

import org.json.JSONObject;

public class ChannelsManagerBase {
   @Nullable
   static ChannelInfo createChannel(
         @NonNull Context context, @NonNull JSONObject info, @NonNull NotificationManager manager) {
      // Parsing happens before the version check, so callers on older Android still get the config
      // values.
      ChannelInfo config = new ChannelInfo(info);
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
         return config;
      }

      // Falls back to the default channel only when creating the configured one threw.
      if (tryCreateChannel(context, config, manager))
         return config;
      else if (tryCreateChannel(context, ChannelInfo.DEFAULT, manager))
         return ChannelInfo.DEFAULT;

      return null;
   }

   @TargetApi(Build.VERSION_CODES.O)
   private static boolean tryCreateChannel(
         @NonNull Context context, @NonNull ChannelInfo config, @NonNull NotificationManager manager) {
      // Id, name and importance are set through the constructor; the remaining settings are
      // applied before registration.
      NotificationChannel channel =
            new NotificationChannel(config.getId(), config.getName(), config.getImportance());

      channel.enableVibration(config.isVibrationEnabled());
      channel.setShowBadge(config.isShowBadge());
      channel.setLockscreenVisibility(config.getLockscreenVisibility());

      if (config.getDescription() != null && !config.getDescription().isEmpty()) {
         channel.setDescription(config.getDescription());
      }

      if (config.isSoundEnabled()) {
         AudioAttributes attrs =
               new AudioAttributes.Builder()
                     .setContentType(config.getContentType())
                     .setUsage(config.getUsage())
                     .build();

         String sound = config.getSound();
         if (sound != null && !sound.isEmpty()) {
            // A result of 0 means no raw resource has that name. In that case setSound is not
            // called and the channel keeps the system default sound.
            int soundId = InternalResources.getIdentifier(context, sound, "raw");
            if (soundId != 0) {
               String soundUri =
                     ContentResolver.SCHEME_ANDROID_RESOURCE
                           + "://"
                           + context.getPackageName()
                           + "/" + soundId;

               channel.setSound(Uri.parse(soundUri), attrs);
            }
         }
      } else {
         // A null sound makes the channel silent.
         channel.setSound(null, null);
      }

      // Any exception from registration is logged and turned into false, which lets createChannel
      // try the default channel.
      try {
         manager.createNotificationChannel(channel);
         return true;
      } catch (Exception exception) {
         Log.e("Unity", "[ChannelsManager] Error creating channel: " + exception);
      }

      return false;
   }
}
