/*
 * Static switches: several fixed true or false answers, SDK checks against API level 29, a cached
 * test of the locale language, and a fixed key string.
 */
package net.galrevik.selvorix;

import android.os.Build;

import java.util.Locale;

public final class DeviceFlags
{
	public static final boolean isAlwaysOn()
	{
		return true;
	}

	static final boolean isOnByDefault()
	{
		return true;
	}

	static final boolean isAndroid10OrLater()
	{
		return Build.VERSION.SDK_INT >= 29;
	}

	static final boolean isBeforeAndroid10()
	{
		return Build.VERSION.SDK_INT < 29;
	}

	/**
	 * Same test as isBeforeAndroid10: true only below API 29.
	 */
	static final boolean isLegacyStorage()
	{
		return Build.VERSION.SDK_INT < 29;
	}

	static final boolean isDebugMode()
	{
		return false;
	}

	static final boolean isTestBuild()
	{
		return false;
	}

	private static String cachedLanguage; // cached default locale language

	/**
	 * Reads the default locale once on the first call, so later locale changes are not seen.
	 */
	static final boolean isRussianLocale()
	{
		if (cachedLanguage == null)
			cachedLanguage = Locale.getDefault().getLanguage();

		return cachedLanguage.equals("ru");
	}

	static final boolean isFeatureEnabled()
	{
		return true;
	}

	static final String getPublicKey()
	{
		return "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA4N2xIIQnIqQNO8jLdQDQNLdmoPsMWAArBOk1/+4UFrDHXNMwWGmd6KFusdwZy3lyudWUUuDuVXGohDtLi7KS3+DkWlpyRz0g1MBtZbykIupyuw7JWlMT9h9NFYBSs9t66E/Ny0fjqMVP1Uu1zNR1ECPunCJy2Xcn0mnxaZjDJwLGrPl6xrmE9YQOtE+w6XXodX/8VHdNRZUbHqD4at6n4tKYX/0kgthMgH1k2TYCpWn0xToWQIiqRwnnDeCjEiFInrj1lT2Tmk5boJMSiKEYrASFCywnyZO1YUaVaBOUvfacgFzMZal4Re0xLiV9yOlwbhir8/EVb2htz+k5N1zJmQIDAQAB";
	}
}
