package unnamed;

import android.Manifest;
import android.content.pm.PackageManager;

public class PermissionChecker {
	/**
	 * Whether the app holds the camera permission.
	 */
	public static boolean isGranted() {
		return ContextInstaller.getContext().checkSelfPermission(Manifest.permission.CAMERA)
				== PackageManager.PERMISSION_GRANTED;
	}
}
