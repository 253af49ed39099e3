package com.quadeto.malproff.library;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

/**
 * Process-wide helpers: the one data source opened by the application, connectivity, locale and
 * screen size.
 */
public class Utils {

	private static MalProffDataSource dataSource;

	public static MalProffDataSource getDataSource() {
		return dataSource;
	}

	public static void setDataSource(MalProffDataSource ds) {
		dataSource = ds;
	}

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Applies a locale code such as "nb_NO" to the context's resources and makes its first two
	 * characters the active language in the database.
	 */
	public static void setLanguageLocale(String code, Context context) {
		String[] parts = code.split("_");
		Locale locale = new Locale(parts[0], parts.length > 1 ? parts[1] : "");
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());

		getDataSource().updateLanguage(code.substring(0, 2));
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float dp2px(int dp) {
		return dp * Resources.getSystem().getDisplayMetrics().density;
	}
}
