/*
 * Collects helpers used with an Activity: AlertDialog builders, address lookups through the
 * platform Geocoder or a blocking HTTP GET to the configured API server, bitmap decoding and
 * scaling, and duration text. It also does arithmetic on ROC-calendar strings (Gregorian year
 * minus 1911, a three-digit year then a two-digit month) and converts them to Gregorian dates.
 * Instance helpers need the passed Context to be an Activity, because the constructor casts it.
 * The date helpers build on formatDATE for zero padding and on 月份相減 for borrowing a year.
 */
package tw.talmelio.igprs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class Tools {

	public static final int NewCashAccount = 7000;
	public static final int Outcome = 7001;
	public static final int Income = 7002;
	public static final int E_OUTCOME = 6522;
	Activity context;
	public String UUID;
	@SuppressWarnings("unused")
	private String apiURL, apiServer;

	/**
	 * The cast throws ClassCastException for a non-Activity Context; the dialogs and runOnUiThread
	 * need the Activity.
	 */
	public Tools(Context con) {
		this.context = (Activity) con;
	}

	public static int PPI;

	/**
	 * Only the first character is upper-cased; null or empty input returns "".
	 */
	private String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	public String getDeviceName() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		// Avoids repeating the maker when the model already starts with it: manufacturer "abc"
		// with model "abc z1" gives "Abc z1", and with model "z1" also "Abc z1".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		} else {
			return capitalize(manufacturer) + " " + model;
		}
	}

	/**
	 * Geocoder.getFromLocation blocks while it fetches at most one address. A null or empty list
	 * and an IOException both yield "查無地址"; otherwise the first address line is returned.
	 */
	public static String get地址(Context con, double lat, double lng) {
		Geocoder gc = new Geocoder(con, Locale.TRADITIONAL_CHINESE);
		List<Address> lstAddress = null;
		String retVal = "";
		try {
			lstAddress = gc.getFromLocation(lat, lng, 1);
			if (lstAddress == null || lstAddress.isEmpty()) {
				return "查無地址";
			}
			Address tmp = lstAddress.get(0);
			retVal = tmp.getAddressLine(0);
		} catch (IOException e) {
			retVal = "查無地址";
			e.printStackTrace();
		}
		return retVal;
	}

	/**
	 * Performs a synchronous HTTP GET, so it must run off the main thread, because Android rejects
	 * network I/O on the UI thread.
	 */
	public String get地址From經緯度(double lat, double lng) {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// Both values are kept in fields; the server comes from the "api" preference (default
		// "Server-1") through APIServer.getAPIServer.
		apiURL = sharedPref.getString("api", "Server-1");
		apiServer = APIServer.getAPIServer(apiURL);
		String retVal = "查無地址!";

		try {
			String URL = apiServer + "/hangdi/getAddress.ashx?h=" + lat + ","
					+ lng;

			HttpGet httpGet = new HttpGet(URL);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpGet);

			// Any status other than 200 keeps the fallback "查無地址!". On 200 the whole body, decoded
			// as UTF-8, is returned unchanged.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String strResult = EntityUtils.toString(
						httpResponse.getEntity(), "UTF-8");
				retVal = strResult;
			}
			httpClient.getConnectionManager().shutdown();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return retVal;

	}

	/**
	 * Decodes a raw resource as if drawn for xhigh density (320 dpi) and targets high density (240
	 * dpi), so each side shrinks to 3/4: a 200-pixel-wide image comes out 150 pixels wide.
	 */
	public Bitmap bitmap(int id) {
		InputStream inputStream = context.getResources().openRawResource(id);

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPurgeable = true;
		options.inInputShareable = true;
		options.inDensity = DisplayMetrics.DENSITY_XHIGH;
		options.inTargetDensity = DisplayMetrics.DENSITY_HIGH;
		options.inScaled = true;
		Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
		try {
			inputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Stretches to exactly w by h with separate factors, e.g. 200x100 with w 100 and h 100 gives
	 * 0.5 horizontally and 1.0 vertically.
	 */
	public static Bitmap scale(Bitmap bitmap, float w, float h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float scaleWidth = w / width;
		float scaleHeight = h / height;
		Matrix matrix = new Matrix();
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}

	/**
	 * Pads values up to 9 with a leading zero: "7" becomes "07" and "12" stays "12". Non-numeric
	 * input throws NumberFormatException.
	 */
	public String formatDATE(String a) {
		int z = Integer.parseInt(a);
		if (z <= 9)
			return "0" + z;
		else
			return String.valueOf(z);
	}

	/**
	 * Posts to the UI thread, so it can be called from worker threads. Back or outside taps don't
	 * close the dialog, and its single button only dismisses it.
	 */
	public void dialogNotExit(final String MSG) {

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder bder = new AlertDialog.Builder(context);
				bder.setMessage(MSG);
				bder.setTitle("訊息");
				bder.setCancelable(false);
				bder.setPositiveButton("確定",

						new OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

							}
						});
				bder.create().show();

			}
		});

	}

	/**
	 * Unlike the one-argument form, this dialog can be cancelled, and then the supplied listener
	 * does not run.
	 */
	public void dialogNotExit(final String MSG,
			final OnClickListener OnClickListener) {

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder bder = new AlertDialog.Builder(context);
				bder.setMessage(MSG);
				bder.setTitle("訊息");
				bder.setCancelable(true);
				bder.setPositiveButton("確定", OnClickListener);
				bder.create().show();

			}
		});

	}

	/**
	 * Same as the cancellable variant but with setCancelable(false), so the user can leave only
	 * through the button and its listener.
	 */
	public void dialogHaveExit(final String MSG,
			final OnClickListener OnClickListener) {

		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				AlertDialog.Builder bder = new AlertDialog.Builder(context);
				bder.setMessage(MSG);
				bder.setTitle("訊息");
				bder.setCancelable(false);
				bder.setPositiveButton("確定", OnClickListener);
				bder.create().show();

			}
		});

	}

	public String formatDATE(int a) {
		int z = a;
		if (z <= 9)
			return "0" + z;
		else
			return String.valueOf(z);
	}

	/**
	 * Subtracts months with a single one-year borrow, which holds while month minus decrement
	 * stays above -12. For example (113, 2, 4) gives time -2, which becomes 10 with year 112,
	 * returning "11210".
	 */
	public String 月份相減(int year, int month, int decrement) {
		int time = month - decrement;
		if (time <= 0) {
			time += 12;
			year = year - 1;
		}
		return String.valueOf(year) + formatDATE(time);

	}

	/**
	 * Works in ROC years: tmp is the month two back, raised to an even month when odd, and the
	 * method returns that month plus the months two and four earlier. For May 2024 (year 113), tmp
	 * 3 becomes 4, giving "11304", "11302" and "11212". The sort orders them "11212", "11302",
	 * "11304"; string order works because years have three digits and months two.
	 */
	public String[] 回傳最近3期開獎月() {
		String[] DAY = new String[3];
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR) - 1911;
		int month = cal.get(Calendar.MONTH) + 1;

		int tmp = month - 2;

		// In January tmp is -1, and -1 % 2 is -1 in Java, so the else branch uses month 0, which
		// 月份相減 turns into December of the year before.
		if ((tmp % 2) == 0) {
			DAY[0] = 月份相減(year, tmp, 0);
			DAY[1] = 月份相減(year, tmp, 2);
			DAY[2] = 月份相減(year, tmp, 4);
		} else {
			DAY[0] = 月份相減(year, (tmp + 1), 0);
			DAY[1] = 月份相減(year, (tmp + 1), 2);
			DAY[2] = 月份相減(year, (tmp + 1), 4);
		}
		Arrays.sort(DAY);
		return DAY;
	}

	/**
	 * Reads the first three characters as an ROC year and the next two as a month, then adds z
	 * months. The lenient Calendar rolls overflow into the year: "11212" with z 1 sets month index
	 * 12 of 2023 and returns "2024-01-01".
	 */
	public String 民國轉西元開始(String a, int z) {
		int YEAR = Integer.parseInt(a.substring(0, 3)) + 1911;
		int MONTH = Integer.parseInt(a.substring(3, 5)) + z;

		Calendar mycal = Calendar.getInstance();
		mycal.set(YEAR, MONTH - 1, 1);
		int firstDayOfMonth = mycal.getActualMinimum(Calendar.DAY_OF_MONTH);
		return String.valueOf(mycal.get(Calendar.YEAR)) + "-"
				+ formatDATE(mycal.get(Calendar.MONTH) + 1) + "-"
				+ formatDATE(mycal.get(Calendar.DAY_OF_MONTH));

	}

	/**
	 * Parses like the start variant but returns the month's last day: "11302" with z 0 gives
	 * "2024-02-29", because 2024 is a leap year.
	 */
	public String 民國轉西元結束(String a, int z) {
		int YEAR = Integer.parseInt(a.substring(0, 3)) + 1911;
		int MONTH = Integer.parseInt(a.substring(3, 5)) + z;
		Calendar mycal = Calendar.getInstance();
		mycal.set(YEAR, MONTH - 1, 1);
		int lastDayOfMonth = mycal.getActualMaximum(Calendar.DATE);
		return String.valueOf(mycal.get(Calendar.YEAR)) + "-"
				+ formatDATE(mycal.get(Calendar.MONTH) + 1) + "-"
				+ formatDATE(lastDayOfMonth);
	}

	/**
	 * An interrupt is logged and swallowed, which clears the thread's interrupted status, and the
	 * caller carries on.
	 */
	public  void sleep(int MS) {

		try {
			Thread.sleep(MS);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection still being set up counts as online; no active network returns false.
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	/**
	 * The button labelled "取消" is the positive button and fires positiveButtonOnClickListener;
	 * "確定" is the negative button and fires negativeButtonOnClickListener. Unlike the
	 * dialogNotExit methods, this calls show() directly, so it must be called on the UI thread.
	 */
	public void dialog問答視窗(final String MSG,
			final OnClickListener negativeButtonOnClickListener,
			final OnClickListener positiveButtonOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("訊息");
		builder.setMessage(MSG);
		builder.setPositiveButton("取消", positiveButtonOnClickListener);
		builder.setNegativeButton("確定", negativeButtonOnClickListener);
		builder.show();
	}

	public void dialog問答視窗(final String MSG, String negativeText, String positiveText,
			final OnClickListener negativeButtonOnClickListener,
			final OnClickListener positiveButtonOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setCancelable(false);
		builder.setTitle("訊息");
		builder.setMessage(MSG);
		builder.setPositiveButton(positiveText, positiveButtonOnClickListener);
		builder.setNegativeButton(negativeText, negativeButtonOnClickListener);
		builder.show();
	}

	/**
	 * Turns a minute count into days (1440 minutes), hours and minutes, dropping zero parts in the
	 * day branch: 1500 gives "1 天 1 時 " and 1441 gives "1 天 1 分 ". Under a day, hours always come
	 * with minutes, so 120 gives "2 時 0 分 ". Values under 60 show minutes only.
	 */
	public String convertTime(int MT) {

		String outTime = "";

		if ((MT / 1440) > 0) {

			int day = MT / 1440;
			int hr = (MT % 1440) / 60;

			if (hr > 0) {
				int min = (MT % 1440) % 60;
				if (min > 0)
					outTime = day + " 天 " + hr + " 時 " + min + " 分 ";
				else
					outTime = day + " 天 " + hr + " 時 ";
			} else {
				int min = (MT % 1440) % 60;

				if (min > 0)
					outTime = day + " 天 " + min + " 分 ";
				else
					outTime = day + " 天 ";

			}

		} else {

			int HR = MT / 60;

			if (HR > 0) {
				int MIN = (MT % 60);
				outTime = HR + " 時 " + MIN + " 分 ";

			} else {

				outTime = MT + " 分 ";

			}
		}
		return outTime;
	}
}
