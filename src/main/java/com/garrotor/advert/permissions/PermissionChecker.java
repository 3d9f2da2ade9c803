package com.garrotor.advert.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Answers which permissions the app declares and which it holds.
 */
public final class PermissionChecker {

	private PermissionChecker() {
	}

	/**
	 * @return the permissions the app's manifest requests, empty if none or unknown
	 */
	@NonNull
	public static List<String> getDeclaredPermissions(@NonNull Context context) {
		try {
			// Without GET_PERMISSIONS, requestedPermissions stays null.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (info.requestedPermissions != null) {
				// Copied into an ArrayList, so callers may add or remove; Arrays.asList alone is
				// fixed-size.
				return new ArrayList<>(Arrays.asList(info.requestedPermissions));
			}
		} catch (PackageManager.NameNotFoundException e) {
			// unknown package: nothing declared
		}
		return new ArrayList<>();
	}

	/**
	 * @return true if the app holds the permission
	 */
	public static boolean isGranted(@NonNull Context context, @NonNull String permission) {
		// Uses this process's own pid and uid, so the answer is about the app itself, not a
		// caller.
		return context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * @return true if the app holds the fine or the coarse location permission; false without a context
	 */
	public static boolean hasLocationPermission(@Nullable Context context) {
		return context != null && (isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
			|| isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION));
	}
}
